package unnamed;

/**
 * The stage map: the two track layers, the camera and the walk that turns the track tiles into
 * the list of path points (StageScreen.init drives the walk through findNextCell).
 */
public final class TrackMap {
   private static TrackMap instance;
   private static Theme[] themes;

   // map size in pixels, set when a layer is built
   public static int mapWidth;
   public static int mapHeight;
   // camera: added to map coordinates to get screen coordinates (0 or negative)
   public static int viewX;
   public static int viewY;

   public TileMapLayer background;
   public TileMapLayer foreground;
   public GameContext context;

   // path points (x, y, slope) in map pixels; StageScreen.pathPoints is the same array
   public short[][] pathCells;
   // [row][column] the path index of the first point walked in that cell
   public short[][] cellIndex;
   // [tile value] the points (dx, dy, slope) of a track tile in stored order, null for no track
   public short[][][] neighborSteps;

   public int pathLength;
   public int cellX;
   public int cellY;
   public int prevCellX;
   public int prevCellY;
   public int stepFound;
   public int bestCost;
   public int nextX;
   public int nextY;
   public int nextDirection;
   public int stepCount;
   public boolean searchForward;

   // walk state: cells already walked per layer (0 background, 1 foreground)
   private boolean[][][] visited;
   private int walkedX;
   private int walkedY;
   private boolean currentFore;
   private boolean candidateFore;

   /**
    * A stage theme: the 1-based rail sheet tile drawn for each tile value.
    */
   public static final class Theme {
      public short[] tileIndexes;
   }

   private TrackMap() {
      // Track tiles: 1 level along the top edge of the cell, 2 down to the right (45 degrees), 3 up
      // to the right. A positive slope speeds travel in stored order (downhill).
      neighborSteps = new short[4][][];
      neighborSteps[1] = new short[16][];
      neighborSteps[2] = new short[16][];
      neighborSteps[3] = new short[16][];
      for (int i = 0; i < 16; i++) {
         neighborSteps[1][i] = new short[]{(short) i, 0, 0};
         neighborSteps[2][i] = new short[]{(short) i, (short) i, 2};
         neighborSteps[3][i] = new short[]{(short) i, (short) (15 - i), -2};
      }
   }

   public static TrackMap current() {
      if (instance == null) {
         instance = new TrackMap();
      }
      return instance;
   }

   /**
    * The theme of the current stage's world (DramaTables.captionIds).
    */
   public static Theme currentTheme() {
      if (themes == null) {
         themes = new Theme[EffectData.themeTiles.length];
         for (int i = 0; i < themes.length; i++) {
            themes[i] = new Theme();
            themes[i].tileIndexes = EffectData.themeTiles[i];
         }
      }
      TrackMap world = current();
      int stage = world.context == null ? 1 : world.context.currentStage;
      return themes[DramaTables.captionIds[stage - 1] % themes.length];
   }

   /**
    * Looks at the 8 neighbours of (cellX, cellY), current layer first, for a track cell not yet
    * walked whose first point (forward) or last point (not forward) lies within 2 px of the last
    * path point on each axis. The nearest one beats the best so far (stepFound, bestCost, nextX/Y,
    * nextDirection 1 = stored order, stepCount).
    */
   public void findNextCell(boolean forward) {
      if (prevCellX == -1 && stepFound == -1 && bestCost == 1000000) {
         // a new walk from the start cell, which lies on the background layer
         visited = new boolean[2][background.cells.length][background.cells[0].length];
         visited[0][cellY][cellX] = true;
         walkedX = cellX;
         walkedY = cellY;
         currentFore = false;
      }
      if (cellX != walkedX || cellY != walkedY) {
         // the walk moved into the cell found last time
         visited[candidateFore ? 1 : 0][cellY][cellX] = true;
         currentFore = candidateFore;
         walkedX = cellX;
         walkedY = cellY;
      }
      short[] end = pathCells[pathLength - 1];
      for (int pass = 0; pass < 2; pass++) {
         boolean fore = pass == 0 ? currentFore : !currentFore;
         MapGrid layer = fore ? foreground : background;
         if (layer == null) {
            continue;
         }
         short[][] cells = layer.cells;
         for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
               int nx = cellX + dx;
               int ny = cellY + dy;
               if (dx == 0 && dy == 0 || ny < 0 || ny >= cells.length || nx < 0 || nx >= cells[0].length) {
                  continue;
               }
               if (nx == prevCellX && ny == prevCellY || visited[fore ? 1 : 0][ny][nx]) {
                  continue;
               }
               int tile = cells[ny][nx];
               if (tile >= neighborSteps.length || neighborSteps[tile] == null) {
                  continue;
               }
               short[][] steps = neighborSteps[tile];
               short[] entry = forward ? steps[0] : steps[steps.length - 1];
               int ax = Math.abs((nx << 4) + entry[0] - end[0]);
               int ay = Math.abs((ny << 4) + entry[1] - end[1]);
               if (ax > 2 || ay > 2) {
                  continue;
               }
               int cost = ax * ax + ay * ay;
               if (cost < bestCost) {
                  bestCost = cost;
                  stepFound = tile;
                  stepCount = steps.length;
                  nextX = nx;
                  nextY = ny;
                  nextDirection = forward ? 1 : 0;
                  candidateFore = fore;
               }
            }
         }
      }
   }
}
