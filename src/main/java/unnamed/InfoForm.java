package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Personal information page (RankScreen state 2). It shows the player's id and nickname; the
 * nickname is typed in the phone's own text editor (a Form with nameField, answered by
 * DialogCommandListener). The left soft key saves: upload mode 1 (score + registration) when
 * submitMode is set, mode 2 (profile only) otherwise. The right soft key goes back one level.
 */
public final class InfoForm {
   private static final String[] captions = { "\u6635\u79f0", "\u4fdd\u5b58" };

   /** The owning RankScreen; its playerInfo is the profile this form edits. */
   final RankScreen game;

   public boolean submitMode;
   public int focusIndex;

   Command okCommand;
   Command cancelCommand;
   TextField nameField;
   Displayable previousScreen;

   /** Row texts built from game.playerInfo; null until the next paint rebuilds them. */
   private String[] items;
   /** The playerInfo the row texts were built from; an answer from the server replaces it. */
   private UserInfoPacket shown;

   public InfoForm(RankScreen game) {
      this.game = game;
   }

   /** Drops the cached row texts, so the next paint shows the current playerInfo. */
   public final void clearItems() {
      items = null;
      focusIndex = 0;
   }

   /** Closes the text editor after DialogCommandListener has shown the game screen again. */
   static void close(InfoForm form) {
      form.nameField = null;
      form.okCommand = null;
      form.cancelCommand = null;
      form.previousScreen = null;
      form.items = null;
   }

   private void openEditor() {
      Form form = new Form(captions[0]);
      nameField = new TextField(captions[0], game.playerInfo.userName, 16, TextField.ANY);
      form.append(nameField);
      okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
      cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
      form.addCommand(okCommand);
      form.addCommand(cancelCommand);
      form.setCommandListener(new DialogCommandListener(this));
      previousScreen = game.screen;
      GameContext.showDisplay(form);
   }

   public final void handleKey(int keyCode) {
      switch (keyCode) {
         case -1:
         case -2:
            focusIndex = 1 - focusIndex;
            break;
         case -5:
            if (focusIndex == 0) {
               openEditor();
            } else {
               game.startRequest((byte) (submitMode ? 1 : 2));
            }
            break;
         case -6:
            game.startRequest((byte) (submitMode ? 1 : 2));
            break;
         case -7:
         case -11:
            game.restoreState();
            break;
      }
   }

   public final void paint(Graphics g) {
      if (items == null || shown != game.playerInfo) {
         UserInfoPacket info = game.playerInfo;
         shown = info;
         items = new String[] { info.userName == null ? "" : info.userName,
            info.userId == 0 ? "-" : String.valueOf(info.userId) };
      }
      int[] b = game.bounds;
      g.setClip(0, 0, 240, 320);
      game.screen.drawPanel(g, b[0], b[1], b[2] + 5, b[3]);
      game.drawMenuHeader(g, b[1] + 13, 0);

      g.setFont(DramaTables.font);
      int y = b[1] + 70;
      g.setColor(0);
      g.drawString("ID\uff1a" + items[1], b[0] + 20, y, 0);

      y += 36;
      g.setColor(0);
      g.drawString(captions[0] + "\uff1a", b[0] + 20, y, 0);
      GameContext.drawPanel(g, b[0] + 70, y - 4, 110, 24, focusIndex == 0);
      g.setClip(b[0] + 74, y - 4, 102, 24);
      g.setColor(0);
      g.drawString(items[0], b[0] + 76, y, 0);
      g.setClip(0, 0, 240, 320);

      y += 50;
      GameContext.drawPanel(g, 90, y - 4, 60, 24, focusIndex == 1);
      g.setColor(0);
      g.drawString(captions[1], 120, y, 17);

      game.screen.softKeyBar.setSoftKeys((byte) 0, (byte) -1, (byte) 1);
   }
}
