package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.sinovoice.game.CarMidlet;

/** Playing the stages, through the running MIDlet and its keys. */
public class StageTest {
   private static GameContext ctx;

   /** A private field (the stage's lives, stepScore, showResult, gameOver, panelWidth; the reel's spin). */
   private static Object field(Object o, String name) {
      try {
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   private static int lives(StageScreen s) {
      return (Integer) field(s, "lives");
   }

   private static void waitPanel(String what, Panel p) {
      Emu.waitFor(what, 15000, () -> ctx.current == p && !ctx.inTransition);
   }

   /** Starts the MIDlet and answers the start-up prompt (否, sound off) up to the main menu. */
   private static void startToMenu() {
      Emu.start();
      ctx = CarMidlet.instance.context;
      waitPanel("start-up prompt", ctx.startScreen);
      Emu.key(-7);
      Emu.waitFor("main menu after its intro", 15000,
            () -> ctx.current == ctx.mainMenu && !ctx.inTransition && ctx.intro == null);
   }

   /** Start item, initials, the stage map (opened on `stage`, made the newest unlocked one), caption, stage. */
   private static StageScreen enterStage(int stage) {
      ctx.unlockedStage = stage;
      Emu.key(-5);
      waitPanel("initials", ctx.reelScreen);
      Emu.key(-5);
      waitPanel("stage map", ctx.stageSelect);
      Emu.key(-5);
      waitPanel("caption", ctx.drama);
      Emu.key(-5);
      waitPanel("stage", ctx.stage);
      StageScreen s = ctx.stage;
      Emu.waitFor("start animation", 5000, () -> !s.isStartAnimationPlaying());
      return s;
   }

   /** Pushes right (6) until the stage is finished (on the last stage a key at the end finishes it). */
   private static void driveToEnd(StageScreen s) {
      long end = System.currentTimeMillis() + 30000;
      while (!s.scoreMode) {
         assertTrue("reached the end in time", System.currentTimeMillis() < end);
         Emu.key(54);
      }
      assertEquals(s.endPathIndex - 1, s.pathIndex);
   }

   /** Puts the stage's first static obstacle (charId 2, a 16x16 box) dy px below the car's track point. */
   private static Actor obstacleAt(StageScreen s, int dy) {
      for (Actor a : GameWorld.instance.actors) {
         if (a != null && a.charId == 2) {
            a.x = s.pathPoints[s.pathIndex][0];
            a.y = s.pathPoints[s.pathIndex][1] + dy;
            return a;
         }
      }
      throw new AssertionError("no obstacle on this stage");
   }

   /** Red marks in the hit counter (top right): one 8x8 mark per hit. */
   private static int hitMarks() {
      int[] px = Emu.screen();
      int n = 0;
      for (int y = 4; y < 16; y++) {
         for (int x = 203; x < 233; x++) {
            int p = px[y * 240 + x];
            if ((p >> 16 & 255) > 200 && (p >> 8 & 255) < 50) {
               n++;
            }
         }
      }
      return n / 64;
   }

   @Test
   public void newGameLeadsThroughInitialsMapAndCaptionIntoTheFirstStage() {
      startToMenu();
      ctx.unlockedStage = 2;
      Emu.key(-5);
      waitPanel("initials", ctx.reelScreen);
      Emu.key(-2);
      Emu.waitFor("first letter B, reel still", 3000,
            () -> ctx.reelSymbols[0] == 54 && (Integer) field(ctx.reelScreen, "spin") == 0);
      Emu.key(-5);
      waitPanel("stage map", ctx.stageSelect);
      assertEquals("the map opens on the newest unlocked stage", 2, ctx.currentStage);
      Emu.keys(-4, -3, -5);                      // right stops at the last unlocked stage; left picks 1
      assertTrue("closing transition", ctx.inTransition);
      waitPanel("caption", ctx.drama);
      assertFalse(ctx.drama.interview);
      assertEquals(1, ctx.currentStage);
      Emu.key(-5);
      waitPanel("stage 1", ctx.stage);
      StageScreen s = ctx.stage;
      Emu.waitFor("stage 1 hint panel", 8000, () -> s.hintShown && s.hintPanel.visible);
      assertEquals(3, lives(s));
      Emu.key(-6);                               // the tutorial takes only 6 / right: no pause yet
      Emu.sleep(300);
      assertEquals(8, ctx.currentState);
      assertFalse(ctx.inTransition);
   }

   @Test
   public void playHitsTakeALifeGrazesDoNotAndKeysPushTheCar() {
      startToMenu();
      StageScreen s = enterStage(2);
      Actor obstacle = obstacleAt(s, 30);        // overlaps the car's underside by 2 px: a graze
      Emu.waitFor("graze reaction", 3000, () -> s.grazing);
      Emu.sleep(300);
      assertEquals(3, lives(s));
      assertEquals(0, hitMarks());
      obstacle.y -= 14;                          // onto the car
      Emu.waitFor("hit", 3000, () -> lives(s) == 2);
      obstacle.dead = true;
      Emu.waitFor("hit counter shows one hit", 3000, () -> hitMarks() == 1);
      assertEquals(s.startPathIndex, s.pathIndex);
      Emu.key(54);
      Emu.waitFor("car moves right", 3000, () -> s.pathIndex > s.startPathIndex + 4);
   }

   @Test
   public void pauseMenuContinuesWhereItWasRestartsTogglesSoundAndReturnsToTheMainMenu() {
      startToMenu();
      StageScreen s = enterStage(2);
      Actor obstacle = obstacleAt(s, 16);
      Emu.waitFor("hit", 3000, () -> lives(s) == 2);
      obstacle.dead = true;
      long end = System.currentTimeMillis() + 20000;
      while (s.pathIndex < s.startPathIndex + 30) {   // mid-track
         assertTrue("car moves in time", System.currentTimeMillis() < end);
         Emu.key(54);
      }
      Emu.key(-6);
      int at = s.pathIndex;
      waitPanel("pause menu", ctx.optionsMenu);
      boolean sound = ctx.sound.on;
      Emu.keys(-2, -2, -5, -1, -1);              // third item: sound, then back to 继续
      assertEquals(!sound, ctx.sound.on);
      Emu.key(-5);
      Emu.waitFor("stage back, still opening", 15000, () -> ctx.current == s);
      assertEquals("继续 keeps the car's place", at, s.pathIndex);
      assertEquals(2, lives(s));
      waitPanel("stage again", ctx.stage);
      Emu.key(-6);
      waitPanel("pause menu", ctx.optionsMenu);
      StageScreen.coins = 150;
      Emu.keys(-2, -5);                          // 重新开始 costs 100 coins and starts afresh
      waitPanel("stage afresh", ctx.stage);
      assertEquals(50, StageScreen.coins);
      assertEquals(3, lives(s));
      assertEquals(s.startPathIndex, s.pathIndex);
      Emu.waitFor("start animation", 5000, () -> !s.isStartAnimationPlaying());
      Emu.key(-6);
      waitPanel("pause menu", ctx.optionsMenu);
      Emu.keys(-1, -5);                          // wraps to the last item: back to the main menu
      assertTrue(MainMenuScreen.dialog.visible);
      assertEquals("确定返回主菜单？", String.join("", (String[]) field(MainMenuScreen.dialog, "lines")));
      Emu.key(-5);
      waitPanel("main menu", ctx.mainMenu);
      assertEquals(13, ctx.currentState);
   }

   @Test
   public void gameOverOffersRetryForCoinsOrTheMainMenu() {
      startToMenu();
      StageScreen s = enterStage(2);
      obstacleAt(s, 16);                          // stays on the car: one life per hit, three hits
      Emu.waitFor("second hit", 8000, () -> lives(s) == 1);
      Emu.waitFor("game over", 15000, () -> s.scoreMode && (Boolean) field(s, "gameOver"));
      Emu.waitFor("submit prompt first", 5000, () -> GameContext.showingScore);
      Emu.key(-7);                               // 否: no upload
      Emu.waitFor("menu panel settled", 5000, () -> (Integer) field(s, "panelWidth") == 192);
      Emu.keys(-2, -5);                          // 返回主菜单 asks first
      assertTrue(MainMenuScreen.dialog.visible);
      Emu.key(-7);                               // 否 keeps the game-over menu
      assertFalse(MainMenuScreen.dialog.visible);
      assertTrue(s.scoreMode);
      StageScreen.coins = 150;
      Emu.keys(-1, -5);                          // 重新开始 costs 100 coins
      waitPanel("stage again", ctx.stage);
      assertEquals(50, StageScreen.coins);
      assertEquals(3, lives(s));
      assertFalse(s.scoreMode);
   }

   @Test
   public void stageClearUnlocksAndSavesShowsResultInterviewBlinkNextStageAndTheEnding() {
      startToMenu();
      ctx.unlockedStage = 20;
      ctx.saveProgress();                        // saved progress before the clear: stage 20
      StageScreen s = enterStage(20);
      driveToEnd(s);
      assertEquals(21, ctx.unlockedStage);
      Emu.waitFor("result panel settled", 5000, () -> (Integer) field(s, "panelWidth") == 192);
      Emu.key(-5);                               // skips the row sweep
      assertTrue((Boolean) field(s, "showResult"));
      int bonus = lives(s) * (Integer) field(s, "stepScore");
      assertTrue(bonus > 0);
      Emu.key(-5);
      assertTrue("submit prompt first", GameContext.showingScore);
      Emu.key(-7);                               // 否: go on
      waitPanel("interview", ctx.drama);
      assertTrue(ctx.drama.interview);
      assertEquals(bonus, s.score);
      Emu.key(-5);
      waitPanel("unlock blink on the stage map", ctx.stageSelect);
      assertFalse(ctx.stageSelect.selectable);
      Emu.waitFor("next stage's caption", 15000, () -> ctx.currentState == 6 && !ctx.inTransition);
      assertEquals(21, ctx.currentStage);
      Emu.key(-5);
      waitPanel("last stage", ctx.stage);
      Emu.waitFor("start animation", 5000, () -> !s.isStartAnimationPlaying());
      driveToEnd(s);
      Emu.waitFor("result panel settled", 5000, () -> (Integer) field(s, "panelWidth") == 192);
      Emu.keys(-5, -5, -7);                      // skip sweep, prompt, 否
      waitPanel("ending", ctx.drama);
      assertTrue(ctx.drama.interview);
      Emu.key(-5);                               // only the right soft key leaves the ending
      assertEquals(17, ctx.currentState);
      Emu.key(-7);
      waitPanel("main menu", ctx.mainMenu);
      Emu.start();                               // a MIDlet restart keeps the unlocked stage
      assertEquals(21, CarMidlet.instance.context.unlockedStage);
   }
}
