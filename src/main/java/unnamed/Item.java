package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base element of the community screens. Coordinates are relative to the container that paints
 * it (containers translate the Graphics to their own origin). A plain Item paints its label.
 */
public class Item {
   public int x;
   public int y;
   public int width;
   public int height;
   public Font font;
   /** 0 = left, 1 = centred, 2 = right, inside width. */
   public int align;
   public String label;
   /** Text colour (0xRRGGBB). */
   public int color;
   /** Shows focus (highlight) and takes keys. */
   public boolean focused;
   /** Can be activated; a disabled button is drawn greyed and ignored. */
   public boolean enabled = true;
   /** Receives onAction from containers and dialog contents. */
   public MenuScreen listener;

   public Item() {
   }

   public Item(String label) {
      this.label = label;
   }

   public Item(int rgb, String label) {
      this.color = rgb;
      this.label = label;
   }

   public Item(int rgb, String label, Font font) {
      this.color = rgb;
      this.label = label;
      this.font = font;
      // sized to its text, so callers can place the next element at x + width
      this.width = font.stringWidth(label);
      this.height = font.getHeight();
   }

   public void setBounds(int x, int y, int w, int h) {
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
   }

   public void setWidth(int w) {
      this.width = w;
   }

   public void setHeight(int h) {
      this.height = h;
   }

   public void fillBackground(Graphics g, int rgb) {
      g.setColor(rgb);
      g.fillRect(this.x, this.y, this.width, this.height);
   }

   public void paint(Graphics g) {
      if (this.label == null) {
         return;
      }
      if (this.font != null) {
         g.setFont(this.font);
      }
      Font f = g.getFont();
      int tx = this.x;
      if (this.align == 1) {
         tx += (this.width - f.stringWidth(this.label)) >> 1;
      } else if (this.align == 2) {
         tx += this.width - f.stringWidth(this.label);
      }
      g.setColor(this.enabled ? this.color : 0x989898);
      g.drawString(this.label, tx, this.y, Graphics.TOP | Graphics.LEFT);
   }

   /** Highlighted look used by containers for the selected element. */
   public void paintSelected(Graphics g) {
      if (this.font != null) {
         g.setFont(this.font);
      }
      g.setColor(0x3F760A);
      g.fillRect(this.x - 1, this.y, this.width + 2, this.height);
      int saved = this.color;
      this.color = 0xFFFFFF;
      paint(g);
      this.color = saved;
   }
}
