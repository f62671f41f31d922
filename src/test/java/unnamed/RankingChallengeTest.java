package unnamed;

import static org.junit.Assert.*;

import com.sinovoice.game.CarMidlet;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The community's ranking and challenges: ranking, challenge setup, challenge history. */
public class RankingChallengeTest {
   stubs.StubServer s;

   static SettingsScreen d() { return (SettingsScreen) Game.screen; }

   static void idle() { Emu.waitFor("loading to end", 10000, () -> !Game.loading); Emu.sleep(100); }

   /** The texts of a row (IconTextRow, DialogItem) or the label of any other item, "|" after each. */
   static String text(Object o) {
      DialogContent c = o instanceof IconTextRow ? ((IconTextRow) o).text : o instanceof DialogItem ? ((DialogItem) o).content : null;
      if (c == null) return ((Item) o).label;
      StringBuilder b = new StringBuilder();
      for (int j = 0; j < c.entries.size(); j++) b.append(((Item) c.entries.elementAt(j)).label).append('|');
      return b.toString();
   }

   /**
    * Presses a key on the community canvas and holds it until a frame has taken and handled it (a tap
    * shorter than a frame is lost on a busy machine, as on a phone).
    */
   static void tap(int... keys) {
      for (int key : keys) {
         java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
         Emu.display().keyPressed(key);
         javax.microedition.lcdui.Display.getDisplay(CarMidlet.instance).callSerially(delivered::countDown); // after the key
         Emu.waitFor("the key to arrive", 5000, () -> delivered.getCount() == 0);
         int f = GameCanvas.frameCount;
         Emu.waitFor("a frame to handle the key", 5000, () -> GameCanvas.frameCount >= f + 2 || GameCanvas.stopped);
         Emu.display().keyReleased(key);
      }
   }

   /** Presses down until row i of t is selected (a phone's key may be held or pressed again). */
   static void downTo(ItemTable t, int i) {
      for (int n = 0; n < 30 && t.selectedIndex != i; n++) tap(-2);
      assertEquals(i, t.selectedIndex);
   }

   static String row(ItemTable t, int i) { return text(t.items.elementAt(i)); }

   static String last(ItemTable t) { return row(t, t.items.size() - 1); }

   /** The MIDlet starts fresh on a phone: forget the screens' cached lists and pages of earlier tests. */
   static void freshStatics() throws Exception {
      GameContext.connected = false;
      Game.screen = null;
      RankingScreen.topList = RankingScreen.friendList = null;
      RankingScreen.myRank = null;
      AchievementScreen.unlockedList = AchievementScreen.lockedList = AchievementScreen.friendList = null;
      for (String f : new String[] { "topPage", "friendPage" }) set(RankingScreen.class, f, 1);
      for (String f : new String[] { "pageNo", "historyPageNo" }) set(ChallengeHistoryScreen.class, f, 1);
   }

