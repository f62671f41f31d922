/*
 * A white, grey-bordered box that draws its text as pre-split lines, split again each time setText
 * is called, showing only the lines that fit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A multi-line text box; its text (label) is typed in the phone's own editor (SettingsScreen.openInput). */
public class InputField extends Item {
   /**
    * Empty until setText runs, so a new field paints a blank box.
    */
   private String[] lines = new String[0];

   public InputField(int w, int h) {
      this.width = w;
      this.height = h;
      this.font = DefaultFonts.font;
      this.label = "";
   }

   public void setText(String text) {
      this.label = text == null ? "" : text;
      // The split width is width - 6, matching the 3-pixel inset on each side used in paint.
      this.lines = Resources.wrapText(this.label, this.width - 6, this.font);
   }

   public void paint(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(this.x, this.y, this.width, this.height);
      g.setColor(0x989898);
      g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
      g.setFont(this.font);
      g.setColor(0);
      int lineY = this.y + 3;
      // Only whole lines are drawn: with height 40 and a 12-pixel font, lines start at y+3, y+15
      // and y+27 (ending at 39), and the fourth, ending at 51, is dropped.
      for (int i = 0; i < this.lines.length && lineY + this.font.getHeight() <= this.y + this.height; i++) {
         g.drawString(this.lines[i], this.x + 3, lineY, Graphics.TOP | Graphics.LEFT);
         lineY += this.font.getHeight();
      }
   }
}
