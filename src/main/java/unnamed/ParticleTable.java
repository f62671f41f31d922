package unnamed;

/**
 * The particles a charId 9 actor throws out: per row dx and dy per tick, and the sheet 9 tile drawn.
 */
public final class ParticleTable {
   public static final short[][] presets = {
         {3, 0, 2}, {-3, 0, 2}, {0, 3, 2}, {0, -3, 2},
         {2, 2, 2}, {-2, 2, 2}, {2, -2, 2}, {-2, -2, 2}
   };
}
