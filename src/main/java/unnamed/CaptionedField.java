package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An entry field: its caption (may be null) on the first line in a column from labelX,
 * labelWidth wide (by default ending 5 px before the field's right edge, so fields given the same
 * labelWidth line up), and below it, from the same x, the box showing the value (label).
 * setWidth sets the box width. The value is edited in the phone's own editor (SettingsScreen.go).
 */
public class CaptionedField extends Item {
   public String caption;
   public int labelX;
   public int labelWidth;
   public int boxWidth;

   public CaptionedField(String caption, Font font, int w) {
      this.caption = caption;
      this.font = font;
      this.label = "";
      this.width = w;
      if (caption != null) {
         this.labelWidth = font.stringWidth(caption);
         this.labelX = w - 5 - this.labelWidth;
      }
      this.boxWidth = w - this.labelX;
      this.height = (caption == null ? 0 : font.getHeight() + 2) + font.getHeight() + 6;
   }

   public void setWidth(int w) {
      this.boxWidth = w;
   }

   public void paint(Graphics g) {
      g.setFont(this.font);
      int boxY = this.y;
      if (this.caption != null) {
         g.setColor(0);
         g.drawString(this.caption, this.x + this.labelX, this.y, Graphics.TOP | Graphics.LEFT);
         boxY += this.font.getHeight() + 2;
      }
      int bx = this.x + this.labelX;
      int bh = this.y + this.height - boxY;
      g.setColor(0xFFFFFF);
      g.fillRect(bx, boxY, this.boxWidth, bh);
      g.setColor(this.focused ? 0x3F760A : 0x989898);
      g.drawRect(bx, boxY, this.boxWidth - 1, bh - 1);
      if (this.label != null) {
         g.setColor(0);
         g.drawString(this.label, bx + 3, boxY + 3, Graphics.TOP | Graphics.LEFT);
      }
   }
}