   static Object get(Object o, String name) {
      try {
         java.lang.reflect.Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   static void set(Class<?> c, String name, int v) throws Exception {
      java.lang.reflect.Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      f.setInt(null, v);
   }

   /** Starts the MIDlet; the main menu's interactive item asks to go online, 是 logs in and enters the community home. */
   static void enterHome(stubs.StubServer s) throws Exception {
      freshStatics();
      Emu.useServer(s.port());
      Emu.start();
      Emu.waitFor("start-up prompt", 10000, () -> CarMidlet.instance.context.currentState == 0);
      Emu.sleep(500);
      Emu.key(-7);
      Emu.waitFor("main menu", 20000, () -> CarMidlet.instance.context.currentState == 13);
      Emu.waitFor("the menu's intro", 5000, () -> CarMidlet.instance.context.current instanceof TitleMenuScreen
            && !(Boolean) get(CarMidlet.instance.context.current, "introPhase"));
      Emu.keys(-2, -5);
      Emu.waitFor("network prompt", 5000, () -> GameContext.showingInteractPrompt);
      Emu.key(-6); // 是: logs in, then enters the item
      Emu.waitFor("login", 10000, () -> !GameContext.loggingIn);
      Emu.sleep(300);
      if (Emu.current() != AppLauncher.canvas && AppLauncher.isConnected()) {
         Emu.key(-5); // a login slower than 1.5 s only ends the login screen: the item is pressed again
      }
      Emu.waitFor("community home", 10000, () -> Emu.current() == AppLauncher.canvas && Game.screen != null
            && d().current instanceof PagedMenuScreen);
      idle();
   }

   /** From the home grid: right n times, then FIRE; waits for the screen of that button. */
   static MenuScreen open(int right, Class<?> screen) {
      for (int i = 0; i < right; i++) tap(-4);
      tap(-5);
      Emu.waitFor(screen.getSimpleName(), 10000, () -> screen.isInstance(d().current));
      idle();
      return d().current;
   }

   /** The open challenges of player uid, as the server answers that player. */
   static Vector openChallenges(String uid) {
      String me = Game.currentUser.uid;
      Game.currentUser.uid = uid;
      try {
         return Game.loadRecordPage(1, 50);
      } finally {
         Game.currentUser.uid = me;
      }
   }

   /** Makes uid and the current user friends (a request, then its acceptance by uid). */
   static void befriend(String uid) {
      String me = Game.currentUser.uid;
      Game.addFriend(uid);
      Game.currentUser.uid = uid;
      Game.addFriend(me);
      Game.currentUser.uid = me;
   }

   static String subtitles(Vector v) {
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < v.size(); i++) b.append(((ContactInfo) v.elementAt(i)).subtitle).append(';');
      return b.toString();
   }

   @Before
   public void up() throws Exception {
      s = stubs.StubServer.start(0);
      enterHome(s);
   }

   @After
   public void down() {
      Emu.stop();
      s.stop();
   }

   @Test
   public void rankingListsPagesAndOpensTheChallengeSetup() {
      RankingScreen r = (RankingScreen) open(0, RankingScreen.class);
      String me = Game.currentUser.userName;
      assertEquals("互动社区|分数:0|总排行:" + Game.currentUser.rank + "|", text(r.items.elementAt(0)));
      assertEquals("飞车小王|排名:1|最高分:5200|发起挑战|", row(r.topTable, 0));
      assertEquals("第1/2页|上一页|下一页|", last(r.topTable));
      downTo(r.topTable, 10);
      tap(-4, -5); // 下一页
      idle();
      assertEquals("车手6|排名:11|最高分:500|发起挑战|", row(r.topTable, 0));
      assertEquals(me + "|排名:" + Game.currentUser.rank + "|最高分:0|发起挑战|", row(r.topTable, 3));
      downTo(r.topTable, 4);
      tap(-5); // 上一页
      idle();
      assertEquals("飞车小王|排名:1|最高分:5200|发起挑战|", row(r.topTable, 0));
      tap(-1, -4); // up to the tab bar, 好友排名
      idle();
      assertTrue(r.items.contains(r.friendTable) && !r.items.contains(r.topTable));
      assertEquals("飞车小王|排名:1|最高分:5200|发起挑战|", row(r.friendTable, 0));
      tap(-2, -5); // 发起挑战
      Emu.waitFor("challenge setup", 5000, () -> d().current instanceof ChallengeSetupScreen);
      assertEquals("u1", ChallengeSetupScreen.opponentUid);
   }

   @Test
   public void challengeSetupSendsTheChallengeToBothPlayers() {
      open(0, RankingScreen.class);
      tap(-5); // 发起挑战 on 飞车小王 (u1)
      Emu.waitFor("challenge setup", 5000, () -> d().current instanceof ChallengeSetupScreen);
      tap(-2, -4, -5); // 取消
      Emu.waitFor("ranking again", 5000, () -> d().current instanceof RankingScreen);
      assertEquals(0, openChallenges("u1").size()); // nothing sent
      tap(-5);
      Emu.waitFor("challenge setup", 5000, () -> d().current instanceof ChallengeSetupScreen);
      ChallengeSetupScreen cs = (ChallengeSetupScreen) d().current;
      tap(-4, -5, -5); // ＞ twice
      assertEquals("24", cs.durationItem.label);
      tap(-2, -5); // 确定
      Emu.waitFor("ranking again", 5000, () -> d().current instanceof RankingScreen);
      String sent = Game.currentUser.userName + " 向 飞车小王 发起24小时挑战;";
      assertTrue(subtitles(openChallenges(Game.currentUser.uid)).startsWith(sent));
      assertTrue(subtitles(openChallenges("u1")).startsWith(sent));
   }

   @Test
   public void challengeHistoryShowsStatsCancelsLoadsHistoryAndStarts() {
      Game.createChallenge("u3", 6);
      ChallengeHistoryScreen ch = (ChallengeHistoryScreen) open(2, ChallengeHistoryScreen.class);
      String me = Game.currentUser.userName;
      assertEquals("互动社区|胜:0|负:1|胜率:0%|", text(ch.items.elementAt(0)));
      assertEquals(me + " 向 漂移高手 发起6小时挑战|继续|取消|", row(ch.movementMenu, 0));
      assertEquals("极速阿明 向 " + me + " 发起24小时挑战|应战|取消|", row(ch.movementMenu, 1));
      tap(-1, -4); // tab bar, 挑战历史
      idle();
      assertEquals(me + " 挑战 路霸, 路霸 获胜|", row(ch.historyMenu, 0));
      assertTrue(ch.items.contains(ch.historyMenu) && !ch.items.contains(ch.movementMenu));
      tap(-3, -2); // back to 挑战动态, into the list
      tap(-4, -5); // 取消 on the first row
      idle();
      assertEquals("极速阿明 向 " + me + " 发起24小时挑战|应战|取消|", row(ch.movementMenu, 0));
      assertFalse(subtitles(openChallenges(Game.currentUser.uid)).contains("漂移高手"));
      tap(-3, -5); // 应战
      // the game starts a new run from its main menu: the name entry (7) comes before the stage map
      Emu.waitFor("the game's new run", 5000, () -> Emu.current() == CarMidlet.instance.context && CarMidlet.instance.context.currentState == 7);
      assertNull(Game.selectedChallengeId);
   }

   @Test
   public void hoursStopAtBothEndsAndASecondConfirmIsIgnored() {
      open(0, RankingScreen.class);
      int before = openChallenges(Game.currentUser.uid).size();
      tap(-5); // 发起挑战
      Emu.waitFor("challenge setup", 5000, () -> d().current instanceof ChallengeSetupScreen);
      ChallengeSetupScreen cs = (ChallengeSetupScreen) d().current;
      tap(-5); // ＜ at the first value
      assertEquals("6", cs.durationItem.label);
      tap(-4, -5, -5, -5, -5); // ＞ four times: 12, 24, 48, 48
      assertEquals("48", cs.durationItem.label);
      tap(-2);
      long t = System.currentTimeMillis();
      tap(-5, -5); // 确定 twice within a second
      assertTrue(System.currentTimeMillis() - t < 1000);
      Emu.waitFor("ranking again", 5000, () -> d().current instanceof RankingScreen);
      idle();
      Vector mine = openChallenges(Game.currentUser.uid);
      assertEquals(before + 1, mine.size());
      assertTrue(subtitles(mine).startsWith(Game.currentUser.userName + " 向 飞车小王 发起48小时挑战;"));
   }

   @Test
   public void bothListsPageAndAnEmptiedPageStepsBack() {
      for (int i = 2; i <= 11; i++) Game.createChallenge("u" + i, 6); // 11 open: pages of 10 and 1
      for (int i = 2; i <= 12; i++) Game.createChallenge("u" + i, 0); // 0 hours: over at once, 12 finished
      ChallengeHistoryScreen ch = (ChallengeHistoryScreen) open(2, ChallengeHistoryScreen.class);
      assertEquals("第1/2页|上一页|下一页|", last(ch.movementMenu));
      downTo(ch.movementMenu, 10);
      tap(-4, -5); // 下一页
      idle();
      assertEquals(2, ch.movementMenu.items.size());
      tap(-4, -5); // 取消 on the only row of page 2
      idle();
      assertEquals("第1/1页|上一页|下一页|", last(ch.movementMenu));
      assertEquals(11, ch.movementMenu.items.size());
      assertEquals(10, openChallenges(Game.currentUser.uid).size());
      tap(-1, -4); // 挑战历史
      idle();
      assertEquals("第1/2页|上一页|下一页|", last(ch.historyMenu));
      downTo(ch.historyMenu, 10);
      tap(-4, -5); // 下一页
      idle();
      assertEquals("第2/2页|上一页|下一页|", last(ch.historyMenu));
      assertEquals(3, ch.historyMenu.items.size());
      downTo(ch.historyMenu, 2);
      tap(-5); // 上一页
      idle();
      assertEquals("第1/2页|上一页|下一页|", last(ch.historyMenu));
   }

   @Test
   public void friendRankingLoadsOnFirstVisitAndPages() {
      for (int i = 2; i <= 12; i++) befriend("u" + i); // 12 friends: pages of 10 and 2
      RankingScreen r = (RankingScreen) open(0, RankingScreen.class);
      assertNull(RankingScreen.friendList);
      tap(-1, -4); // 好友排名
      idle();
      assertEquals(10, RankingScreen.friendList.size());
      assertEquals("第1/2页|上一页|下一页|", last(r.friendTable));
      downTo(r.friendTable, 10); // into the list, then down to the pager
      tap(-4, -5); // 下一页
      idle();
      assertEquals("车手6|排名:11|最高分:500|发起挑战|", row(r.friendTable, 0));
      assertEquals("第2/2页|上一页|下一页|", last(r.friendTable));
      tap(-2, -5); // 发起挑战 on the page's second row (车手7)
      Emu.waitFor("challenge setup", 5000, () -> d().current instanceof ChallengeSetupScreen);
      assertEquals("u12", ChallengeSetupScreen.opponentUid);
   }
}
