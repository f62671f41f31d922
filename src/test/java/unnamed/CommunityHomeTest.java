package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sinovoice.game.CarMidlet;
import org.junit.After;
import org.junit.Test;

/** Entering the community from the main menu (login), its home screen, the second entry and leaving. */
public class CommunityHomeTest {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
   stubs.StubServer server;

   @After
   public void end() {
      Emu.stop();
      if (server != null) server.stop();
   }

   static GameContext ctx() { return CarMidlet.instance.context; }

   static MenuScreen shown() { return Game.screen == null ? null : ((SettingsScreen) Game.screen).current; }

   static boolean inCommunity() { return Emu.current() instanceof GameCanvas && !GameCanvas.stopped; }

   static String texts(DialogContent c) {
      StringBuilder b = new StringBuilder();
      for (Object e : c.entries) b.append(((Item) e).label).append('|');
      return b.toString();
   }

   /**
    * Presses keys on the community's canvas (its MIDP key callbacks, not the emulator's event queue),
    * each held until its frame loop has read it: GameCanvas forgets a press released before its frame.
    */
   static void press(int... codes) {
      for (int c : codes) {
         int f = GameCanvas.frameCount;
         AppLauncher.canvas.keyPressed(c);
         Emu.waitFor("a frame", 3000, () -> GameCanvas.frameCount >= f + 2 || GameCanvas.stopped);
         AppLauncher.canvas.keyReleased(c);
      }
   }

   /** The phone's start: fresh statics (the emulator's JVM keeps them), the server at port, the main menu. */
   static void toMenu(int port) throws Exception {
      GameContext.connected = GameContext.showingMessage = GameContext.showingInteractPrompt = GameContext.loggingIn = false;
      GameContext.timedOut = false;
      GameContext.loginText.setLength(0);
      GameContext.loginTicks = 0;
      java.lang.reflect.Field page = PagedMenuScreen.class.getDeclaredField("pageIndex");
      page.setAccessible(true);
      page.setInt(null, 1);
      Emu.useServer(port);
      Emu.start();
      Emu.waitFor("start-up prompt", 10000, () -> ctx().currentState == 0);
      Emu.key(RSOFT);
      GameContext c = ctx();
      Emu.waitFor("main menu", 20000, () -> c.current == c.mainMenu && !c.inTransition && c.intro == null);
      Emu.sleep(200);
   }

   /** Chooses main-menu item 1 or 2 (the two network items) and answers 是 to the network prompt. */
   static void chooseAndLogIn(int item) {
      for (int i = 0; i < item; i++) Emu.key(DOWN);
      Emu.key(FIRE);
      Emu.waitFor("network prompt", 5000, () -> GameContext.showingInteractPrompt);
      Emu.key(LSOFT);
   }

   PagedMenuScreen home() throws Exception {
      server = stubs.StubServer.start(0);
      toMenu(server.port());
      GameCanvas before = AppLauncher.canvas;
      chooseAndLogIn(1);
      Emu.waitFor("login over", 10000, () -> !GameContext.loggingIn);
      Emu.sleep(300);
      if (AppLauncher.canvas == before && AppLauncher.isConnected()) {
         Emu.key(FIRE); // a loaded machine's login may pass the 1.5 s time-out: choose the item again
      }
      Emu.waitFor("community home", 10000, () -> inCommunity() && shown() instanceof PagedMenuScreen);
      Emu.waitFor("news", 10000, () -> !Game.loading);
      return (PagedMenuScreen) shown();
   }

