/*
 * Loads one background image per stage and paints it as a horizontal strip at offsetY. setStage
 * has to run before render so there is an image to draw, and reset drops it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundTiles {
	private int[] tileIndexes = new int[]{1, 1, 2, 3, 4, 2, 1, 2, 3, 4, 3, 1, 2, 3, 4, 4, 5, 6, 7, 6, 5};
	public int offsetX;
	public int offsetY;
	private Image tileImage;
	private static int tileCount = 24;

	public final void render(Graphics g) {
		int index = 0;
		
		while (index < tileCount) {
			g.drawImage(this.tileImage, index * 10, this.offsetY, 0);
			++index;
		}

	}

	/**
	 * levelNumber is 1-based and must lie in 1 to 21, the table's length. For example, level 3
	 * reads entry 2 and loads background2.png.
	 */
	public final void setStage(int levelNumber) {
		this.tileImage = null;
		this.tileImage = GraphicsUtil.loadImage(
				new StringBuffer().append("/back/background").append(this.tileIndexes[levelNumber - 1]).append(".png")
						.toString());
	}

	public final void reset() {
		this.tileImage = null;
	}
}
