package unnamed;

/**
 * One row of the network ranking: a player's id and best score.
 */
public final class RankRecord {
   public int userId;
   public int score;
}