   @Test
   public void logInAsksFirstThenEntersTheCommunity() throws Exception {
      server = stubs.StubServer.start(0);
      server.delay = 300; // the login takes a while (under the 1.5 s time-out), so its screen can be seen
      toMenu(server.port());
      Emu.keys(DOWN, FIRE);
      Emu.waitFor("network prompt", 5000, () -> GameContext.showingInteractPrompt);
      Emu.key(RSOFT); // 否
      assertFalse(GameContext.showingInteractPrompt);
      assertSame(ctx(), Emu.current());
      Emu.key(FIRE);
      Emu.waitFor("network prompt again", 5000, () -> GameContext.showingInteractPrompt);
      Emu.key(LSOFT); // 是
      Emu.waitFor("登录中 with dots", 5000, () -> GameContext.loggingIn && GameContext.loginText.toString().startsWith("登录中."));
      assertFalse(inCommunity());
      Emu.waitFor("community entered", 10000, () -> inCommunity() && shown() instanceof PagedMenuScreen);
      assertFalse(GameContext.loggingIn || GameContext.showingInteractPrompt);
      assertTrue(Game.currentUser.userName.startsWith("玩家")); // the user the server made for this phone
   }

   @Test
   public void homeShowsProfileGridAndPagedNews() throws Exception {
      PagedMenuScreen h = home();
      assertTrue(texts(h.titleBar.text).startsWith(Game.currentUser.userName + "|(修改)"));
      String grid = "";
      for (Object b : h.menuList.items) grid += ((Item) b).label + (((Item) b).enabled ? "+ " : "- ");
      assertEquals("排行+ 成就+ 挑战+ 评论+ 好友+ 消息+ ", grid);
      assertEquals(11, h.menuScroll.items.size()); // 10 news rows and the pager
      assertTrue(texts(((IconTextRow) h.menuScroll.items.elementAt(0)).text).contains("漂移高手: 漂移才是王道。"));
      PagerRow pager = (PagerRow) h.menuScroll.items.lastElement();
      assertEquals("第1/2页|上一页|下一页|", texts(pager.content));
      press(UP); // from the grid's top row to the tab bar
      assertTrue(frame.tabBar.focused && !h.menuList.focused);
      press(DOWN, DOWN, DOWN); // tab bar -> grid -> bottom row -> news
      for (int i = 0; i < 10; i++) press(DOWN);
      press(RIGHT, FIRE); // 下一页
      Emu.waitFor("page 2", 10000, () -> !Game.loading && Game.currentPage == 2);
      PagerRow pager2 = (PagerRow) h.menuScroll.items.lastElement();
      assertEquals(3, h.menuScroll.items.size());
      assertTrue(texts(pager2.content).startsWith("第2/2页|"));
   }

   @Test
   public void secondItemEntersAtTheGamesRanking() throws Exception {
      server = stubs.StubServer.start(0);
      toMenu(server.port());
      chooseAndLogIn(2);
      Emu.waitFor("ranking", 10000, () -> inCommunity() && shown() instanceof RankingScreen);
   }

   @Test
   public void leftSoftKeyGivesTheDisplayBackToTheRunningMenu() throws Exception {
      home();
      press(LSOFT);
      Emu.waitFor("game shown", 5000, () -> Emu.current() == ctx());
      assertTrue(GameCanvas.stopped);
      int tick = ctx().tick;
      Emu.waitFor("game loop running", 5000, () -> ctx().tick > tick + 5);
      assertSame(ctx().mainMenu, ctx().current);
      SettingsScreen before = (SettingsScreen) Game.screen;
      Emu.key(FIRE); // still logged in: the same item enters again without the prompt
      Emu.waitFor("community again", 5000, () -> inCommunity() && Game.screen != before);
      assertFalse(GameContext.showingInteractPrompt);
   }

   // ---- the rules underneath ----

   @Test
   public void loginEndsWithoutEnteringWhenTheServerIsDownOrTooSlow() throws Exception {
      toMenu(1); // nothing listens on port 1
      chooseAndLogIn(1);
      Emu.waitFor("login over", 10000, () -> !GameContext.loggingIn && GameContext.showingMessage);
      assertEquals("连接网络失败，请重试！", GameContext.message.toString());
      assertSame(ctx(), Emu.current());
      Emu.key(RSOFT); // 返回
      assertFalse(GameContext.showingMessage);
      Emu.key(FIRE); // not connected: the prompt comes again
      Emu.waitFor("network prompt again", 5000, () -> GameContext.showingInteractPrompt);

      server = stubs.StubServer.start(0);
      server.delay = 1800; // answers after NetCheckTask's 1.5 s: the time-out
      toMenu(server.port());
      chooseAndLogIn(1);
      Emu.waitFor("login over", 10000, () -> !GameContext.loggingIn && !GameContext.showingInteractPrompt);
      Emu.sleep(500);
      assertSame(ctx(), Emu.current());
   }

