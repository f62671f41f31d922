package unnamed;

/**
 * Loads the friends' ranking on the first visit to the 好友排名 tab, then shows the friend table in
 * place of the top table and ends the loading indicator.
 */
final class RankLoader extends Thread {
    private RankingScreen screen;

    RankLoader(RankingScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            RankingScreen.loadFriendList(this.screen);
            RankingScreen.fillFriendTableFor(this.screen);
            this.screen.items.removeElement(this.screen.topTable);
            this.screen.items.addElement(this.screen.friendTable);
            this.screen.friendTable.focused = true;// 好友排行模块获得焦点
            this.screen.topTable.focused = false;// 总排行模块取消焦点
            this.screen.friendTable.select(-1);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Game.hideLoading();
    }
}
