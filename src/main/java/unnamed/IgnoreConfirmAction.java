/*
 * Confirm box for ignoring a friend request. Result 1 passes FriendRequestScreen.selectedRequest
 * to ignoreRequest, which ignores it and reloads the owning screen's list.
 */
package unnamed;

final class IgnoreConfirmAction extends MessageBox {
   private FriendRequestScreen owner;

   IgnoreConfirmAction(FriendRequestScreen owner) {
      this.owner = owner;
   }

   public final void onClosed() {
      if(this.result == 1) {
         FriendRequestScreen.ignoreRequest(this.owner, FriendRequestScreen.selectedRequest);
      }

   }
}