   @Test
   public void gridMovesWithinItsColumns() throws Exception {
      PagedMenuScreen h = home();
      press(DOWN); // 评论
      press(LEFT); // left column: stays
      assertEquals(3, h.menuList.selectedIndex);
      press(DOWN); // bottom row: into the news
      assertTrue(h.menuScroll.focused && !h.menuList.focused);
      press(UP); // first news row: back to the grid
      assertTrue(h.menuList.focused && !h.menuScroll.focused);
      press(RIGHT, FIRE); // 好友
      Emu.waitFor("friends", 5000, () -> shown() instanceof FriendsPage);
   }

   /** 评论 opens the post editor (我说:); 发送 returns home, where the post heads 玩家动态. */
   @Test
   public void postFromTheGridHeadsTheNews() throws Exception {
      home();
      press(DOWN, FIRE); // 评论
      Emu.waitFor("post editor", 5000, () -> shown() instanceof MessageComposeScreen);
      assertEquals("我说:", ((Item) shown().items.elementAt(0)).label);
      press(FIRE);
      FriendsTest.type("今天跑得真快");
      press(DOWN, FIRE); // 发送
      Emu.waitFor("home again", 10000, () -> shown() instanceof PagedMenuScreen);
      IconTextRow top = (IconTextRow) ((PagedMenuScreen) shown()).menuScroll.items.elementAt(0);
      assertEquals(Game.currentUser.userName + ": 今天跑得真快|", texts(top.text));
   }

   /** Moves from the grid's first button down to the pager and presses 上一页 (0) or 下一页 (1). */
   static void pressPager(PagedMenuScreen h, int which) {
      if (h.menuList.focused) press(DOWN);
      press(DOWN);
      while (h.menuScroll.selectedIndex < h.menuScroll.items.size() - 1) press(DOWN);
      if (which == 1) press(RIGHT);
      press(FIRE);
   }

   @Test
   public void pagerStaysOnPageOneGoesOnAndShowsTheEmptyNoticeWhenALoadFails() throws Exception {
      PagedMenuScreen h = home();
      ItemTable before = h.menuScroll;
      pressPager(h, 0); // 上一页 on page 1
      Emu.waitFor("reloaded", 10000, () -> !Game.loading && h.menuScroll != before);
      assertTrue(texts(((PagerRow) h.menuScroll.items.lastElement()).content).startsWith("第1/2页|"));
      press(UP);
      pressPager(h, 1); // 下一页
      Emu.waitFor("page 2", 10000, () -> !Game.loading && Game.currentPage == 2);
      server.stop(); // a page that fails to load: the empty notice, and the paging starts again at 1
      ItemTable page2 = h.menuScroll;
      pressPager(h, 0);
      Emu.waitFor("reloaded", 10000, () -> !Game.loading && h.menuScroll != page2);
      assertEquals("暂无内容", ((Item) h.menuScroll.items.elementAt(0)).label);
      assertEquals(1, h.menuScroll.items.size());
      assertEquals(1, Game.currentPage);
   }

   @Test
   public void leftSoftKeyLeavesWhileAPageIsLoading() throws Exception {
      PagedMenuScreen h = home();
      server.delay = 2000;
      pressPager(h, 1);
      Emu.waitFor("loading", 5000, () -> Game.loading);
      press(LSOFT);
      Emu.waitFor("game shown", 1500, () -> Emu.current() == ctx());
      Emu.waitFor("loader done", 10000, () -> Game.currentPage == 2);
      Emu.sleep(300);
      assertSame(ctx(), Emu.current());
      assertTrue(GameCanvas.stopped);
   }
}
