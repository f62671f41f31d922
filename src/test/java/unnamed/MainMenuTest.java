/*
 * Key-driven JUnit tests for the game's start-up prompt, main menu, sound toggle, help and about
 * pages, more-games dialog and exit flow. Each test gets a fresh game from startPrompt, because
 * Emu.start ends any running MIDlet first. Before pressing the next key, a test waits on
 * GameContext fields until the screen is settled. It then checks private state read by reflection,
 * pixel rectangles of the 240-wide screen, or the page requests and quit that Emu records. The
 * sound choice outlives a restart, so tests wait on the private saved field before starting again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.sinovoice.game.CarMidlet;

/** Start-up prompt, main menu, sound, help, more games and exit, driven by keys. */
public class MainMenuTest {
   /**
    * Negative codes handed straight to Emu.key; the left and right soft keys answer every prompt
    * here (是 and 否, 确认 and 取消).
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

   /**
    * Always reads the most recently started CarMidlet, so after a restart it returns the new
    * context while a GameContext held from before stays with the ended game.
    */
   static GameContext ctx() {
      return CarMidlet.instance.context;
   }

   /** Starts the MIDlet and waits for the start-up prompt. */
   static GameContext startPrompt() {
      Emu.start();
      // Waiting for startScreen keeps the first key from landing before the prompt exists.
      Emu.waitFor("start-up prompt", 10000, () -> ctx().current == ctx().startScreen);
      return ctx();
   }

   /** Answers the start-up prompt and waits until the menu's intro is over. */
   static GameContext toMenu(int answer) {
      GameContext c = startPrompt();
      Emu.key(answer);
      waitMenu(c);
      return c;
   }

   static void waitMenu(GameContext c) {
      // The intro and transitions can swallow keys, so the menu counts as ready only when shown,
      // not transitioning, with no intro and its private introPhase false.
      Emu.waitFor("main menu", 10000, () -> c.current == c.mainMenu && !c.inTransition && c.intro == null
            && !(Boolean) field(c.mainMenu, "introPhase"));
   }

