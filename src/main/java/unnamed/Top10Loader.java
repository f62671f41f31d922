package unnamed;

/**
 * Reloads the top ranking for the page RankingScreen has just stepped to, then rebuilds the top
 * table in place of the old one and ends the loading indicator.
 */
final class Top10Loader extends Thread {
    private RankingScreen screen;

    Top10Loader(RankingScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            // A null list makes the load fetch the current page again.
            RankingScreen.topList = null;
            RankingScreen.loadTopList(this.screen);
            // The old table must be removed before the rebuild replaces the field.
            this.screen.items.removeElement(this.screen.topTable);
            RankingScreen.fillTopTableFor(this.screen);
            this.screen.items.addElement(this.screen.topTable);
            this.screen.topTable.focused = true;
            this.screen.topTable.refresh();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Game.hideLoading();
    }
}
