package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The highlight that slides over a new row of the high-score table (GameContext.overlay, drawn by
 * RankScreen state 0). A few sparkles travel from the left edge of the row to the right; each
 * layout row is {x, y offset, drawn (1) or not (0)} of the sparkle with the same index.
 */
public final class ScoreOverlay {
   /** Row area the sparkles may be drawn in (RankScreen rows span x 45..195). */
   private static final int LEFT = 40;
   private static final int RIGHT = 200;
   private static final int SPEED = 8;

   /** Distance of each sparkle behind the leading one. */
   private static final int[] trail = { 0, 24, 48, 72 };

   public int[][] layout;
   public Sparkle[] sprites;
   public int scrollX;
   public int scrollY;

   public ScoreOverlay() {
      layout = new int[trail.length][3];
      sprites = new Sparkle[trail.length];
      for (int i = 0; i < trail.length; i++) {
         sprites[i] = new Sparkle(i);
      }
      scrollX = LEFT;
      scrollY = 0;
      move(scrollX, scrollY, false);
   }

   /**
    * Places the leading sparkle at x (the others trail behind it) with the vertical offset y.
    * A sparkle outside the row is not drawn; hidden marks all of them as not drawn.
    */
   public final void move(int x, int y, boolean hidden) {
      for (int i = 0; i < layout.length; i++) {
         layout[i][0] = x - trail[i];
         layout[i][1] = y;
         layout[i][2] = (!hidden && layout[i][0] >= LEFT && layout[i][0] <= RIGHT) ? 1 : 0;
      }
   }

   /** Advances the slide (until x 208, where RankScreen stops moving it) and the twinkle. */
   public final void update() {
      if (scrollX < 208) {
         scrollX = Math.min(208, scrollX + SPEED);
      }
      for (int i = 0; i < sprites.length; i++) {
         sprites[i].phase = (sprites[i].phase + 1) % 6;
      }
   }

   /** A small four-pointed star whose size follows its phase. */
   public static final class Sparkle {
      int phase;

      Sparkle(int phase) {
         this.phase = phase % 6;
      }

      public final void paint(Graphics g, int x, int y) {
         int r = phase < 3 ? 2 + phase : 7 - phase;
         g.setColor(0xFFFF80);
         g.drawLine(x - r - 1, y, x + r + 1, y);
         g.drawLine(x, y - r - 1, x, y + r + 1);
         g.setColor(0xFFFFFF);
         g.fillRect(x - 1, y - 1, 3, 3);
      }
   }
}
