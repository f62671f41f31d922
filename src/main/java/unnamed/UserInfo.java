/*
 * Holds a user's profile and ranking fields. uid and account start null, the other text fields
 * start empty, signature has a preset value, and score and rank start at 0.
 */
package unnamed;

public final class UserInfo {
    public String uid = null;

    public String account = null;

    public String userName = "";

    public String province = "";

    public String city = "";

    public String profilePictureUrl;

    public String signature = "开心";

    private String gameName = "";

    public int score = 0;

    public int rank = 0;

    public String gameFeint = "";


    /**
     * Text for logs. The achieve and online parts are fixed literals rather than fields, uid and
     * account are left out, and this is the only place gameName is read.
     */
    public final String toString() {
        return "User name " + this.userName + " province " + this.province
                + "  city " + this.city + " profilePictureUrl  "
                + this.profilePictureUrl + " sig " + this.signature
                + " gameName " + this.gameName + " achieve " + 0 + " score "
                + this.score + " rank " + this.rank + " online " + false
                + "  gameFeint " + this.gameFeint;
    }

}
