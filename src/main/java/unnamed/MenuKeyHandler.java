package unnamed;

final class MenuKeyHandler implements KeyHandler {
    private final StageScreen owner;

    MenuKeyHandler(StageScreen owner) {
        this.owner = owner;
    }

    /**
     * The right soft key closes the dialog. -5 and -6 also close it, then switch to screen 13 and
     * dispose the stage.
     */
    public void onKey(int key) {
        switch (key) {
        case -7:
            MainMenuScreen.dialog.visible = false;
            return;
        case -5:
        case -6:
            MainMenuScreen.dialog.visible = false;
            owner.screen.setState(13);
            owner.screen.stage.dispose();
            return;
        }
    }
}
