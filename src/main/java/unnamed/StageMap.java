package unnamed;

/**
 * Icon positions {x, y} of the 21 stages on the 240x320 stage map, a path that winds down the
 * screen in rows of five, above the soft-key bar.
 */
public final class StageMap {
   public static int[][] positions = new int[21][2];

   static {
      for (int i = 0; i < positions.length; i++) {
         int row = i / 5;
         int col = i % 5;
         // Even rows run left to right and odd rows back, so neighbouring stages stay close.
         positions[i][0] = 16 + ((row & 1) == 0 ? col : 4 - col) * 44;
         positions[i][1] = 24 + row * 56 + ((col & 1) == 0 ? 0 : 14);
      }
   }
}
