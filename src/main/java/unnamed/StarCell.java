package unnamed;

import javax.microedition.lcdui.Image;

public final class StarCell {

    public static Image starImage;
    public int width;
    public int height;
    public int spacing;
    public int offsetX;
    public int offsetY;
    public int state;
    public GameContext item;

    public StarCell(GameContext target) {
        this.width = 37;
        this.height = 19;
        this.spacing = 30;
        this.item = target;
        // The star image is static, loaded by the first construction and shared by every later
        // cell.
        if (starImage == null) {
            starImage = GraphicsUtil.loadImage("/item/star.png");
        }
    }
}
