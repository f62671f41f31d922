package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile map layer: cells[row][column] holds 0 for an empty cell or a tile value, which the current
 * theme maps to a 1-based tile of the sheet image. Building a grid sets TrackMap's map size.
 */
public class MapGrid {
   short[][] cells;
   int tileWidth;
   int tileHeight;
   int columns;
   // [0] x and [1] y of each cell, indexed row * columns + column
   int[][] cellPositions;
   // [0] x and [1] y of each 0-based sheet tile
   int[][] sourceRects;
   Image tileImage;
   GameContext context;

   public MapGrid(Image tileImage, short[][] tiles, int tileWidth, int tileHeight, GameContext context) {
      this.tileImage = tileImage;
      this.cells = tiles;
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      this.context = context;
      int rows = tiles.length;
      this.columns = tiles[0].length;
      this.cellPositions = new int[2][rows * columns];
      for (int r = 0; r < rows; r++) {
         for (int c = 0; c < columns; c++) {
            this.cellPositions[0][r * columns + c] = c * tileWidth;
            this.cellPositions[1][r * columns + c] = r * tileHeight;
         }
      }
      int perRow = tileImage.getWidth() / tileWidth;
      if (perRow < 1) {
         perRow = 1;
      }
      int count = perRow * (tileImage.getHeight() / tileHeight);
      if (count < 1) {
         count = 1;
      }
      this.sourceRects = new int[2][count];
      for (int k = 0; k < count; k++) {
         this.sourceRects[0][k] = k % perRow * tileWidth;
         this.sourceRects[1][k] = k / perRow * tileHeight;
      }
      TrackMap.mapWidth = columns * tileWidth;
      TrackMap.mapHeight = rows * tileHeight;
   }

   /**
    * Draws the visible cells from the sheet image at the camera position.
    */
   public void paint(Graphics g) {
      drawCells(g, this.tileImage, 0);
   }

   /**
    * The front pass: the rails themselves, drawn over the shadows of the back pass.
    */
   public void paintOverlay(Graphics g) {
      drawCells(g, this.tileImage, 0);
   }

   protected final void drawCells(Graphics g, Image image, int shiftY) {
      int firstRow = -TrackMap.viewY / tileHeight;
      int firstCol = -TrackMap.viewX / tileWidth;
      if (firstRow < 0) {
         firstRow = 0;
      }
      if (firstCol < 0) {
         firstCol = 0;
      }
      int endRow = Math.min(cells.length, firstRow + 320 / tileHeight + 2);
      int endCol = Math.min(columns, firstCol + 240 / tileWidth + 2);
      short[] indexes = TrackMap.currentTheme().tileIndexes;
      for (int r = firstRow; r < endRow; r++) {
         for (int c = firstCol; c < endCol; c++) {
            int v = cells[r][c];
            if (v == 0) {
               continue;
            }
            int k = indexes[v] - 1;
            GraphicsUtil.drawRegion(g, image, cellPositions[0][r * columns + c] + TrackMap.viewX, cellPositions[1][r * columns + c] + TrackMap.viewY + shiftY, sourceRects[0][k], sourceRects[1][k], tileWidth, tileHeight, 0);
         }
      }
      g.setClip(0, 0, 240, 320);
   }

   public void release() {
      this.tileImage = null;
      this.cellPositions = null;
      this.sourceRects = null;
   }
}
