/*
 * Draws an image inside its element box, shifted by the spare width when centred or right-aligned,
 * and outlines that box when selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image element; align 0 = left, 1 = centred, 2 = right inside its width. */
public class IconItem extends Item {
   public Image image;

   public IconItem(int align, Image image) {
      this.align = align;
      this.image = image;
      if (image != null) {
         this.width = image.getWidth();
         this.height = image.getHeight();
      }
   }

   public void paint(Graphics g) {
      if (this.image == null) {
         return;
      }
      int ix = this.x;
      if (this.align == 1) {
         // Half the spare width, e.g. width 40 and a 30 px image draws 5 px right of x.
         ix += (this.width - this.image.getWidth()) >> 1;
      } else if (this.align == 2) {
         ix += this.width - this.image.getWidth();
      }
      g.drawImage(this.image, ix, this.y, Graphics.TOP | Graphics.LEFT);
   }

   public void paintSelected(Graphics g) {
      g.setColor(0x3F760A);
      // The outline lies one pixel outside the box on each side.
      g.drawRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1);
      paint(g);
   }
}
