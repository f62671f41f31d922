/*
 * Reloads the friends page off the caller's thread. It refetches friendEntries, replaces the shown
 * list, disables the search and requests buttons, focuses and refreshes the new list, then hides
 * the loading indicator.
 */
package unnamed;

final class ListResetThread extends Thread {
   private FriendsPage owner;

   ListResetThread(FriendsPage owner) {
      this.owner = owner;
   }

   public final void run() {
      FriendsPage.reloadFriends();
      FriendsPage.removeList(this.owner);
      this.owner.showFriendList(FriendsPage.friendEntries);
      this.owner.searchButton.enabled = false;
      this.owner.requestsButton.enabled = false;
      this.owner.requestsButton.enabled = false;
      this.owner.friendList.focused = true;
      this.owner.friendList.refresh();
      Game.hideLoading();
   }
}
