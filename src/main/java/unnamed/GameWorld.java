package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's actors and their sprite tables, the falling drops and flying particles, and the hit
 * tests between them and the player's car.
 */
public final class GameWorld {
   public static GameWorld instance;
   public static GameContext context;
   public static StageScreen stage;

   // seven values per actor and stage row, from EffectData.actorTable
   public short[][] actorSpecs;
   public Actor[] actors = new Actor[0];
   // drops (x, y, fall speed, drawn), column 0 -1 = free slot
   public int[][] drops;
   // particles (x, y, offX, offY, dx, dy, tile, drawn), column 0 -1 = free slot
   public int[][] particles;
   public FrameAnimation particleAnim;
   public FrameAnimation[] dropAnims;

   // sprite sheets 0..16, by charId
   public Image[] images = new Image[17];
   public Image[] shadowImages = new Image[17];
   public short[][] sheetData = new short[17][];
   public short[][][] frameData = new short[17][][];
   public short[][][] sequenceData = new short[17][][];
   // [sheet][tile] left, top, right, bottom around the anchor
   public short[][][] frameBounds = new short[17][][];

   // the stage's path points and the player's index on them, the number of walked points
   public short[][] trackPoints;
   public int playerIndex;
   public int trackLength;
   // TrackMap.viewX / viewY at the last update or paint
   public int scrollX;
   public int scrollY;
   // the player's animation (StageScreen.player)
   public FrameAnimation hero;
   public Inventory inventory = new Inventory();
   // a contact shallower than this many px on either axis is a graze, not a crash
   public int collider = 3;

   /**
    * Items picked up on the stage. Every item also adds its amount to the coins.
    */
   public static final class Inventory {
      public int[] counts = new int[9];

      public void add(int item, int amount) {
         counts[item] += amount;
         StageScreen.coins += amount;
      }
   }

   public static GameWorld forContext(GameContext ctx) {
      if (instance == null) {
         instance = new GameWorld();
      }
      context = ctx;
      stage = ctx.stage;
      instance.sync();
      return instance;
   }

   private void sync() {
      trackPoints = stage.pathPoints;
      playerIndex = stage.pathIndex;
      trackLength = TrackMap.current().pathLength;
      scrollX = TrackMap.viewX;
      scrollY = TrackMap.viewY;
      hero = stage.player;
   }

   /**
    * One game tick: every live actor, then the drops (fall, freed below the map) and the particles
    * (fly, freed off screen).
    */
   public void update() {
      sync();
      int i;
      for (i = 0; actors != null && i < actors.length; i++) {
         if (actors[i] != null && !actors[i].dead) {
            actors[i].update();
         }
      }
      if (drops != null) {
         for (i = 0; i < drops.length; i++) {
            if (drops[i][0] != -1) {
               drops[i][3] = 1;
               if (drops[i][2] < 8) {
                  drops[i][2]++;
               }
               drops[i][1] += drops[i][2];
               dropAnims[i].advanceFrame();
               if (drops[i][1] > TrackMap.mapHeight) {
                  drops[i][0] = -1;
                  drops[i][3] = 0;
               }
            }
         }
      }
      if (particles != null) {
         for (i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            if (p[0] != -1) {
               p[2] += p[4];
               p[3] += p[5];
               p[7] = 1;
               int sx = p[0] + p[2] + scrollX;
               int sy = p[1] + p[3] + scrollY;
               if (sx < -16 || sx > 256 || sy < -16 || sy > 336) {
                  p[0] = -1;
                  p[7] = 0;
               }
            }
         }
      }
   }

   private static int currentTile(FrameAnimation anim) {
      int frame = anim.frameIndex < 0 ? 0 : anim.frameIndex;
      int tile = anim.sequences[anim.sequenceIndex][frame];
      return tile < 0 ? tile & 255 : tile;
   }

