/*
 * Turns the search form into a search. It trims the nickname and phone field texts, using empty
 * strings for null, and stores them through SearchResultScreen.setSearch, which also resets page
 * to 1. It then sets pendingState 8 and hides the loading indicator.
 */
package unnamed;

final class SearchThread extends Thread {
   private FriendSearchScreen owner;

   SearchThread(FriendSearchScreen owner) {
      this.owner = owner;
   }

   public final void run() {
      String trimmed = "";
      if(this.owner.nicknameField.label != null) {
         trimmed = this.owner.nicknameField.label.trim();
      }

      String nickname = trimmed;
      if(trimmed == null) {
         nickname = "";
      }

      String phone = "";
      if(this.owner.phoneField.label != null) {
         phone = this.owner.phoneField.label.trim();
      }

      SearchResultScreen.setSearch(nickname, phone);
      Game.screen.pendingState = 8;
      Game.hideLoading();
   }
}
