/*
 * Holds a star sprite's position, blink counter and frame sizes for one game context; all
 * instances share one star image, loaded by the first cell built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class StarCell {

    public static Image starImage;
    public int frameHeight;
    public int smallFrameHeight;
    public int frameWidth;
    public int blinkCounter;
    public int x;
    public int y;
    public GameContext context;

    public StarCell(GameContext target) {
        this.frameHeight = 37;
        this.smallFrameHeight = 19;
        this.frameWidth = 30;
        this.context = target;
        if (starImage == null) {
            starImage = GraphicsUtil.loadImage("/item/star.png");
        }
    }
}