   /**
    * The back pass: the shadows of actors, drops and particles, then the hit tests of everything but
    * charId 11 (which tests itself while drawing) against the car box and the hook box.
    */
   public void paint(Graphics g) {
      sync();
      int i;
      for (i = 0; actors != null && i < actors.length; i++) {
         Actor a = actors[i];
         if (a == null || a.dead || a.charId == 11) {
            continue;
         }
         for (int k = 0; k < 4; k++) {
            if (a.anims[k] != null && a.hitFlags[k]) {
               a.anims[k].drawTile(g, actorX(a) + scrollX, actorY(a) + scrollY);
            }
         }
      }
      if (drops != null) {
         for (i = 0; i < drops.length; i++) {
            if (drops[i][3] == 1) {
               dropAnims[i].drawTile(g, drops[i][0] + scrollX, drops[i][1] + scrollY);
            }
         }
      }
      if (particles != null) {
         for (i = 0; i < particles.length; i++) {
            if (particles[i][7] == 1) {
               particleAnim.drawSequenceFrame(g, particles[i][0] + particles[i][2] + scrollX, particles[i][1] + particles[i][3] + scrollY, particles[i][6]);
            }
         }
      }
      hitTests();
   }

   private int actorX(Actor a) {
      return a.charId == 8 ? trackPoints[a.tileColumn][0] : a.x;
   }

   private int actorY(Actor a) {
      return a.charId == 8 ? trackPoints[a.tileColumn][1] : a.y;
   }

   private void hitTests() {
      int i;
      for (i = 0; actors != null && i < actors.length; i++) {
         Actor a = actors[i];
         if (a == null || a.dead || a.charId == 11) {
            continue;
         }
         for (int k = 0; k < 4; k++) {
            if (a.anims[k] == null || !a.hitFlags[k] || !canBeHit()) {
               continue;
            }
            short[] box = frameBounds[a.charId][currentTile(a.anims[k])];
            if (a.charId == 16) {
               // touching an item picks it up: its sequence 1 plays, then Actor.update collects it
               if (a.anims[0].sequenceIndex == 0 && hitPlayer(actorX(a), actorY(a), box) != 0) {
                  a.anims[0].startSequence(1, 1);
               }
               continue;
            }
            react(hitPlayer(actorX(a), actorY(a), box));
         }
      }
      if (drops != null) {
         for (i = 0; i < drops.length; i++) {
            if (drops[i][3] == 1 && canBeHit()) {
               react(hitPlayer(drops[i][0], drops[i][1], frameBounds[5][currentTile(dropAnims[i])]));
            }
         }
      }
      if (particles != null) {
         for (i = 0; i < particles.length; i++) {
            int[] p = particles[i];
            if (p[7] == 1 && canBeHit()) {
               react(hitPlayer(p[0] + p[2], p[1] + p[3], frameBounds[9][p[6]]));
            }
         }
      }
   }

   /**
    * Tests a box (left, top, right, bottom around x, y; map pixels) against the car box, then the
    * hook box, of the player's path point.
    */
   private int hitPlayer(int x, int y, short[] box) {
      int px = trackPoints[playerIndex][0];
      int py = trackPoints[playerIndex][1];
      int result = GraphicsUtil.collide(collider, x + box[0], y + box[1], x + box[2], y + box[3], px - 10, py + 11, px + 10, py + 24);
      if (result == 0) {
         result = GraphicsUtil.collide(collider, x + box[0], y + box[1], x + box[2], y + box[3], px - 4, py - 4, px + 3, py + 10);
      }
      return result;
   }

   private void react(int result) {
      if (result == -1) {
         onFatalHit();
         context.trigger(11);
      } else if (result != 0) {
         onHit(result);
      }
   }

   /**
    * Hits count only while the player is alive, out of the hit state, past the start animation
    * and with no hint open.
    */
   public boolean canBeHit() {
      return stage.isAliveAndNotCrashing() && !isFrozen();
   }

   public boolean isFrozen() {
      return stage.hintShown || stage.isStartAnimationPlaying();
   }

   /**
    * A crash takes a life.
    */
   public void onFatalHit() {
      stage.onHit();
   }

   /**
    * A graze (code 1..4, the obstacle's side) makes the player react, once per reaction.
    */
   public void onHit(int code) {
      if (!stage.grazing) {
         stage.onGraze(code);
      }
   }
}
