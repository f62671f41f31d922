/*
 * Changes the history page on its own thread. It reloads the page and removes the old historyMenu
 * from items before buildHistoryList replaces the field. Then it adds the new list, focuses and
 * refreshes it, and hides the loading indicator.
 */
package unnamed;

final class RebuildHistoryThread extends Thread {
    private ChallengeHistoryScreen screen;

    RebuildHistoryThread(ChallengeHistoryScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeHistoryScreen.loadHistory(this.screen);
        this.screen.items.removeElement(this.screen.historyMenu);
        ChallengeHistoryScreen.buildHistoryList(this.screen);
        this.screen.addItem(this.screen.historyMenu);
        this.screen.historyMenu.focused = true;
        this.screen.historyMenu.refresh();
        Game.hideLoading();
    }
}
