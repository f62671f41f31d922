package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A one-line label drawn flush left from x (the int is its starting x), centred vertically. */
public class FlushLabel extends Item {

   public FlushLabel(String text, Font font, int x) {
      super(0, text == null ? "" : text, font);
      this.x = x;
   }

   public void paint(Graphics g) {
      g.setFont(this.font);
      g.setColor(this.color);
      g.drawString(this.label, this.x, this.y + ((this.height - this.font.getHeight()) >> 1), Graphics.TOP | Graphics.LEFT);
   }
}
