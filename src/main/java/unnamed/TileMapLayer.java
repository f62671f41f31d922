/*
 * Map layer that draws a shadow image, 10 px lower, for each non-empty visible cell of the grid it
 * inherits from MapGrid. The visible range comes from TrackMap's static view offsets, which are
 * added to each cell's precomputed position to get its screen position. A cell value of 0 means
 * empty, and other values are 1-based indexes into sourceRects. When tileHeight is 16 they are
 * first remapped through the current theme's tileIndexes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapLayer extends MapGrid {
    private Image shadowImage;

    public TileMapLayer(Image tileImage, Image shadowImage, short[][] tiles, int width, int height, GameContext context) {
        // Tiles are always 16 by 16 here.
        super(tileImage, tiles, 16, 16, context);
        this.shadowImage = shadowImage;
    }

    public final void paint(Graphics graphics) {
        // First visible row and column. Negative results are clamped to 0.
        int firstRow = -TrackMap.viewY / tileWidth;
        if (firstRow < 0)
            firstRow = 0;
        int firstColumn = -TrackMap.viewX / tileHeight;
        if (firstColumn < 0)
            firstColumn = 0;
        // End row, exclusive, sized for 320 px plus one extra for a partial tile at each edge,
        // clamped to the map. For example, tileWidth 16 and viewY -8 give 0 to 21.
        int endRow = firstRow + 320 / tileWidth;
        if (TrackMap.viewY % tileWidth != 0)
            endRow++;
        if (320 % tileWidth != 0)
            endRow++;
        if (endRow > super.cells.length)
            endRow = super.cells.length;
        int endColumn = firstColumn + 240;
        if (TrackMap.viewX % tileHeight != 0)
            endColumn++;
        if (240 % tileHeight != 0)
            endColumn++;
        if (endColumn > super.cells[0].length)
            endColumn = super.cells[0].length;
        for (int row = firstRow; row < endRow; row++) {
            // Offset of the row in the flattened cellPositions arrays.
            int base = row * columns;
            for (int col = firstColumn; col < endColumn; col++) {
                // Zero marks an empty cell, which is skipped.
                if (super.cells[row][col] == 0)
                    continue;
                // For cell value v, the source rectangle index is tileIndexes[v] − 1 with 16 px
                // tiles, and v − 1 otherwise. For example, v = 3 in the second case uses
                // sourceRects entry 2.
                if (tileHeight == 16) {
                    GraphicsUtil.drawRegion(graphics, this.shadowImage, cellPositions[0][base + col] + TrackMap.viewX, cellPositions[1][base + col] + TrackMap.viewY + 10, sourceRects[0][(TrackMap.currentTheme()).tileIndexes[super.cells[row][col]] - 1], sourceRects[1][(TrackMap.currentTheme()).tileIndexes[super.cells[row][col]] - 1], tileHeight, tileWidth, 0);
                    continue;
                }
                GraphicsUtil.drawRegion(graphics, this.shadowImage, cellPositions[0][base + col] + TrackMap.viewX, cellPositions[1][base + col] + TrackMap.viewY + 10, sourceRects[0][super.cells[row][col] - 1], sourceRects[1][super.cells[row][col] - 1], tileHeight, tileWidth, 0);
            }
        }
        // Resets the clip to the full 240 by 320 area after the drawing above, so later painting
        // is not limited by any clip left behind.
        graphics.setClip(0, 0, 240, 320);
    }
}
