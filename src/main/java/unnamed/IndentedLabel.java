package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line label that ends `indent` pixels before the right edge of its width, centred
 * vertically (the date beside a flush-left title).
 */
public class IndentedLabel extends Item {
   public int indent;

   public IndentedLabel(String text, Font font, int indent) {
      super(0, text == null ? "" : text, font);
      this.indent = indent;
   }

   public void paint(Graphics g) {
      g.setFont(this.font);
      g.setColor(this.color);
      g.drawString(this.label, this.x + this.width - this.indent, this.y + ((this.height - this.font.getHeight()) >> 1), Graphics.TOP | Graphics.RIGHT);
   }
}
