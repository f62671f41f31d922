package unnamed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Personal information page (RankScreen state 2). It shows the player's id, nickname, province,
 * city and phone; the nickname and the phone are typed in the phone's own text editor (a Form with
 * editField, answered by DialogCommandListener), province and city are chosen in ListMenus. The
 * left soft key saves: upload mode 1 (score + registration) when submitMode is set, mode 2
 * (profile only) otherwise. The right soft key goes back one level.
 */
public final class InfoForm {
   /** Indexed by focusIndex: the rows 昵称, 省份, 城市, 手机 and 保存. */
   private static final String[] captions = { "\u6635\u79f0", "\u7701\u4efd", "\u57ce\u5e02", "\u624b\u673a",
      "\u4fdd\u5b58" };

   /**
    * The province names and, per province, its cities, from /city.txt (UTF-8): one province a line,
    * its name and then its cities, split by spaces. playerInfo.province and city index them.
    */
   private static final String[] provinces;
   private static final String[][] cities;

   static {
      StringBuffer text = new StringBuffer();
      try {
         Reader in = new InputStreamReader(InfoForm.class.getResourceAsStream("/city.txt"), "UTF-8");
         for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
         }
         in.close();
      } catch (IOException e) {
         throw new RuntimeException("bad data file /city.txt: " + e);
      }
      String[] lines = split(text.toString(), '\n');
      provinces = new String[lines.length];
      cities = new String[lines.length][];
      for (int i = 0; i < lines.length; i++) {
         int end = lines[i].indexOf(' ');
         provinces[i] = lines[i].substring(0, end);
         cities[i] = split(lines[i].substring(end + 1), ' ');
      }
   }

   /** The owning RankScreen; its playerInfo is the profile this form edits. */
   final RankScreen rankScreen;

   public boolean submitMode;
   public int focusIndex;

   Command okCommand;
   Command cancelCommand;
   TextField editField;
   Displayable previousScreen;

   private ListMenu provinceMenu;
   private ListMenu cityMenu;

   /** Row texts built from rankScreen.playerInfo; null until the next paint rebuilds them. */
   private String[] items;
   /** The playerInfo the row texts were built from; an answer from the server replaces it. */
   private UserInfoPacket shown;

   public InfoForm(RankScreen rankScreen) {
      this.rankScreen = rankScreen;
      provinceMenu = new ListMenu(rankScreen.screen, provinces);
      cityMenu = new ListMenu(rankScreen.screen, cities[0]);
   }

   /** The non-empty parts of s between the seps. */
   private static String[] split(String s, char sep) {
      Vector parts = new Vector();
      for (int start = 0, end; start < s.length(); start = end + 1) {
         end = s.indexOf(sep, start);
         if (end < 0) {
            end = s.length();
         }
         if (end > start) {
            parts.addElement(s.substring(start, end));
         }
      }
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /** Drops the cached row texts, so the next paint shows the current playerInfo. */
   public final void clearItems() {
      items = null;
      focusIndex = 0;
   }

   /** Closes the text editor after DialogCommandListener has shown the game screen again. */
   static void close(InfoForm form) {
      form.editField = null;
      form.okCommand = null;
      form.cancelCommand = null;
      form.previousScreen = null;
      form.items = null;
   }

   /** The editor of the focused row: the nickname, or the phone number (NUMERIC would take an int only). */
   private void openEditor() {
      boolean phone = focusIndex == 3;
      Form form = new Form(captions[focusIndex]);
      editField = new TextField(captions[focusIndex], phone ? rankScreen.playerInfo.phoneNum
         : rankScreen.playerInfo.userName, phone ? 11 : 16, phone ? TextField.PHONENUMBER : TextField.ANY);
      form.append(editField);
      okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
      cancelCommand = new Command("\u53d6\u6d88", Command.CANCEL, 1);
      form.addCommand(okCommand);
      form.addCommand(cancelCommand);
      form.setCommandListener(new DialogCommandListener(this));
      previousScreen = rankScreen.screen;
      GameContext.showDisplay(form);
   }

   /** An open list takes every key; a new province resets the city to its first. */
   public final void handleKey(int keyCode) {
      if (provinceMenu.isActive()) {
         int province = provinceMenu.handleKey(keyCode);
         if (province != rankScreen.playerInfo.province) {
            rankScreen.playerInfo.province = province;
            rankScreen.playerInfo.city = 0;
            cityMenu.setItems(cities[province]);
         }
         return;
      }
      if (cityMenu.isActive()) {
         rankScreen.playerInfo.city = cityMenu.handleKey(keyCode);
         return;
      }
      switch (keyCode) {
         case -1:
            focusIndex = (focusIndex + 4) % 5;
            break;
         case -2:
            focusIndex = (focusIndex + 1) % 5;
            break;
         case -5:
            if (focusIndex == 0 || focusIndex == 3) {
               openEditor();
            } else if (focusIndex == 1) {
               provinceMenu.open(true);
            } else if (focusIndex == 2) {
               cityMenu.open(true);
            } else {
               rankScreen.startRequest((byte) (submitMode ? 1 : 2));
            }
            break;
         case -6:
            rankScreen.startRequest((byte) (submitMode ? 1 : 2));
            break;
         case -7:
         case -11:
            rankScreen.restoreState();
            break;
      }
   }

   public final void paint(Graphics g) {
      if (items == null || shown != rankScreen.playerInfo) {
         UserInfoPacket info = rankScreen.playerInfo;
         shown = info;
         items = new String[] { info.userName == null ? "" : info.userName,
            info.userId == 0 ? "-" : String.valueOf(info.userId), info.phoneNum };
         provinceMenu.setSelected((byte) info.province);
         cityMenu.setItems(cities[info.province]);
         cityMenu.setSelected((byte) info.city);
      }
      int[] b = rankScreen.bounds;
      g.setClip(0, 0, 240, 320);
      rankScreen.screen.drawPanel(g, b[0], b[1], b[2] + 5, b[3]);
      rankScreen.drawMenuHeader(g, b[1] + 13, 0);

      g.setFont(DramaTables.font);
      int y = b[1] + 70;
      g.setColor(0);
      g.drawString("ID\uff1a" + items[1], b[0] + 20, y, 0);

      for (int i = 0; i < 4; i++) {
         y += 30;
         g.setColor(0);
         g.drawString(captions[i] + "\uff1a", b[0] + 20, y, 0);
         if (i == 0 || i == 3) {
            GameContext.drawPanel(g, b[0] + 70, y - 4, 110, 24, focusIndex == i);
            g.setClip(b[0] + 74, y - 4, 102, 24);
            g.setColor(0);
            g.drawString(items[i == 0 ? 0 : 2], b[0] + 76, y, 0);
            g.setClip(0, 0, 240, 320);
         }
      }

      y += 44;
      GameContext.drawPanel(g, 90, y - 4, 60, 24, focusIndex == 4);
      g.setColor(0);
      g.drawString(captions[4], 120, y, Graphics.TOP | Graphics.HCENTER);

      // The lists last, so an open one drops over the rows below it.
      cityMenu.setPosition(b[0] + 68, b[1] + 155);
      cityMenu.paint(g, focusIndex == 2);
      provinceMenu.setPosition(b[0] + 68, b[1] + 125);
      provinceMenu.paint(g, focusIndex == 1);

      rankScreen.screen.softKeyBar.setSoftKeys((byte) 0, (byte) -1, (byte) 1);
   }
}
