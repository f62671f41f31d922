package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The GM message list of RankScreen state 7. items is its own copy of the messages (newest first),
 * so deleting edits both it and RankScreen.entries; count is the number of items in use and
 * selected the highlighted one.
 */
public final class FriendPanel {
   private static final int ROW_HEIGHT = 22;

   private final GameContext screen;

   public Object[] items = new Object[0];
   public int count;
   public int selected;

   private int topIndex;
   private int[] bounds = { 28, 51, 190, 250 };

   public FriendPanel(GameContext screen) {
      this.screen = screen;
   }

   /** bounds = {x, y, width, height} of the list; the items are copied from list. */
   public final void initItems(int[] bounds, Vector list) {
      this.bounds = bounds;
      this.items = new Object[list.size()];
      list.copyInto(this.items);
      this.count = this.items.length;
      this.selected = 0;
      this.topIndex = 0;
   }

   private int visibleRows() {
      return (bounds[3] - ROW_HEIGHT) / ROW_HEIGHT;
   }

   public final void moveUp() {
      if (selected > 0) {
         selected--;
      }
      if (selected < topIndex) {
         topIndex = selected;
      }
   }

   public final void moveDown() {
      if (selected < count - 1) {
         selected++;
      }
      if (selected >= topIndex + visibleRows()) {
         topIndex = selected - visibleRows() + 1;
      }
   }

   public final Object getSelectedItem() {
      return count > 0 ? items[selected] : null;
   }

   /**
    * Draws the visible titles from y down, the selected row highlighted. A message not opened yet
    * (read == false) gets a red dot.
    */
   public final void paint(Graphics g, int y) {
      if (topIndex > count - 1) {
         topIndex = Math.max(0, count - visibleRows());
      }
      int x = bounds[0];
      int w = bounds[2];
      int rowY = y + ROW_HEIGHT;
      g.setFont(DramaTables.font);
      for (int i = topIndex; i < count && i < topIndex + visibleRows(); i++) {
         NoticeMessage msg = (NoticeMessage) items[i];
         g.setClip(0, 0, 240, 320);
         g.setColor(i == selected ? 15583560 : 16777215);
         g.fillRoundRect(x, rowY - 2, w, ROW_HEIGHT - 4, 8, 8);
         if (!msg.read) {
            g.setColor(16711680);
            g.fillArc(x + 4, rowY + 4, 7, 7, 0, 360);
         }
         g.setClip(x + 14, rowY - 2, w - 18, ROW_HEIGHT - 4);
         g.setColor(0);
         g.drawString(msg.title == null ? "" : msg.title, x + 14, rowY, 0);
         rowY += ROW_HEIGHT;
      }
      g.setClip(0, 0, 240, 320);
      if (topIndex > 0) {
         screen.sprites.drawSprite(g, 120, y + ROW_HEIGHT - 6, 35);
      }
      if (topIndex + visibleRows() < count) {
         screen.sprites.drawSprite(g, 120, rowY, 36);
      }
   }
}
