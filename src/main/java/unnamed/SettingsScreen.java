package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The community driver that GameCanvas runs: a state number (pendingState) becomes a new screen
 * (showState), the keys go to the open dialog (Game.dialogs[1]) or else to the screen, and paint draws
 * the frame, the screen, the dialog and the loading indicator. It is also the router that
 * Game.getInstance() returns: switchTo enters a state, openInput and go open the phone's own
 * editor for the message and search fields.
 */
public class SettingsScreen extends CanvasScreen implements CommandListener {
   /** Seeds the phone's editor opened by openInput. */
   public static String pendingText;

   /** The screen shown now (null until the first one is built). */
   public MenuScreen current;

   private TextBox editor;
   private byte editorCode;
   private final Command okCommand = new Command("确定", Command.OK, 1);
   private final Command cancelCommand = new Command("取消", Command.BACK, 1);

   public SettingsScreen() {
      Game.screen = this;
      frame.build(this.width);
      this.pendingState = 0;
   }

   /** Hands the frame's keys to the open dialog, else to the screen; while loading only 99 (leave). */
   public void handleKeys() {
      CanvasScreen.frameCounter++;
      if (Game.loading) {
         // a loader thread is running; only the left soft key (leave) is taken
         if (GameCanvas.pressedAction == 99) {
            Game.goBack();
         }
         return;
      }
      if (Game.dialogs[1] != null) {
         Game.dialogs[1].handleKey();
      } else if (this.current != null) {
         this.current.handleKey();
      } else if (GameCanvas.pressedAction == 99) {
         // nothing could be built (no connection): the left soft key still leaves
         Game.goBack();
      }
   }

   /** Builds the screen for the state; an unknown number keeps the current screen. */
   public void showState(int newState) {
      MenuScreen next;
      switch (newState) {
      case 0:
         next = new PagedMenuScreen();
         break;
      case 1:
         next = new RankingScreen();
         break;
      case 2:
         next = new AchievementScreen();
         break;
      case 3:
         next = new ChallengeHistoryScreen();
         break;
      case 5:
         next = new FriendsPage();
         break;
      case 6:
         next = new MessageListScreen();
         break;
      case 7:
         next = new FriendSearchScreen();
         break;
      case 8:
         next = new SearchResultScreen();
         break;
      case 4:
         // 评论 on the home grid: a post (type 42) that returns home
         MessageComposeScreen.nextState = 0;
         newState = 42;
         // falls through
      case 9:
      case 17:
      case 42:
         // the compose screen's prompt and send path follow the state it was entered with
         MessageComposeScreen.messageType = newState;
         next = new MessageComposeScreen();
         break;
      case 10:
         next = new FriendListScreen();
         break;
      case 15:
         next = new FriendRequestScreen();
         break;
      case 16:
         next = new MessageScreen();
         break;
      case 32:
         next = new ChallengeSetupScreen();
         break;
      case 54:
         next = new PlayerListScreen();
         break;
      default:
         return;
      }
      Game.dialogs[1] = null;
      frame.tabBar.focused = false;
      this.current = next;
   }

   public void paint(Graphics g) {
      // the canvas may have changed size (full-screen mode) since this driver was made
      this.width = GameCanvas.screenWidth;
      this.height = GameCanvas.screenHeight;
      if (frame.tabBar.width != this.width) {
         frame.build(this.width);
      }
      g.setClip(0, 0, this.width, this.height);
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.width, this.height);
      frame.tabBar.paint(g);
      if (this.current != null) {
         this.current.paint(g);
      } else {
         g.setColor(0);
         g.setFont(DefaultFonts.font);
         g.drawString("无法进入社区", this.width >> 1, this.height >> 1, Graphics.TOP | Graphics.HCENTER);
      }
      g.setClip(0, 0, this.width, this.height);
      if (Game.dialogs[1] != null) {
         Game.dialogs[1].paint(g);
         g.setClip(0, 0, this.width, this.height);
      }
      if (Game.loading) {
         paintLoading(g);
      }
   }

   private void paintLoading(Graphics g) {
      int w = 120;
      int h = 36;
      int bx = (this.width - w) >> 1;
      int by = (this.height - h) >> 1;
      g.setColor(0x262425);
      g.fillRect(bx, by, w, h);
      g.setColor(0x3F770A);
      g.drawRect(bx, by, w - 1, h - 1);
      StringBuffer text = new StringBuffer("加载中");
      for (int i = 0; i < CanvasScreen.frameCounter / 3 % 4; i++) {
         text.append('.');
      }
      g.setColor(0xFFFFFF);
      g.setFont(DefaultFonts.font);
      g.drawString(text.toString(), bx + 30, by + ((h - DefaultFonts.font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
   }

   /** Enters state n (the frame's tab uses 1, the game's ranking). */
   public void switchTo(byte n) {
      frame.tabBar.focused = false;
      this.pendingState = n;
   }

   /**
    * Opens the phone's editor on pendingText for the compose screen's input: 11 a message to a
    * friend, 13 a reply, 14 a post. The text comes back through the input's setText.
    */
   public void openInput(byte code) {
      String title;
      if (code == 11 && MessageComposeScreen.target != null) {
         title = "你想对" + MessageComposeScreen.target.userName + "讲";
      } else if (code == 13) {
         title = "回复";
      } else {
         title = "我说";
      }
      openEditor(title, pendingText, 200, TextField.ANY, code);
   }

   /** Opens the phone's editor for the search screen's phone (3) or nickname (6) field. */
   public void go(byte code) {
      if (!(this.current instanceof FriendSearchScreen)) {
         return;
      }
      FriendSearchScreen search = (FriendSearchScreen) this.current;
      if (code == 3) {
         openEditor("手机号码", search.phoneField.label, 11, TextField.PHONENUMBER, code);
      } else if (code == 6) {
         openEditor("昵称", search.nicknameField.label, 16, TextField.ANY, code);
      }
   }

   private void openEditor(String title, String text, int max, int constraints, byte code) {
      if (text != null && text.length() > max) {
         text = text.substring(0, max);
      }
      this.editor = new TextBox(title, text == null ? "" : text, max, constraints);
      this.editor.addCommand(this.okCommand);
      this.editor.addCommand(this.cancelCommand);
      this.editor.setCommandListener(this);
      this.editorCode = code;
      Display.getDisplay(AppLauncher.midlet).setCurrent(this.editor);
   }

   /** OK puts the edited text where the editor was opened from; both commands go back. */
   public void commandAction(Command c, Displayable d) {
      if (c == this.okCommand) {
         String text = this.editor.getString();
         if (this.editorCode == 3 || this.editorCode == 6) {
            if (this.current instanceof FriendSearchScreen) {
               FriendSearchScreen search = (FriendSearchScreen) this.current;
               (this.editorCode == 3 ? search.phoneField : search.nicknameField).label = text;
            }
         } else if (this.current instanceof MessageComposeScreen) {
            ((MessageComposeScreen) this.current).input.setText(text);
         }
      }
      this.editor = null;
      Display.getDisplay(AppLauncher.midlet).setCurrent(AppLauncher.canvas);
   }
}
