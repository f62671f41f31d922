/*
 * Paints a light grey background, then draws the icon-and-text row on top of it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightRow extends IconTextRow
{
	HighlightRow(int y, int width)
	{
		super(y, width);
	}

	public final void paint(Graphics g)
	{
		fillBackground(g, 0xececec);
		super.paint(g);
	}
}
