package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A list of rows (or, made by MenuScreen.addRow, a bar of tabs). Rows are stacked when added, at
 * the table's inset gapX added to their x, with gapY between them; callers may place them by hand afterwards (grids). 1/6 move
 * the selection (up from the first row gives the focus away unless circular), FIRE calls
 * listener.onAction(this, selectedIndex). Tab bars change on LEFT/RIGHT and fire at once.
 */
public class ItemTable extends Item {
   public Vector items = new Vector();
   public int selectedIndex;
   public boolean scrollable;
   public boolean circular;
   /** Width of a row (the table's width less the scroll bar strip). */
   public int innerWidth;
   /** Height of all rows. */
   public int contentHeight;
   /** Row inset and row spacing. */
   public int gapX;
   public int gapY;
   public int scrollY;
   /** A bar of tabs laid out side by side (MenuScreen.addRow). */
   public boolean tabs;

   public ItemTable() {
      this.focused = true;
   }

   public void setWidth(int w) {
      this.width = w;
      this.innerWidth = w - 6;
   }

   public void setBounds(int x, int y, int w, int h) {
      super.setBounds(x, y, w, h);
      this.innerWidth = w - 6;
   }

   public void addItem(Item item) {
      if (this.tabs) {
         item.y = 0;
         item.x = this.items.isEmpty() ? 0 : ((Item) this.items.lastElement()).x + ((Item) this.items.lastElement()).width;
         this.items.addElement(item);
         return;
      }
      item.x += this.gapX;
      item.y = this.items.isEmpty() ? 0 : ((Item) this.items.lastElement()).y + ((Item) this.items.lastElement()).height + this.gapY;
      this.items.addElement(item);
      this.contentHeight = item.y + item.height;
   }

   public Item getSelected() {
      if (this.selectedIndex < 0 || this.selectedIndex >= this.items.size()) {
         return null;
      }
      return (Item) this.items.elementAt(this.selectedIndex);
   }

   /** Selects row i; -1 (or below) = none, past the end = the last row (the first if circular). */
   public void select(int i) {
      if (i < 0) {
         this.selectedIndex = -1;
      } else if (i >= this.items.size()) {
         this.selectedIndex = this.circular ? 0 : this.items.size() - 1;
      } else {
         this.selectedIndex = i;
      }
      resetScroll();
   }

   /** Selects the row holding item. */
   public void focusItem(Item item) {
      select(this.items.indexOf(item));
   }

   /** Stacks the rows again (their heights may have changed), clamps the selection, scrolls to it. */
   public void refresh() {
      if (!this.tabs) {
         int rowY = 0;
         for (int i = 0; i < this.items.size(); i++) {
            Item item = (Item) this.items.elementAt(i);
            item.y = rowY;
            rowY += item.height + this.gapY;
         }
         this.contentHeight = this.items.isEmpty() ? 0 : rowY - this.gapY;
      }
      if (this.selectedIndex >= this.items.size()) {
         this.selectedIndex = this.items.size() - 1;
      }
      if (this.selectedIndex < 0 && this.focused && !this.items.isEmpty()) {
         this.selectedIndex = 0;
      }
      resetScroll();
   }

   /** Removes the selected row. */
   public void removeSelected() {
      if (this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         this.items.removeElementAt(this.selectedIndex);
      }
      refresh();
   }

   /** Scrolls so the selected row is in view. */
   public void resetScroll() {
      Item item = getSelected();
      if (item != null && !this.tabs) {
         if (item.y < this.scrollY) {
            this.scrollY = item.y;
         } else if (item.y + item.height > this.scrollY + this.height) {
            this.scrollY = item.y + item.height - this.height;
         }
      }
      int max = this.contentHeight - this.height;
      if (this.scrollY > max) {
         this.scrollY = max;
      }
      if (this.scrollY < 0) {
         this.scrollY = 0;
      }
   }

   public void handleKey() {
      int key = GameCanvas.pressedAction;
      int count = this.items.size();
      if (this.tabs) {
         if (key == Canvas.LEFT && this.selectedIndex > 0) {
            select(this.selectedIndex - 1);
            fire();
         } else if (key == Canvas.RIGHT && this.selectedIndex < count - 1) {
            select(this.selectedIndex + 1);
            fire();
         } else if (key == Canvas.FIRE) {
            fire();
         }
         return;
      }
      if (key == Canvas.UP) {
         if (this.selectedIndex > 0) {
            select(this.selectedIndex - 1);
         } else if (this.circular && count > 1) {
            select(count - 1);
         } else {
            // up from the first row hands the focus back to the screen
            this.focused = false;
            this.selectedIndex = -1;
         }
      } else if (key == Canvas.DOWN) {
         if (this.selectedIndex < count - 1) {
            select(this.selectedIndex + 1);
         } else if (this.circular) {
            select(0);
         }
      } else if (key == Canvas.FIRE) {
         fire();
      }
   }

   private void fire() {
      if (this.listener != null && this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
         this.listener.onAction(this, this.selectedIndex);
      }
   }

   public void paint(Graphics g) {
      int cx = g.getClipX();
      int cy = g.getClipY();
      int cw = g.getClipWidth();
      int ch = g.getClipHeight();
      g.clipRect(this.x, this.y, this.width, this.height);
      g.translate(this.x, this.y - this.scrollY);
      for (int i = 0; i < this.items.size(); i++) {
         Item item = (Item) this.items.elementAt(i);
         if (item.y + item.height < this.scrollY || item.y > this.scrollY + this.height) {
            continue;
         }
         boolean selected = i == this.selectedIndex && (this.focused || this.tabs);
         if (selected && (item instanceof Button || this.tabs)) {
            item.paintSelected(g);
         } else {
            item.paint(g);
            if (selected) {
               g.setColor(0x3F760A);
               g.drawRect(item.x, item.y, item.width - 1, item.height - 1);
            }
         }
      }
      g.translate(-this.x, -(this.y - this.scrollY));
      g.setClip(cx, cy, cw, ch);
      if (this.tabs && this.focused) {
         // white, inside the bar: the selected tab is filled green
         g.setColor(0xFFFFFF);
         g.drawRect(this.x + 2, this.y + 2, this.width - 5, this.height - 5);
      }
      if (this.scrollable && this.contentHeight > this.height && this.height > 0) {
         // scroll bar in the strip right of the rows
         int barH = Math.max(10, this.height * this.height / this.contentHeight);
         int barY = this.y + (this.height - barH) * this.scrollY / Math.max(1, this.contentHeight - this.height);
         g.setColor(0xD5D6D5);
         g.fillRect(this.x + this.width - 4, this.y, 4, this.height);
         g.setColor(0x3F760A);
         g.fillRect(this.x + this.width - 4, barY, 4, barH);
      }
   }
}
