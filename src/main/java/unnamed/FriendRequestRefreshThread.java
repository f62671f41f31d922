package unnamed;

/**
 * Rebuilds the request list off the UI thread, then hides the loading indicator shown by
 * reloadRequests.
 */
final class FriendRequestRefreshThread extends Thread {
   private FriendRequestScreen owner;

   FriendRequestRefreshThread(FriendRequestScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.buildList();
      Game.hideLoading();
   }
}
