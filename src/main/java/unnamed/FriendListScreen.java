/*
 * Shows one friend's achievement messages. The constructor loads the messages for achieveKey,
 * keeps the read ones, and builds a header panel, a caption naming userName and a list with one
 * row per kept message. Both static fields are read only in the constructor, so they must be set
 * before the screen is created. handleKey turns action 98 into pendingState 2 and action 99 into
 * Game.goBack, then always hands the key to the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FriendListScreen extends MenuScreen {
   public static String achieveKey;
   public static String userName;
   private ItemTable list;
   private Vector friends;
   private IconTextRow friendPanel;

   public FriendListScreen() {
      System.out.println("...........friend achieve init 1");
      this.friends = new Vector();
      Vector messages = Game.loadMessages(achieveKey);
      int messageCount = messages.size();

      // Only messages whose read flag is set reach the list; the other loaded messages are
      // dropped.
      for(int i = 0; i < messageCount; ++i) {
         MessageInfo message = (MessageInfo)messages.elementAt(i);
         if(message.read) {
            this.friends.addElement(message);
         }
      }

      System.out.println("...........friend achieve init 2");
      this.font = DefaultFonts.font;
      this.list = new ScrollResetList();
      this.list.setWidth(this.menuWidth);
      // The list stays unfocused while rows are added and is focused only after it joins the
      // screen.
      this.list.focused = false;
      int top = this.y;
      this.friendPanel = new HighlightedItem(top, this.width);
      this.addItem(this.friendPanel);
      this.friendPanel.setIcon(Resources.loadImage(Game.bannerPath));
      DialogContent header = new DialogContent();
      header.font = DefaultFonts.font;
      header.spacing = 20;
      header.addText(Game.titleText, 4158986);
      this.friendPanel.layoutText(header);
      // The caption sits right under the panel and the list starts 25 pixels lower, taking the
      // rest of the height. With y 30 and a 40-pixel panel, the caption is at 70 and the list at
      // 95, with height minus 65.
      int labelY = top + this.friendPanel.height;
      this.addLabel("好友" + userName + "的成就", 25, labelY, 6);
      labelY += 25;
      this.list.setBounds(0, labelY, this.width, this.height - (labelY - this.y));
      Image star = Resources.loadImage("/res/star.png");
      Image lockOpen = Resources.loadImage("/res/lock-open.png");

      int count = this.friends.size();
      for(int i = 0; i < count; ++i) {
         System.out.println(".................1");
         MessageInfo message = (MessageInfo)this.friends.elementAt(i);
         IconTextRow row;
         (row = new IconTextRow()).highlighted = true;
         row.setIcon(ProfileHeader.achievementIcon);
         row.width = this.list.width;
         DialogContent content;
         (content = new DialogContent()).indent = (byte)(this.menuWidth / 40);
         content.columns = 2;
         content.spacing = 2;
         content.font = DefaultFonts.font;
         content.bordered = false;
         row.layoutText(content);
         TextItem sender = content.addText(message.sender, 0);
         sender.font = DefaultFonts.boldFont;
         content.add(new IconItem(0, star));
         // The numeric type is shown as decimal text next to the star icon.
         content.addText(new StringBuffer().append(message.type).toString(), 0);
         System.out.println(".................2");
         Resources.addWrappedText(content, message.text, content.width, 0);
         content.add(new IconItem(0, lockOpen));
         content.addText(Resources.formatTime(message.time), 0);
         content.focused = false;
         content.select(0);
         row.layoutText(content);
         this.list.addItem(row);
         row.layoutText(content);
      }

      // With no read messages, the list holds only the empty notice.
      if(count == 0) {
         this.list.addItem(Resources.emptyNotice(this.list.width, (byte)(this.menuWidth / 40)));
      }

      this.addItem(this.list);
      this.list.focused = true;
      this.list.refresh();
   }

   public final void handleKey() {
      super.handleKey();
      if(GameCanvas.pressedAction == 98) {
         Game.screen.pendingState = 2;
      } else if(GameCanvas.pressedAction == 99) {
         Game.goBack();
      }

      this.list.handleKey();
   }
}
