package unnamed;

import java.util.Vector;

/**
 * Answer to "全部删除" from the options of the GM message list: yes removes every message from the
 * carrierName store and from the screen, leaving an empty list; no only closes the dialog.
 */
final class DeleteAllConfirm implements KeyHandler {
   private final RankScreen owner;

   DeleteAllConfirm(RankScreen owner) {
      this.owner = owner;
   }

   public final void onKey(int key) {
      if (key == -5 || key == -6) {
         RankScreen.getMessageBox(owner).visible = false;
         RecordStore store = new RecordStore(Config.carrierName);
         Vector entries = owner.entries;
         for (int i = 0; i < entries.size(); i++) {
            store.deleteRecord(((RmsRecord) entries.elementAt(i)).getId());
         }
         entries.removeAllElements();
         owner.unreadCount = 0;
         RankScreen.setNoticeList(owner, new FriendPanel(owner.screen));
      } else if (key == -7) {
         RankScreen.getMessageBox(owner).visible = false;
      }
   }
}
