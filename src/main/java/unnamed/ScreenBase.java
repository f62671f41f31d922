/*
 * State machine stepped once per frame. update handles keys first, then applies any state queued
 * in pendingState (-1 means none) through enterState and resets stateTicks; otherwise it counts
 * ticks in the current state.
 */
package unnamed;

public abstract class ScreenBase {
    public int state;

    public int pendingState;

    public int stateTicks;

    public ScreenBase() {
        state = 0;
        pendingState = -1;
    }

    public void update() {
        handleKeys();
        if (pendingState != -1) {
            int newState = pendingState;
            pendingState = -1;
            enterState(newState);
            state = newState;
            stateTicks = 0;
        } else {
            stateTicks++;
        }
    }

    public abstract void handleKeys();
    public abstract void enterState(int newState);
}
