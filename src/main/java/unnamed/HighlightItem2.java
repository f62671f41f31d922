/*
 * An IconTextRow that fills its background with one fixed colour before the normal row painting
 * draws on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightItem2 extends IconTextRow {
   HighlightItem2(int top, int width) {
      super(top, width);
   }

   public final void paint(Graphics g) {
      this.fillBackground(g, 15527148);
      super.paint(g);
   }
}
