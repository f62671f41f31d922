package unnamed;

final class SwitchToMenuThread extends Thread {
    private PagedMenuScreen screen;

    SwitchToMenuThread(PagedMenuScreen screen) {
        this.screen = screen;
    }

    /**
     * The old menu must be removed before buildMenuFor, because that call replaces the pageMenu
     * field.
     */
    public final void run() {
        PagedMenuScreen.loadItemsFor(this.screen);
        this.screen.items.removeElement(this.screen.pageMenu);
        PagedMenuScreen.buildMenuFor(this.screen);
        this.screen.addView(this.screen.pageMenu);
        this.screen.pageMenu.focused = true;
        this.screen.pageMenu.focus();
        Game.hideLoading();
    }
}
