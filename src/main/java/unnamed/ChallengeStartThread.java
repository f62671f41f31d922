package unnamed;

/**
 * Sends a new challenge off the key-handling thread: the opponent's uid comes from
 * ChallengeSetupScreen.opponentUid and the duration in hours from the setup's duration field. When
 * the request is done the ranking (state 1) is shown again, as the setup's cancel does, and the
 * loading indicator is cleared.
 */
final class ChallengeStartThread extends Thread {
    private ChallengeSetupScreen screen;
    /** When 确定 was pressed; the setup ignores a second 确定 for one second after it. */
    private long started;

    ChallengeStartThread(ChallengeSetupScreen screen) {
        this.screen = screen;
        this.started = System.currentTimeMillis();
    }

    public final void run() {
        try {
            Game.createChallenge(ChallengeSetupScreen.opponentUid, Integer.parseInt(this.screen.durationItem.label));
            Game.screen.pendingState = 1;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        // No keys are handled while loading is shown, so holding it for the rest of that second
        // keeps a second 确定 from reaching the ranking screen that replaces the setup.
        long left = 1000L - (System.currentTimeMillis() - this.started);
        if (left > 0) {
            Resources.sleep(left);
        }
        Game.hideLoading();
    }
}
