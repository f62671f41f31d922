/*
 * An IconTextRow that fills its background with a fixed colour before the normal icon and text are
 * painted over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ColoredPanel extends IconTextRow {
    ColoredPanel(final int y, final int width) {
        super(y, width);
    }

    public final void paint(final Graphics graphics) {
        this.fillBackground(graphics, 15527148);
        super.paint(graphics);
    }
}
