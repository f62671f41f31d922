/*
 * A header row that fills its background with light grey (15527148, which is 0xECECEC) before the
 * standard row painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PlayerRow extends IconTextRow
{
    PlayerRow(int y, int width)
    {
        super(y, width);
    }

    public final void paint(Graphics g)
    {
        this.fillBackground(g, 15527148);
        super.paint(g);
    }
}
