/*
 * Button that paints as a filled rectangle with its label centred. The selected look uses as its
 * fill the colour the normal look uses for text. The font is set only when one is assigned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuButton extends Button {
    public final void paintSelected(final Graphics graphics) {
        if (this.font != null) {
            graphics.setFont(this.font);
        }
        graphics.setColor(4158986);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        graphics.setColor(16777215);
        Resources.drawCentered(graphics, this.label, this.x + (this.width >> 1), this.y + (this.height >> 1));
    }

    public final void paint(final Graphics graphics) {
        if (this.font != null) {
            graphics.setFont(this.font);
        }
        graphics.setColor(14013909);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        graphics.setColor(4158986);
        Resources.drawCentered(graphics, this.label, this.x + (this.width >> 1), this.y + (this.height >> 1));
    }
}
