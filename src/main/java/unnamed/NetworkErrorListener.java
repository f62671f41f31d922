package unnamed;

final class NetworkErrorListener implements SoftKeyListener {
    private final MainMenuScreen3 owner;

    NetworkErrorListener(MainMenuScreen3 owner) {
        this.owner = owner;
    }

    /**
     * Codes -6 and -5 close the dialog and open the page. Code -7 only closes it, and other codes
     * are ignored.
     */
    public final void onSoftKey(final int n) {
        if (n == -6 || n == -5) {
            MainMenuScreen3.getDialog(owner).visible = false;
            ((Panel) owner).screen.openUrl("http://games.example/gamecms/go/jpgd", true);
        } else if (n == -7) {
            MainMenuScreen3.getDialog(owner).visible = false;
        }
    }
}
