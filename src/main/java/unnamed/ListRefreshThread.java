/*
 * Applies a search-result page change off the caller's thread. It refetches, swaps the old result
 * list for a rebuilt one, focuses and refreshes it, then hides the loading indicator that
 * reloadAsync showed.
 */
package unnamed;

final class ListRefreshThread extends Thread {
   private SearchResultScreen screen;

   ListRefreshThread(SearchResultScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      SearchResultScreen.refresh();
      this.screen.items.removeElement(this.screen.resultList);
      SearchResultScreen.rebuildList(this.screen);
      this.screen.addItem(this.screen.resultList);
      this.screen.resultList.focused = true;
      this.screen.resultList.refresh();
      Game.hideLoading();
   }
}
