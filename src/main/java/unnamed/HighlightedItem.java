/*
 * Works like an icon-and-text row, but fills its background light grey before drawing the icon and
 * the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightedItem extends IconTextRow
{
    HighlightedItem(int y, int width)
    {
        super(y, width);
    }

    public final void paint(Graphics g)
    {
        this.fillBackground(g, 0xececec);
        super.paint(g);
    }
}
