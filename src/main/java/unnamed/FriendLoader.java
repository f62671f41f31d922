package unnamed;

/**
 * Reloads the friends' ranking for the page RankingScreen has just stepped to, then rebuilds the
 * friend table in place of the old one and ends the loading indicator.
 */
final class FriendLoader extends Thread {
    private RankingScreen screen;

    FriendLoader(RankingScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            // A null list makes the load fetch the current page again.
            RankingScreen.friendList = null;
            RankingScreen.loadFriendList(this.screen);
            // The old table must be removed before the rebuild replaces the field.
            this.screen.items.removeElement(this.screen.friendTable);
            RankingScreen.fillFriendTableFor(this.screen);
            this.screen.items.addElement(this.screen.friendTable);
            this.screen.friendTable.focused = true;
            this.screen.friendTable.refresh();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Game.hideLoading();
    }
}
