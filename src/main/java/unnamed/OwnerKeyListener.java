/*
 * Handles keys for the menu's shared static dialog. Keys -6 and -5 hide it, switch the screen to
 * state 13 and dispose the stage; key -7 only hides it; all other keys are ignored.
 */
package unnamed;

final class OwnerKeyListener implements KeyHandler {
    private final MainMenuScreen owner;

    OwnerKeyListener(MainMenuScreen owner) {
        this.owner = owner;
    }

    public final void onKey(int key) {
        if (key == -6 || key == -5) {
            MainMenuScreen.dialog.visible = false;
            this.owner.screen.setState(13);
            this.owner.screen.stage.dispose();
        } else {
            if (key == -7) {
                MainMenuScreen.dialog.visible = false;
            }
        }
    }
}
