/*
 * Draws up to three soft-key labels along the bottom of a 240x320 screen. Each slot in itemStates
 * holds a row index into footertxt.png, which is cut into 13 equal-height rows. setSoftKeys fills
 * the slots, and paint draws the left, center or right button image for each slot with its label
 * row on top. barHeight comes from the left button image and sets how far above the bottom edge
 * the bar starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════
// FooterBar（底部 软按键提示，居中显示）
// ═══════════════════════════════════════════════════════════════════════
public final class FooterBar {
	private Image footerText;
    private Image leftButton;
    private Image rightButton;
    public Image barImage;
    private byte[] itemStates;
    public int barHeight;

    public FooterBar() {
    	itemStates = new byte[3];
        footerText = GraphicsUtil.loadImage("/footertxt.png");
        leftButton = GraphicsUtil.loadImage("/leftButton.png");
        rightButton = GraphicsUtil.loadImage("/rightButton.png");
        barImage = GraphicsUtil.loadImage("/centerButtom.png");
        barHeight = leftButton.getHeight();
    }

    public final void paint(Graphics grp) {
    	if (itemStates == null)
    		return;

    	for (int i = 0; i < itemStates.length; i++) {
        	// A value outside 0..12, such as -1, leaves that slot empty, because the label strip
        	// has only 13 rows.
        	if (itemStates[i] >= 0 && itemStates[i] < 13) {
                int y = 320 - barHeight;
                int imgWidth = footerText.getWidth();
                // Example: a 260-pixel-tall strip gives 20-pixel rows, so state 3 is copied from
                // source y 60 into a 20-pixel cell drawn 4 pixels below the bar top.
                int cellHeight = footerText.getHeight() / 13;
                switch (i) {
                    case 0: {
                        grp.drawImage(leftButton, 0, y, 0);
                        GraphicsUtil.drawRegion(grp, footerText, 0, y + 4, imgWidth, cellHeight, 0, itemStates[i] * cellHeight);
                    }
                    break;
                    case 1: {
                        grp.drawImage(barImage, 120, y, Graphics.TOP | Graphics.HCENTER);
                        GraphicsUtil.drawRegion(grp, footerText, (240 - imgWidth) >> 1, y + 4, imgWidth, cellHeight, 0, itemStates[i] * cellHeight);
                    }
                    break;
                    case 2: {
                        grp.drawImage(rightButton, 240 - rightButton.getWidth(), y, 0);
                        GraphicsUtil.drawRegion(grp, footerText, 240 - rightButton.getWidth(), y + 4, imgWidth, cellHeight, 0, itemStates[i] * cellHeight);
                    }
                    break;
                }
            }
        }
    }

    public final void setSoftKeys(byte left, byte center, byte right) {
        itemStates[0] = left;
        itemStates[1] = center;
        itemStates[2] = right;
    }

    public final void draw(Graphics grp, byte left, byte center, byte right) {
        setSoftKeys(left, (byte) -1, right);
        paint(grp);
    }
}
