package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up option list over the left soft key. The owner shows it by setting visible; handleKey
 * hides it again on a choice or on the right soft key.
 */
public final class OptionMenu {
   private static final int ROW_HEIGHT = 22;

   private final GameContext screen;
   private final String[] labels;

   public boolean visible;
   private int selected;

   public OptionMenu(GameContext screen, String[] labels) {
      this.screen = screen;
      this.labels = labels;
   }

   /**
    * Up/down move the cursor (wrapping); fire or the left soft key choose and return the index;
    * the right soft key or back close the menu. Returns -1 when nothing was chosen.
    */
   public final int handleKey(int keyCode) {
      switch (keyCode) {
         case -1:
            selected = (selected + labels.length - 1) % labels.length;
            return -1;
         case -2:
            selected = (selected + 1) % labels.length;
            return -1;
         case -5:
         case -6: {
            int choice = selected;
            visible = false;
            selected = 0;
            return choice;
         }
         case -7:
         case -11:
            visible = false;
            selected = 0;
            return -1;
         default:
            return -1;
      }
   }

   /** Draws the list at the bottom left, just above the soft-key bar. */
   public final void paint(Graphics g) {
      g.setClip(0, 0, 240, 320);
      g.setFont(DramaTables.font);
      int width = 0;
      for (int i = 0; i < labels.length; i++) {
         width = Math.max(width, DramaTables.font.stringWidth(labels[i]));
      }
      width += 24;
      int height = labels.length * ROW_HEIGHT + 6;
      int x = 4;
      int y = 320 - screen.softKeyBar.barHeight - height - 2;

      g.setColor(0xFFFFFF);
      g.fillRect(x, y, width, height);
      g.setColor(0);
      g.drawRect(x, y, width - 1, height - 1);

      for (int i = 0; i < labels.length; i++) {
         int rowY = y + 3 + i * ROW_HEIGHT;
         if (i == selected) {
            g.setColor(15583560);
            g.fillRect(x + 2, rowY, width - 4, ROW_HEIGHT);
         }
         g.setColor(0);
         g.drawString(labels[i], x + 12, rowY + (ROW_HEIGHT - DramaTables.font.getHeight()) / 2, 0);
      }
   }
}
