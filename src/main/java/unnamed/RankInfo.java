package unnamed;

/**
 * Leaderboard entry. title and url stay null until assigned.
 */
public final class RankInfo {
    public String nickname = "";
    public String city = "";
    public String province = "";
    public String title;
    public String url;
    public int score = 0;
}
