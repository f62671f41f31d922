/*
 * Changes the challenge page on its own thread. It reloads records and removes the old
 * movementMenu before buildMovementListFor replaces the field. Then it adds, focuses and refreshes
 * the new list and hides the loading indicator.
 */
package unnamed;

final class RebuildMovementThread extends Thread {
    private ChallengeHistoryScreen screen;

    RebuildMovementThread(ChallengeHistoryScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        ChallengeHistoryScreen.loadRecordsFor(this.screen);
        this.screen.items.removeElement(this.screen.movementMenu);
        ChallengeHistoryScreen.buildMovementListFor(this.screen);
        this.screen.addItem(this.screen.movementMenu);
        this.screen.movementMenu.focused = true;
        this.screen.movementMenu.refresh();
        Game.hideLoading();
    }
}
