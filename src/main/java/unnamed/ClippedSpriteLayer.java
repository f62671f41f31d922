/*
 * Draws one tile of a frame animation by walking that tile's draw commands, looking up each
 * command's cell rectangle in cellBounds and copying that region of shadowImage with the command's
 * transform. Tile indices, cell indices and bound values that come out negative are read as
 * unsigned bytes, so the short tables can hold entries up to 255.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws tiles like FrameAnimation, but from shadowImage and shifted 10 pixels down.
 */
public final class ClippedSpriteLayer extends FrameAnimation {
   private Image shadowImage;

   public ClippedSpriteLayer(GameContext context, Image sheet, Image shadowImage, short[] cellBounds, short[][] tileCommands, short[][] sequences) {
      super(context, sheet, cellBounds, tileCommands, sequences);
      this.shadowImage = shadowImage;
   }

   public final void drawSequenceFrame(Graphics g, int x, int y, int tile) {
      // A negative tile index is read as an unsigned byte, so -1 becomes 255.
      if(tile < 0) {
         tile &= 255;
      }

      // each command is four shorts: cell index, transform, x offset, y offset
      int commandCount = this.tileCommands[tile].length >> 2;

      for(int command = 0; command < commandCount; ++command) {
         int pos = command << 2;
         short cell = this.tileCommands[tile][pos++];
         // cellBounds keeps four shorts per cell (x, y, width, height), so the cell index is
         // scaled by four; cell -56 becomes 200 and its bounds start at offset 800.
         int bounds = (cell < 0 ? cell & 255 : cell) << 2;
         short transform = this.tileCommands[tile][pos++];
         short offsetX = this.tileCommands[tile][pos++];
         short offsetY = this.tileCommands[tile][pos];
         int sourceX;
         if((sourceX = this.cellBounds[bounds++]) < 0) {
            sourceX &= 255;
         }

         int sourceY;
         if((sourceY = this.cellBounds[bounds++]) < 0) {
            sourceY &= 255;
         }

         int cellWidth;
         if((cellWidth = this.cellBounds[bounds++]) < 0) {
            cellWidth &= 255;
         }

         int cellHeight;
         if((cellHeight = this.cellBounds[bounds]) < 0) {
            cellHeight &= 255;
         }

         GraphicsUtil.drawRegion(g, this.shadowImage, offsetX + x, offsetY + y + 10, sourceX, sourceY, cellWidth, cellHeight, transform);
         // Every cell draw is followed by a reset to the full 240x320 clip, so each later draw on
         // g starts from the whole screen.
         g.setClip(0, 0, 240, 320);
      }

   }

   public final void release() {
      super.release();
      this.shadowImage = null;
   }

   /**
    * The copy is built as this subclass, so it keeps drawing from the shadow image.
    */
   public final FrameAnimation copy() {
      return new ClippedSpriteLayer(this.owner, this.sheet, this.shadowImage, this.cellBounds, this.tileCommands, this.sequences);
   }
}
