package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the jar's data files. Both formats are big-endian.
 * <p>
 * Sprite data (.dat): u16 block count; per block a u16 row count; per row a u16 length and that
 * many s16 values. Blocks of the /dat sheets: {cellBounds}, {rects}, tiles, sequences.
 * <p>
 * Maps: u16 columns, u16 rows, u16 layers, then per layer rows x columns u8 tile values (0 =
 * empty).
 */
public final class DataLoader {

   private static DataInputStream open(String path) {
      InputStream in = DataLoader.class.getResourceAsStream(path);
      if (in == null) {
         throw new RuntimeException("missing data file " + path);
      }
      return new DataInputStream(in);
   }

   public static short[][][] loadData(String path) {
      DataInputStream in = open(path);
      try {
         short[][][] blocks = new short[in.readUnsignedShort()][][];
         for (int b = 0; b < blocks.length; b++) {
            blocks[b] = new short[in.readUnsignedShort()][];
            for (int r = 0; r < blocks[b].length; r++) {
               blocks[b][r] = new short[in.readUnsignedShort()];
               for (int i = 0; i < blocks[b][r].length; i++) {
                  blocks[b][r][i] = in.readShort();
               }
            }
         }
         return blocks;
      } catch (IOException e) {
         throw new RuntimeException("bad data file " + path + ": " + e);
      } finally {
         close(in);
      }
   }

   /**
    * One layer of a map as [row][column].
    */
   public static short[][] loadLayer(String path, int layer) {
      DataInputStream in = open(path);
      try {
         int cols = in.readUnsignedShort();
         int rows = in.readUnsignedShort();
         int layers = in.readUnsignedShort();
         if (layer < 0 || layer >= layers) {
            throw new RuntimeException("map " + path + " has no layer " + layer);
         }
         int skip = layer * rows * cols;
         while (skip > 0) {
            int n = in.skipBytes(skip);
            if (n <= 0) {
               in.readByte();
               n = 1;
            }
            skip -= n;
         }
         short[][] cells = new short[rows][cols];
         for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
               cells[r][c] = (short) in.readUnsignedByte();
            }
         }
         return cells;
      } catch (IOException e) {
         throw new RuntimeException("bad map file " + path + ": " + e);
      } finally {
         close(in);
      }
   }

   private static void close(InputStream in) {
      try {
         in.close();
      } catch (IOException e) {
         // nothing is left to read
      }
   }
}