   static Object field(Object o, String name) {
      try {
         // getDeclaredField looks only at the object's own class, so a field declared in a
         // superclass ends in an AssertionError here.
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** The pixels of a screen rectangle, read until two reads agree (no frame half painted). */
   static int[] area(int x, int y, int w, int h) {
      int[] last = null;
      for (int n = 0; n < 50; n++) {
         int[] px = Emu.screen(), out = new int[w * h];
         for (int r = 0; r < h; r++) {
            // Rows are taken as 240 pixels wide, the emulator's screen width; row r of the
            // rectangle starts at (y + r) * 240 + x, so area(0, 20, 240, 245) copies screen rows
            // 20 to 264 whole.
            System.arraycopy(px, (y + r) * 240 + x, out, r * w, w);
         }
         // last is null on the first pass, so at least two reads are needed; after 50 reads about
         // 60 ms apart it gives up and returns the latest read instead of failing.
         if (Arrays.equals(out, last)) {
            return out;
         }
         last = out;
         Emu.sleep(60);
      }
      return last;
   }

   /** Presses the key that ends the game and waits for the quit. */
   static void quit(int key) {
      Emu.key(key);
      // destroyed is set only by the emulator's notifyDestroyed hook, so this passes only once the
      // game itself asks to end.
      Emu.waitFor("quit", 5000, () -> Emu.destroyed);
   }

   /** The sequence the menu plays on the selected item. */
   static int selectedSequence(GameContext c) {
      // The tests below expect sequence 5 on the sound item with sound on and 6 with it off.
      return ((FrameAnimation) field(c.mainMenu, "menuView")).sequenceIndex;
   }

   @AfterClass
   public static void end() {
      Emu.stop();
   }

   // ---- Start ----
   @Test
   public void startPromptLeadsToTheMenuWhoseIntroPlaysOnce() {
      GameContext c = startPrompt();
      // Snapshot of the whole prompt, compared after the answer to show the menu replaced it.
      int[] prompt = area(0, 0, 240, 320);
      Emu.key(RSOFT); // 否
      waitMenu(c);
      assertFalse("否 turns sound off", c.sound.on);
      assertEquals(13, c.currentState);
      assertFalse(Arrays.equals(prompt, area(0, 0, 240, 320)));
      // Back from help the menu comes without its intro.
      Emu.keys(UP, UP, FIRE);
      Emu.waitFor("help", 10000, () -> c.current == c.helpScreen && !c.inTransition);
      Emu.key(RSOFT);
      Emu.waitFor("menu again", 10000, () -> c.current == c.mainMenu && !c.inTransition);
      assertEquals(null, c.intro);
      assertFalse((Boolean) field(c.mainMenu, "introPhase"));
   }

   // ---- Menu and sound ----
   @Test
   public void cursorWrapsAndTheSoundItemTurnsSoundOffAndOnAndTheChoiceIsKept() {
      GameContext c = toMenu(LSOFT); // 是
      assertTrue(c.sound.on);
      // Up from the first item is exit; five down from exit pass the first item and reach sound.
      Emu.keys(UP, DOWN, DOWN, DOWN, DOWN, DOWN);
      assertEquals("sound item selected, icon on", 5, selectedSequence(c));
      Emu.key(FIRE);
      assertFalse(c.sound.on);
      assertEquals("icon shows sound off", 6, selectedSequence(c));
      Emu.key(FIRE);
      assertTrue(c.sound.on);
      assertEquals(5, selectedSequence(c));
      Emu.key(FIRE);
      // The third FIRE turns sound off again; the wait holds off the restart until saved is false,
      // so the new game reads off.
      Emu.waitFor("saved", 5000, () -> !c.sound.on && !(Boolean) field(c.sound, "saved"));
      assertFalse("kept after a restart", startPrompt().sound.on);
   }

   // ---- Help ----
   @Test
   public void helpItemOpensTheInstructionsWithTwoPagesThatScroll() {
      GameContext c = toMenu(RSOFT);
      // Five downs from the first item reach the sixth, help, the same item UP, UP reached by
      // wrapping in the first test.
      Emu.keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
      Emu.waitFor("help", 10000, () -> c.current == c.helpScreen && !c.inTransition);
      assertEquals(3, c.currentState);
      assertTrue("the instructions", field(c.helpScreen, "currentPage") == field(c.helpScreen, "helpPage"));
      // Rows 20 to 264 only, so the comparison covers the page body.
      int[] first = area(0, 20, 240, 245);
      Emu.key(RIGHT);
      int[] second = area(0, 20, 240, 245);
      assertFalse("right shows the other page", Arrays.equals(first, second));
      Emu.key(LEFT);
      assertTrue("left switches back", Arrays.equals(first, area(0, 20, 240, 245)));
      Emu.key(DOWN);
      assertFalse("down scrolls", Arrays.equals(first, area(0, 20, 240, 245)));
      Emu.key(UP);
      assertTrue("up scrolls back", Arrays.equals(first, area(0, 20, 240, 245)));
      Emu.key(RSOFT);
      Emu.waitFor("menu", 10000, () -> c.current == c.mainMenu && !c.inTransition);
      assertEquals(13, c.currentState);
   }

   @Test
   public void aboutPageOpensFromThePauseMenuOnItsOwnPage() {
      GameContext c = toMenu(RSOFT);
      c.unlockedStage = 2; // past stage 1's tutorial, which takes only 6 and right
      Emu.keys(FIRE);
      // Each intermediate screen must settle before its FIRE, or the key would be lost in the
      // transition.
      for (Panel p : new Panel[] { c.reelScreen, c.stageSelect, c.drama }) {
         Emu.waitFor("next screen", 15000, () -> c.current == p && !c.inTransition);
         Emu.key(FIRE);
      }
      // LSOFT opens the pause menu only after the stage's start animation has ended.
      Emu.waitFor("stage", 15000, () -> c.current == c.stage && !c.inTransition && !c.stage.isStartAnimationPlaying());
      Emu.key(LSOFT);
      Emu.waitFor("pause menu", 15000, () -> c.current == c.optionsMenu && !c.inTransition);
      Emu.keys(DOWN, DOWN, DOWN, DOWN, FIRE); // 关于
      Emu.waitFor("about", 10000, () -> c.current == c.helpScreen && !c.inTransition);
      assertEquals(4, c.currentState);
      assertTrue("the about text", field(c.helpScreen, "currentPage") == field(c.helpScreen, "aboutPage"));
      int[] about = area(0, 20, 240, 245);
      Emu.key(RIGHT);
      // The about text has one page, so RIGHT must leave the pixels unchanged.
      assertTrue("no second page here", Arrays.equals(about, area(0, 20, 240, 245)));
      Emu.key(RSOFT);
      Emu.waitFor("back to the pause menu", 10000, () -> c.current == c.optionsMenu && !c.inTransition);
   }

   // ---- More games ----
   @Test
   public void moreGamesAsksThenNoClosesAndYesOpensTheGamesPageAndLeaves() {
      GameContext c = toMenu(RSOFT);
      Emu.keys(DOWN, DOWN, DOWN, FIRE);
      DialogView d = TitleMenuScreen.getDialog(c.mainMenu);
      assertTrue(d.visible);
      assertEquals("进入“更多游戏”会退出游戏，是否退出？", String.join("", (String[]) field(d, "lines")));
      Emu.key(DOWN);
      assertTrue("the dialog takes every key", d.visible);
      Emu.key(RSOFT); // 否
      assertFalse(d.visible);
      // 否 must close the dialog without any page request.
      assertTrue(Emu.urls.isEmpty());
      Emu.key(FIRE);
      assertTrue("the cursor stayed on more games", d.visible);
      assertFalse(Emu.destroyed);
      quit(LSOFT); // 是
      // Emu.start clears urls, so this list holds only the request made by 是.
      assertEquals(List.of("http://games.example/gamecms/go/jpgd"), Emu.urls);
   }

   // ---- Exit ----
   @Test
   public void exitItemAsksThenCancelReturnsAndConfirmShowsTheLogoPage() {
      GameContext c = toMenu(RSOFT);
      Emu.keys(UP, FIRE);
      Emu.waitFor("exit prompt", 5000, () -> c.current instanceof ExitPromptScreen);
      Emu.key(RSOFT); // 取消
      Emu.waitFor("menu", 10000, () -> c.current == c.mainMenu && !c.inTransition);
      Emu.key(FIRE);
      Emu.waitFor("exit prompt again", 5000, () -> c.current instanceof ExitPromptScreen);
      int[] prompt = area(0, 0, 240, 320);
      Emu.key(LSOFT); // 确认
      // Read straight after the key, a non-zero mState shows the screen has left its state 0.
      assertNotEquals(0, ((Byte) field(c.current, "mState")).intValue());
      assertFalse("logo page shown", Arrays.equals(prompt, area(0, 0, 240, 320)));
      quit(LSOFT);
      assertEquals(List.of("http://portal.gamechannel.example/gamecms/go/jpgd"), Emu.urls);
   }

   // ---- the rules underneath ----
   @Test
   public void logoPageRightKeyQuitsWithoutAPage() {
      GameContext c = toMenu(RSOFT);
      Emu.keys(UP, FIRE);
      Emu.waitFor("exit prompt", 5000, () -> c.current instanceof ExitPromptScreen);
      Emu.key(LSOFT); // 确认: the logo page
      quit(RSOFT); // 退出
      // 退出 on the logo page quits through notifyDestroyed with no platformRequest, leaving urls
      // empty.
      assertTrue(Emu.urls.isEmpty());
   }

   @Test
   public void promptAnswerReplacesTheSavedSoundChoiceAndIsKept() {
      GameContext c = startPrompt();
      Emu.key(RSOFT); // 否
      // The restart below must read 否, so it waits for saved to settle first.
      Emu.waitFor("否 saved", 5000, () -> !(Boolean) field(c.sound, "saved"));
      // d is the new game's context; c still refers to the ended one.
      GameContext d = startPrompt();
      assertFalse("否 is read back on start", d.sound.on);
      Emu.key(LSOFT); // 是
      Emu.waitFor("是 saved", 5000, () -> d.sound.on && (Boolean) field(d.sound, "saved"));
      assertTrue("是 is read back on the next start", startPrompt().sound.on);
   }
}
