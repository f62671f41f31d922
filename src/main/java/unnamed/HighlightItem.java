/*
 * An IconTextRow whose paint fills its background with a fixed value before drawing the row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class HighlightItem
        extends IconTextRow {
	HighlightItem(int y, int width) {
		super(y, width);
	}

	public final void paint(Graphics g) {
		fillBackground(g, 15527148);
		super.paint(g);
	}
}
