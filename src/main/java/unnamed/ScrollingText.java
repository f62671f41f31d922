/*
 * Wraps text to a box given as x, y, width and height, and draws it in 20-pixel rows clipped to
 * that box and shifted up by scrollOffset. setText must run before paint, tick or handleKey,
 * because all three read the wrapped lines and bounds. tick scrolls long text on its own and
 * handleKey moves it a row at a time; both change the shared scrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollingText {

    private String[] lines;
    private int[] bounds;
    private int scrollStep = 2;
    public int scrollOffset;
    private int frameCounter;
    public boolean scrollable;

    public final void setText(String text, int[] bounds, boolean startHidden) {
        this.scrollOffset = 0;
        this.bounds = bounds;
        this.lines = GraphicsUtil.wrapText(text, DramaTables.font, '/', this.bounds[2]);
        this.frameCounter = 0;
        // Scrolling is enabled only when the rows overflow the box: 5 lines need 100 pixels, so an
        // 80-pixel-high box scrolls.
        this.scrollable = this.lines.length * 20 > this.bounds[3];
        if (startHidden && this.scrollable) {
            this.scrollOffset = -20;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.setClip(this.bounds[0], this.bounds[1], this.bounds[2] + 5, this.bounds[3]);
        // Centers the font's line height inside each 20-pixel row, then drops the text 3 more
        // pixels.
        int drawY = this.bounds[1] - this.scrollOffset + (20 - DramaTables.lineHeight) / 2 + 3;
        for (int i = 0; i < this.lines.length; i++) {
            // Lines starting with '#' are drawn centered, without the marker
            if (this.lines[i].charAt(0) == '#') {
                int centerX = this.bounds[0] + ((this.bounds[2] - DramaTables.font.stringWidth(this.lines[i])) >> 1);
                g.drawString(this.lines[i].substring(1), centerX, drawY, 0);
            } else {
                g.drawString(this.lines[i], this.bounds[0], drawY, 0);
            }
            drawY += 20;
        }
        // Restores a full 240 by 320 clip so later drawing is not confined to the box.
        g.setClip(0, 0, 240, 320);
    }

    public final void tick() {
        if (!this.scrollable) {
            return;
        }
        this.frameCounter++;
        // After a 10-tick pause, the text moves scrollStep pixels on every second tick.
        if (this.frameCounter >= 10 && this.frameCounter % 2 == 0) {
            this.scrollOffset += this.scrollStep;
            if (this.scrollOffset > this.lines.length * 20) {
                // Once past the last row, the text restarts 40 pixels below the box top and the
                // pause begins again.
                this.scrollOffset = -20 * 2;
                this.frameCounter = 0;
            }
        }
    }

    public final void handleKey(int key) {
        if (!this.scrollable) {
            return;
        }
        // -2 / 56 scroll down, -1 / 50 scroll up
        if (key == -2 || key == Canvas.KEY_NUM8) {
            this.scrollOffset += 20;
        } else if (key == -1 || key == Canvas.KEY_NUM2) {
            this.scrollOffset -= 20;
        }
        // Stepping onto or past the last row wraps back to the top: with 6 lines, an offset of 100
        // resets to 0.
        if (this.scrollOffset >= (this.lines.length - 1) * 20) {
            this.scrollOffset = 0;
            return;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }

    public final boolean canScrollMore() {
        return (this.scrollable && this.scrollOffset < (this.lines.length - 1) * 20) ? true : false;
    }
}
