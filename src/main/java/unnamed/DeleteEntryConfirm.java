package unnamed;

/**
 * Answer to "确定删除？" from the options of the GM message list (RankScreen state 7): yes deletes
 * the selected message, no only closes the dialog.
 */
final class DeleteEntryConfirm implements KeyHandler {
   private final RankScreen owner;

   DeleteEntryConfirm(RankScreen owner) {
      this.owner = owner;
   }

   public final void onKey(int key) {
      if (key == -5 || key == -6) {
         RankScreen.getMessageBox(owner).visible = false;
         RankScreen.deleteCurrentEntry(owner);
      } else if (key == -7) {
         RankScreen.getMessageBox(owner).visible = false;
      }
   }
}
