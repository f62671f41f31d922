package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapLayer extends MapGrid {
    private Image overlayImage;

    public TileMapLayer(Image tileImage, Image overlayImage, short[][] tiles, int width, int height, GameContext context) {
        super(tileImage, tiles, 16, 16, context);
        this.overlayImage = overlayImage;
    }

    public final void paint(Graphics graphics) {
        // First visible column. Negative results are clamped to 0.
        int i = -GameWorld2.viewY / tileWidth;
        if (i < 0)
            i = 0;
        int j = -GameWorld2.viewX / tileHeight;
        if (j < 0)
            j = 0;
        // End column, exclusive, sized for 320 px plus one extra for a partial tile at each edge,
        // clamped to the map. For example, tileWidth 16 and scrollX -8 give 0 to 21.
        int k = i + 320 / tileWidth;
        if (GameWorld2.viewY % tileWidth != 0)
            k++;
        if (320 % tileWidth != 0)
            k++;
        if (k > super.cells.length)
            k = super.cells.length;
        int m = j + 240;
        if (GameWorld2.viewX % tileHeight != 0)
            m++;
        if (240 % tileHeight != 0)
            m++;
        if (m > super.cells[0].length)
            m = super.cells[0].length;
        for (int n = i; n < k; n++) {
            // Offset of column n in the flattened cellPositions arrays.
            int base = n * columns;
            for (int col = j; col < m; col++) {
                // Tile 0 is empty. Other values are 1-based, hence the -1 when indexing
                // sourceRects.
                if (super.cells[n][col] == 0)
                    continue;
                // For 16-high tiles, the value is first mapped through the current theme's
                // tileIndexes.
                if (tileHeight == 16) {
                    GraphicsUtil.drawRegion(graphics, this.overlayImage, cellPositions[0][base + col] + GameWorld2.viewX, cellPositions[1][base + col] + GameWorld2.viewY + 10, sourceRects[0][(GameWorld2.currentTheme()).tileIndexes[super.cells[n][col]] - 1], sourceRects[1][(GameWorld2.currentTheme()).tileIndexes[super.cells[n][col]] - 1], tileHeight, tileWidth, 0);
                    continue;
                }
                GraphicsUtil.drawRegion(graphics, this.overlayImage, cellPositions[0][base + col] + GameWorld2.viewX, cellPositions[1][base + col] + GameWorld2.viewY + 10, sourceRects[0][super.cells[n][col] - 1], sourceRects[1][super.cells[n][col] - 1], tileHeight, tileWidth, 0);
            }
        }
        // Resets the clip to the full 240x320 area for whatever paints next.
        graphics.setClip(0, 0, 240, 320);
    }
}
