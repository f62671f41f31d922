package unnamed;

/**
 * Answer to "确定删除？" on an opened GM message (RankScreen state 4): yes deletes it and goes back
 * to the list, no only closes the dialog.
 */
final class DeleteOneConfirm implements KeyHandler {
   private final RankScreen owner;

   DeleteOneConfirm(RankScreen owner) {
      this.owner = owner;
   }

   public final void onKey(int key) {
      if (key == -5 || key == -6) {
         RankScreen.getMessageBox(owner).visible = false;
         RankScreen.deleteCurrentEntry(owner);
         owner.restoreState();
      } else if (key == -7) {
         RankScreen.getMessageBox(owner).visible = false;
      }
   }
}
