package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The friends screen (community state 5). Two buttons sit above the friend list: 查找好友 opens
 * the search form (state 7) and 好友请求 the incoming requests (state 15). Each friend row offers
 * 写信 (compose state 9 to that friend, back here afterwards) and 删除 (DeleteFriendAction asks
 * first). The friends are kept in the static friendEntries, whose indexes match the list rows;
 * every entry into the screen shows them at once and ListResetThread fetches them again.
 * On the two buttons, enabled marks the one the keys are on; while the list has the focus both are
 * off (greyed).
 */
public final class FriendsPage extends MenuScreen {
   /** Community state of FriendRequestScreen. */
   public static final int REQUEST_STATE = 15;
   public static UserInfo selectedFriend = null;
   /** The current user's friends (UserInfo), row i of friendList is element i. */
   public static Vector friendEntries;
   public ItemTable friendList;
   public Item searchButton;
   public Button requestsButton;
   private int rowHeight = 25;
   private int listY;

   public FriendsPage() {
      this.addLabel("好友", this.rowHeight, this.y, 10);
      int top = this.y + this.rowHeight + 4;
      this.searchButton = new Button("查找好友", this.font);
      this.searchButton.x = this.x + 10;
      this.searchButton.y = top;
      this.requestsButton = new Button("好友请求", this.font);
      this.requestsButton.x = this.x + this.width - 10 - this.requestsButton.width;
      this.requestsButton.y = top;
      this.addItem(this.searchButton);
      this.addItem(this.requestsButton);
      this.listY = top + this.searchButton.height + 4;
      // The cached list is shown while the fresh one loads (empty on the first entry).
      if(friendEntries == null) {
         friendEntries = new Vector();
      }
      this.showFriendList(friendEntries);
      this.searchButton.enabled = false;
      this.requestsButton.enabled = false;
      Game.showLoading();
      (new ListResetThread(this)).start();
   }

   /** Fetches the current user's friends into friendEntries. */
   public static void reloadFriends() {
      friendEntries = Game.loadFriendList();
   }

   /** Takes the friend list off the screen before a new one is built. */
   public static void removeList(FriendsPage page) {
      page.items.removeElement(page.friendList);
   }

   /**
    * Builds friendList from the friends (UserInfo) and adds it to the screen, focused on its first
    * row; the list it replaces leaves the screen. An empty list shows the empty notice.
    */
   public final void showFriendList(Vector friends) {
      this.items.removeElement(this.friendList);
      this.friendList = new KeyNavList();
      this.friendList.setWidth(this.menuWidth);
      this.friendList.setBounds(this.x, this.listY, this.width, this.y + this.height - this.listY);
      Font rowFont = DefaultFonts.font;

      for(int i = 0; i < friends.size(); ++i) {
         UserInfo friend = (UserInfo)friends.elementAt(i);
         IconTextRow row = new IconTextRow();
         row.highlighted = true;
         row.width = this.friendList.innerWidth;
         row.setIcon(ProfileHeader.selectedHeadImage);
         DialogContent content = new DialogContent();
         content.indent = (byte)(this.menuWidth / 12);
         content.columns = 2;
         content.spacing = 2;
         content.font = rowFont;
         content.bordered = false;
         row.layoutText(content);
         content.addText(friend.userName, 0);
         // Action 0 writes to the friend, action 1 deletes it.
         content.actions.addElement(content.addText("写信", 4158986));
         Item deleteButton = new Item(4158986, "删除", rowFont);
         content.add(deleteButton);
         deleteButton.x += 10;
         content.actions.addElement(content.entries.lastElement());
         content.focused = false;
         content.select(0);
         row.layoutText(content);
         this.friendList.addItem(row);
         row.layoutText(content);
      }

      if(friends.size() == 0) {
         this.friendList.addItem(Resources.emptyNotice(this.friendList.innerWidth, (byte)(this.menuWidth / 40)));
      }

      this.addItem(this.friendList);
      this.friendList.focused = true;
      this.friendList.select(0);
      this.friendList.refresh();
      Item first = this.friendList.getSelected();
      if(first instanceof IconTextRow) {
         ((IconTextRow)first).text.focused = true;
      }
   }

   public final void handleKey() {
      super.handleKey();
      if(GameCanvas.pressedAction == 98) {
         Game.screen.pendingState = 0;
         return;
      } else if(GameCanvas.pressedAction == 99) {
         Game.goBack();
         return;
      }

      if(this.friendList.focused) {
         if(this.friendList.selectedIndex <= 0 && GameCanvas.pressedAction == Canvas.UP) {
            // Up from the first row leaves the list for the search button.
            Item row = this.friendList.getSelected();
            if(row instanceof IconTextRow) {
               ((IconTextRow)row).text.focused = false;
               ((IconTextRow)row).text.select(-1);
            }
            this.friendList.focused = false;
            this.friendList.select(-1);
            this.searchButton.enabled = true;
            this.requestsButton.enabled = false;
         } else {
            this.friendList.handleKey();
         }
         return;
      }

      switch(GameCanvas.pressedAction) {
      case Canvas.LEFT:
         this.searchButton.enabled = true;
         this.requestsButton.enabled = false;
         break;
      case Canvas.RIGHT:
         this.searchButton.enabled = false;
         this.requestsButton.enabled = true;
         break;
      case Canvas.DOWN:
         // Down gives the focus back to the list's first row.
         this.searchButton.enabled = false;
         this.requestsButton.enabled = false;
         this.friendList.focused = true;
         this.friendList.select(0);
         Item row = this.friendList.getSelected();
         if(row instanceof IconTextRow) {
            ((IconTextRow)row).text.focused = true;
            ((IconTextRow)row).text.select(0);
         }
         break;
      case Canvas.FIRE:
         if(this.searchButton.enabled) {
            Game.screen.pendingState = 7;
         } else if(this.requestsButton.enabled) {
            Game.screen.pendingState = REQUEST_STATE;
         }
      }
   }

   /** The button the keys are on is drawn highlighted over the normal look. */
   public final void paint(Graphics g) {
      super.paint(g);
      if(this.searchButton.enabled) {
         this.searchButton.paintSelected(g);
      } else if(this.requestsButton.enabled) {
         this.requestsButton.paintSelected(g);
      }
   }

   public final void onAction(Object source, int index) {
      super.onAction(source, index);
      if(source == this.friendList && this.friendList.getSelected() instanceof IconTextRow) {
         IconTextRow row = (IconTextRow)this.friendList.getSelected();
         selectedFriend = (UserInfo)friendEntries.elementAt(this.friendList.selectedIndex);
         if(row.text.selectedIndex == 0) {
            // Compose state 9 (the router sets messageType) writes to target and comes back here.
            MessageComposeScreen.target = selectedFriend;
            MessageComposeScreen.nextState = 5;
            Game.screen.pendingState = 9;
         } else {
            MessageBox confirm = new DeleteFriendAction(this);
            confirm.showMessage("确认删除?");
            Game.dialogs[1] = confirm;
         }
      }
   }
}
