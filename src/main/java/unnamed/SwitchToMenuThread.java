/*
 * Rebuilds a PagedMenuScreen list on its own thread: reload items, remove the old menuScroll
 * before buildMenuFor replaces it, add the new one, focus and refresh it, then hide loading.
 */
package unnamed;

final class SwitchToMenuThread extends Thread {
    private PagedMenuScreen screen;

    SwitchToMenuThread(PagedMenuScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        PagedMenuScreen.loadItemsFor(this.screen);
        this.screen.items.removeElement(this.screen.menuScroll);
        PagedMenuScreen.buildMenuFor(this.screen);
        this.screen.addItem(this.screen.menuScroll);
        this.screen.menuScroll.focused = true;
        this.screen.menuScroll.refresh();
        Game.hideLoading();
    }
}
