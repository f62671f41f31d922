/*
 * Soft-key handler for a TitleMenuScreen dialog. Keys −5 and −6 close the dialog and open a web
 * page through the owner's screen, −7 only closes it, and other keys are ignored.
 */
package unnamed;

final class NetworkErrorListener implements SoftKeyListener {
    private final TitleMenuScreen owner;

    NetworkErrorListener(TitleMenuScreen owner) {
        this.owner = owner;
    }

    public final void onSoftKey(final int key) {
        if (key == -6 || key == -5) {
            TitleMenuScreen.getDialog(owner).visible = false;
            owner.screen.openUrl("http://games.example/gamecms/go/jpgd", true);
        } else if (key == -7) {
            TitleMenuScreen.getDialog(owner).visible = false;
        }
    }
}
