package unnamed;

/**
 * Leaderboard entry. title and url stay null until assigned.
 * Also the inbox message (Game.fetchMessages): title = key, nickname = sender, account = sender
 * uid, province = time, city = text, score 1 = new.
 */
public final class RankInfo {
    public String nickname = "";
    public String city = "";
    public String province = "";
    public String title;
    public String url;
    /** Sender's uid when the entry is a message: the reply target. */
    public String account;
    public int score = 0;
}
