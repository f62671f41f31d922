/*
 * Lists incoming friend requests one page at a time. Each row offers accept and reject entries,
 * and a pager row ends the list when there are requests. Paging state and the loaded requests are
 * static, so a new screen reopens at the last page fetched. Accept calls Game.addFriend, reject
 * asks through IgnoreConfirmAction, and the pager moves page by one. Each of these paths ends in
 * reloadRequests, which drops the current list and rebuilds it on FriendRequestRefreshThread
 * behind the loading indicator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

public final class FriendRequestScreen extends MenuScreen {
   private static int page = 1;
   private static int pageSize = 10;
   private static int totalPages;
   private static int currentPage;
   public static UserInfo selectedRequest = null;
   private ItemTable requestList;
   private static Vector requests;
   private int rowHeight = 25;

   public FriendRequestScreen() {
      this.addLabel("好友请求", this.rowHeight, this.y, 10);
      this.buildList();
   }

   /**
    * Fetches the page held in page, records the server's page numbers, then builds and adds a
    * fresh list. Callers must remove any previous list first, or both stay in items.
    */
   public final void buildList() {
      requests = Game.loadRequests(page, pageSize);
      totalPages = Game.totalPages;
      // page takes Game.currentPage (the page the server returned) together with pageCount.
      page = currentPage = Game.currentPage;
      this.requestList = new KeyNavList();
      this.requestList.setWidth(this.menuWidth);
      this.requestList.circular = true;
      // The list sits below the caption row and leaves one font line free at the bottom.
      this.requestList.setBounds(this.x, this.y + this.rowHeight, this.width, this.height - this.rowHeight - DefaultFonts.font.getHeight());

      for(int i = 0; i < requests.size(); ++i) {
         UserInfo user = (UserInfo)requests.elementAt(i);
         IconTextRow row;
         (row = new IconTextRow()).highlighted = true;
         row.width = this.requestList.width;
         row.setIcon(ProfileHeader.selectedHeadImage);
         DialogContent content;
         (content = new DialogContent()).indent = (byte)(this.menuWidth / 12);
         content.columns = 2;
         content.spacing = 2;
         content.font = DefaultFonts.font;
         content.bordered = false;
         row.layoutText(content);
         TextItem message = content.addText(user.userName + " 想添加你为好友", 0);
         message.font = DefaultFonts.font;
         // Action entries are registered in order, so entry 0 is accept and entry 1 is the reject
         // button added next.
         content.actions.addElement(content.addText("同意", 4158986));
         Item rejectButton = new Item(4158986, "拒绝", content.font);
         content.add(rejectButton);
         // The reject button is shifted 10 pixels right of its laid-out spot, then registered
         // through entries.lastElement, the button just added.
         rejectButton.x += 10;
         content.actions.addElement(content.entries.lastElement());
         content.focused = false;
         content.select(0);
         row.layoutText(content);
         this.requestList.addItem(row);
         row.layoutText(content);
      }

      if(requests.size() == 0) {
         this.requestList.addItem(Resources.emptyNotice(this.requestList.width, (byte)(this.menuWidth / 40)));
      } else {
         Resources.layoutList(this.requestList, this.menuWidth, totalPages, currentPage);
      }

      this.addItem(this.requestList);
      this.requestList.refresh();
      this.requestList.focused = true;
   }

   private void reloadRequests() {
      // The old list leaves items before the thread's buildList adds its replacement.
      this.items.removeElement(this.requestList);
      Game.showLoading();
      (new FriendRequestRefreshThread(this)).start();
   }

   public final void handleKey() {
      super.handleKey();
      if(GameCanvas.pressedAction == 98) {
         Game.screen.pendingState = 5;
      } else if(GameCanvas.pressedAction == 99) {
         Game.goBack();
      }

      // UP on the first row is swallowed: the key never reaches the list, so the selection stays
      // on row 0.
      if(this.requestList.focused & this.requestList.selectedIndex == 0 && GameCanvas.pressedAction == Canvas.UP) {
         this.requestList.selectedIndex = 0;
         this.requestList.focused = true;
      } else {
         this.requestList.focused = true;
         this.requestList.handleKey();
      }
   }

   public final void onAction(Object source, int index) {
      super.onAction(source, index);
      // With no requests the list holds only the empty notice, so nothing is done.
      if(source == this.requestList && requests.size() > 0) {
         Item selected = this.requestList.getSelected();
         // When requests exist, the last row is the pager and its selected label picks the
         // direction; on page 2, the next entry asks for page 3.
         if(this.requestList.selectedIndex == this.requestList.items.size() - 1) {
            PagerRow pager = (PagerRow)selected;
            if(((Item)pager.content.actions.elementAt(pager.content.selectedIndex)).label.equals("上一页")) {
               System.out.println("...prePage");
               --page;
               this.reloadRequests();
            } else {
               System.out.println("...nextPage");
               ++page;
               this.reloadRequests();
            }
         } else {
            IconTextRow row = (IconTextRow)this.requestList.getSelected();
            // Request rows were added in request order before the pager, so the row index is also
            // the index into requests.
            selectedRequest = (UserInfo)requests.elementAt(this.requestList.selectedIndex);
            if(row.text.selectedIndex != 0) {
               MessageBox confirm;
               (confirm = new IgnoreConfirmAction(this)).showMessage("确认忽略?");
               Game.dialogs[1] = confirm;
            } else {
               Game.addFriend(selectedRequest.uid);
               this.reloadRequests();
            }
         }

      }
   }

   /**
    * Entry point for IgnoreConfirmAction: ignores the request, then rebuilds the list behind the
    * loading indicator.
    */
   static void ignoreRequest(FriendRequestScreen screen, UserInfo request) {
      Game.ignoreRequest(request.uid);
      screen.reloadRequests();
   }
}
