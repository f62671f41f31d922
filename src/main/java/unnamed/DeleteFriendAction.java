/*
 * Confirm box for removing FriendsPage.selectedFriend. On result 1, and only if Game.deleteFriend
 * reports success, the entry at the list's selected index leaves both friendEntries and the
 * on-screen list. A list left empty is reloaded and shown again.
 */
package unnamed;

final class DeleteFriendAction extends MessageBox {
   private FriendsPage owner;

   DeleteFriendAction(FriendsPage owner) {
      this.owner = owner;
   }

   public final void onClosed() {
      if(this.result == 1 && Game.deleteFriend(FriendsPage.selectedFriend.uid)) {
         FriendsPage.friendEntries.removeElementAt(this.owner.friendList.selectedIndex);
         this.owner.friendList.removeSelected();
         if(FriendsPage.friendEntries.size() == 0) {
            FriendsPage.reloadFriends();
            this.owner.showFriendList(FriendsPage.friendEntries);
         }

      }
   }
}
