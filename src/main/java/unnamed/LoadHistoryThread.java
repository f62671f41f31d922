/*
 * Runs the first history load on its own thread. It fetches a page, builds the list, swaps it into
 * the screen in place of the challenge list and gives it focus. An exception is printed and the
 * swap skipped, but hideLoading sits outside the try and runs either way.
 */
package unnamed;

final class LoadHistoryThread extends Thread {
    private ChallengeHistoryScreen screen;

    LoadHistoryThread(ChallengeHistoryScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        try {
            ChallengeHistoryScreen.loadHistory(this.screen);
            ChallengeHistoryScreen.buildHistoryList(this.screen);
            this.screen.items.removeElement(this.screen.movementMenu);
            this.screen.items.addElement(this.screen.historyMenu);
            this.screen.movementMenu.focused = false;
            this.screen.historyMenu.focused = true;
            this.screen.historyMenu.listener = this.screen;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        Game.hideLoading();
    }
}
