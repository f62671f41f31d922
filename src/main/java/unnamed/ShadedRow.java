package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line strip on a shaded band (a title with its date). Its labels share the strip's line:
 * a FlushLabel keeps its x, an IndentedLabel spans the strip and ends near its right edge.
 */
public class ShadedRow extends ItemTable {

   public ShadedRow() {
      this.font = DefaultFonts.font;
      // a strip shows no selection
      this.focused = false;
   }

   public void addItem(Item item) {
      item.y = 0;
      item.height = this.height;
      if (item instanceof IndentedLabel) {
         item.x = 0;
         item.width = this.width;
      }
      if (item.font == null) {
         item.font = this.font;
      }
      this.items.addElement(item);
      this.contentHeight = this.height;
   }

   public void refresh() {
      resetScroll();
   }

   public void paint(Graphics g) {
      // two-tone band: light top half, slightly darker bottom half, and a dark rule under it
      g.setColor(0xF4F4F4);
      g.fillRect(this.x, this.y, this.width, this.height >> 1);
      g.setColor(0xE0E0E0);
      g.fillRect(this.x, this.y + (this.height >> 1), this.width, this.height - (this.height >> 1));
      g.setColor(0xB5B5B5);
      g.drawLine(this.x, this.y + this.height - 1, this.x + this.width - 1, this.y + this.height - 1);
      super.paint(g);
   }
}
