package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A community screen (or dialog): its components in `items`, painted in order over its rect.
 * A screen's rect is the area between the frame's tab band (frame.HEIGHT) and the soft-key bar;
 * setDialogSize gives a dialog its own rect. SettingsScreen hands it the keys (handleKey) and
 * paints it; components tell it about FIRE through onAction.
 */
public class MenuScreen {
   /** Height of the soft-key bar at the bottom of the screen. */
   public static final int SOFT_KEY_HEIGHT = 20;

   public Vector items = new Vector();
   public Font font = DefaultFonts.font;
   public int x;
   public int y;
   public int width;
   public int height;
   /** Full width of the phone's screen. */
   public int menuWidth;
   /** Frames left to show a soft key as pressed (98 right or 99 left in pressedKey). */
   private int pressedTicks;
   private int pressedKey;

   public MenuScreen() {
      this.menuWidth = GameCanvas.screenWidth;
      this.x = 0;
      this.y = frame.HEIGHT;
      this.width = this.menuWidth;
      this.height = GameCanvas.screenHeight - frame.HEIGHT - SOFT_KEY_HEIGHT;
   }

   /** Adds a component and makes this screen its listener. */
   public void addItem(Item item) {
      this.items.addElement(item);
      item.listener = this;
   }

   /** Adds a label row `h` high at y, its text starting `inset` pixels in. */
   public void addLabel(String text, int h, int y, int inset) {
      ShadedRow row = new ShadedRow();
      row.setBounds(0, y, this.width, h);
      FlushLabel label = new FlushLabel(text, DefaultFonts.boldFont, inset);
      label.color = 0x3F760A;
      row.addItem(label);
      addItem(row);
   }

   /** Adds a bar of two tabs `h` high at y; tab 0 is selected. */
   public ItemTable addTabBar(String first, String second, int h, int y) {
      ItemTable bar = new ItemTable();
      bar.tabs = true;
      bar.setBounds(0, y, this.width, h);
      Button firstTab = new Button(first, this.font);
      firstTab.width = this.width >> 1;
      firstTab.height = h;
      bar.addItem(firstTab);
      Button secondTab = new Button(second, this.font);
      secondTab.width = this.width - firstTab.width;
      secondTab.height = h;
      bar.addItem(secondTab);
      bar.select(0);
      addItem(bar);
      return bar;
   }

   /**
    * Gives a dialog its rect: size 1 a normal box, size 4 a large one for long texts; both
    * centred on the screen.
    */
   public void setDialogSize(byte size) {
      int w = size == 4 ? this.menuWidth - 20 : this.menuWidth - 40;
      int h = size == 4 ? 180 : 110;
      this.width = w;
      this.height = h;
      this.x = (this.menuWidth - w) >> 1;
      this.y = (GameCanvas.screenHeight - h) >> 1;
   }

   /** Shows content in this dialog: adds it, focuses it and makes this its listener. */
   public void showDialog(DialogContent content) {
      addItem(content);
      content.focused = true;
      if (content.selectedIndex < 0) {
         content.select(0);
      }
   }

   /** Keys for this screen; subclasses call this first. It shows a pressed soft key for a moment. */
   public void handleKey() {
      if (GameCanvas.pressedAction == 98 || GameCanvas.pressedAction == 99) {
         this.pressedKey = GameCanvas.pressedAction;
         this.pressedTicks = 2;
      } else if (this.pressedTicks > 0) {
         this.pressedTicks--;
      }
   }

   /**
    * FIRE on a component. Screens override it (calling this first); for a plain alert open in
    * Game.dialogs[1] (a TitleBar) FIRE closes it.
    */
   public void onAction(Object source, int index) {
      if (Game.dialogs[1] == this) {
         Game.dialogs[1] = null;
      }
   }

   /** The screen's background and soft-key bar; dialogs paint their frame here instead. */
   public void paintSoftKeys(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(this.x, this.y, this.width, this.height);
      int barY = GameCanvas.screenHeight - SOFT_KEY_HEIGHT;
      g.setColor(0x262425);
      g.fillRect(0, barY, this.menuWidth, SOFT_KEY_HEIGHT);
      g.setFont(DefaultFonts.font);
      int textY = barY + ((SOFT_KEY_HEIGHT - DefaultFonts.font.getHeight()) >> 1);
      g.setColor(this.pressedTicks > 0 && this.pressedKey == 99 ? 0x3F770A : 0xFFFFFF);
      g.drawString("退出", 4, textY, Graphics.TOP | Graphics.LEFT);
      g.setColor(this.pressedTicks > 0 && this.pressedKey == 98 ? 0x3F770A : 0xFFFFFF);
      g.drawString("返回", this.menuWidth - 4, textY, Graphics.TOP | Graphics.RIGHT);
   }

   public void paint(Graphics g) {
      paintSoftKeys(g);
      for (int i = 0; i < this.items.size(); i++) {
         ((Item) this.items.elementAt(i)).paint(g);
      }
   }
}
