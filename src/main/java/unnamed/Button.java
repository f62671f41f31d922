/*
 * Draws a label button in two looks: paint fills it light grey with a green frame, or a grey frame
 * when disabled; paintSelected fills it with that colour and writes the label in white.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A framed, centred label; enabled says whether it can be used (a disabled one is greyed). */
public class Button extends Item {

   /**
    * Leaves font null, so paint keeps whatever font the Graphics already has.
    */
   public Button() {
   }

   public Button(String label, Font font) {
      this.label = label;
      this.font = font;
      this.color = 0x3F760A;
      this.align = 1;
      // Adds 6 px each side and 2 px above and below, so a 40 px label in a 16 px font gives a 52
      // x 20 button.
      this.width = font.stringWidth(label) + 12;
      this.height = font.getHeight() + 4;
   }

   public void paint(Graphics g) {
      if (this.font != null) {
         g.setFont(this.font);
      }
      g.setColor(0xD5D6D5);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(this.enabled ? 0x3F760A : 0x989898);
      // Width and height minus one keep the frame inside the filled area.
      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      Resources.drawCentered(g, this.label, this.x + (this.width >> 1), this.y + (this.height >> 1));
   }

   public void paintSelected(Graphics g) {
      if (this.font != null) {
         g.setFont(this.font);
      }
      g.setColor(this.enabled ? 0x3F760A : 0x989898);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(0xFFFFFF);
      Resources.drawCentered(g, this.label, this.x + (this.width >> 1), this.y + (this.height >> 1));
   }
}
