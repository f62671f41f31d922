package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sinovoice.game.CarMidlet;

/** Friends, requests, search and a player's news, entered from the main menu. */
public class FriendsTest {
   static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
   static stubs.StubServer server;

   @BeforeClass
   public static void up() throws Exception {
      server = stubs.StubServer.start(0);
      Emu.useServer(server.port());
   }

   @AfterClass
   public static void down() {
      Emu.stop();
      server.stop();
   }

   /**
    * Starts the MIDlet on the phone of player uid ("" = a phone that never logged in: the server
    * makes a new player with one friend, 飞车小王, one request and one message) and enters the
    * community home through the main menu's interactive item, as a user does.
    */
   static void start(String uid) {
      ByteWriter w = new ByteWriter();
      w.writeString(uid);
      new RecordStore("sdkuser").addRecord(1, w.toByteArray());
      Emu.start();
      GameContext.connected = false; // as on a phone's restart (this JVM keeps statics)
      Emu.key(LSK);
      GameContext ctx = CarMidlet.instance.context;
      Emu.waitFor("main menu", 10000, () -> ctx.currentState == 13 && ctx.intro == null && !ctx.inTransition);
      Emu.keys(DOWN, FIRE);
      Emu.waitFor("使用互动功能需要联网", 5000, () -> GameContext.showingInteractPrompt);
      Object before = Game.screen;
      Emu.key(LSK); // 是: log in; a login in time enters the community
      Emu.waitFor("login", 10000, () -> !GameContext.showingInteractPrompt && !GameContext.loggingIn);
      Emu.sleep(300);
      if (Game.screen == before) {
         Emu.key(FIRE); // a slow login only ends the login screen: the item is pressed again
      }
      screen(PagedMenuScreen.class);
   }

   /**
    * Presses keys in the community. The phone's key callbacks of the community canvas are called
    * as the platform calls them, but at once (the emulator's event queue can deliver a press and
    * its release together on a loaded machine, and GameCanvas then never sees the press); each key
    * is held until a GameCanvas frame has read it.
    */
   static void press(int... codes) {
      for (int c : codes) {
         int frame = GameCanvas.frameCount;
         AppLauncher.canvas.keyPressed(c);
         Emu.waitFor("a frame to read key " + c, 5000, () -> GameCanvas.frameCount - frame >= 2 || GameCanvas.stopped);
         AppLauncher.canvas.keyReleased(c);
         Emu.sleep(60);
      }
   }

   static MenuScreen current() {
      return Game.screen == null ? null : ((SettingsScreen) Game.screen).current;
   }

   /** Waits until screen c is shown with nothing loading and no dialog open. */
   static <T> T screen(Class<T> c) {
      try {
         Emu.waitFor(c.getSimpleName(), 10000, () -> c.isInstance(current()) && !Game.loading && Game.dialogs[1] == null);
      } catch (AssertionError e) {
         throw new AssertionError(e.getMessage() + " (shown: " + Emu.current() + ", " + current() + ", dialog "
               + Game.dialogs[1] + ", loading " + Game.loading + ")");
      }
      Emu.sleep(150);
      return c.cast(current());
   }

   static void idle() {
      Emu.sleep(150);
      Emu.waitFor("idle", 10000, () -> !Game.loading && Game.dialogs[1] == null);
      Emu.sleep(150);
   }

   /** Waits for the confirmation box with this text and presses its 确定. */
   static void confirm(String text) {
      Emu.waitFor(text, 5000, () -> Game.dialogs[1] instanceof MessageBox && labels(Game.dialogs[1].items).contains(text));
      press(FIRE);
      idle();
   }

   /** Types text into the phone's text editor that is open and presses its 确定. */
   static void type(String text) throws Exception {
      Emu.waitFor("text editor", 5000, () -> Emu.current() instanceof TextBox);
      TextBox box = (TextBox) Emu.current();
      box.setString(text);
      java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      for (Object c : (Vector<?>) m.invoke(box)) {
         if (((Command) c).getLabel().equals("确定")) {
            Emu.display().commandAction((Command) c, box);
         }
      }
      Emu.waitFor("editor closed", 5000, () -> !(Emu.current() instanceof TextBox));
      Emu.sleep(300);
   }

   /** The texts of each row, e.g. "飞车小王 写信 删除", "第1/1页 上一页 下一页", "暂无内容". */
   static String rows(ItemTable list) {
      List<String> out = new ArrayList<>();
      for (Object o : list.items) {
         out.add(o instanceof IconTextRow ? labels(((IconTextRow) o).text.entries)
               : o instanceof DialogItem ? labels(((DialogItem) o).content.entries) : ((Item) o).label);
      }
      return out.toString();
   }

   /** The screen's list: its last table (the screens add it after their header rows). */
   static ItemTable list(MenuScreen s) {
      ItemTable t = null;
      for (Object o : s.items) {
         t = o instanceof ItemTable ? (ItemTable) o : t;
      }
      return t;
   }

   static String labels(Vector<?> items) {
      StringBuilder sb = new StringBuilder();
      for (Object o : items) {
         String t = o instanceof DialogContent ? labels(((DialogContent) o).entries)
               : o instanceof ItemTable ? labels(((ItemTable) o).items) : o instanceof IconItem ? "(icon)" : null;
         if (t != null) {
            sb.append(sb.length() > 0 ? " " : "").append(t);
         } else if (((Item) o).label != null) {
            sb.append(sb.length() > 0 ? " " : "").append(((Item) o).label);
         }
      }
      return sb.toString();
   }

   /** Runs a server call as player uid (what another phone does; the UI must be idle). */
   static <T> T asPlayer(String uid, java.util.function.Supplier<T> call) {
      String me = Game.currentUser.uid;
      Game.currentUser.uid = uid;
      try {
         return call.get();
      } finally {
         Game.currentUser.uid = me;
      }
   }

   static FriendsPage friends() {
      press(DOWN, RIGHT, FIRE); // 好友 on the home grid
      return screen(FriendsPage.class);
   }

   @Test
   public void friendsListDeleteAndTheWaysOn() {
      start("");
      FriendsPage page = friends();
      assertEquals("[飞车小王 写信 删除]", rows(page.friendList));
      press(RIGHT, FIRE); // 删除
      confirm("确认删除?");
      assertEquals("[暂无内容]", rows(page.friendList)); // the emptied list was reloaded
      assertEquals(0, Game.loadFriendList().size()); // and the server forgot the friendship
      press(UP, FIRE); // 查找好友
      screen(FriendSearchScreen.class);
      press(RSK);
      screen(FriendsPage.class);
      press(UP, RIGHT, FIRE); // 好友请求
      screen(FriendRequestScreen.class);
   }

   @Test
   public void requestsAcceptIgnoreAndPaging() {
      start("");
      String me = Game.currentUser.uid;
      for (int i = 4; i <= 13; i++) { // ten more players ask to be friends: 11 requests, two pages
         asPlayer("u" + i, () -> Game.addFriend(me));
      }
      friends();
      press(UP, RIGHT, FIRE);
      ItemTable requests = list(screen(FriendRequestScreen.class));
      assertEquals("漂移高手 想添加你为好友 同意 拒绝", rows(requests).split(", ")[0].substring(1));
      assertEquals(11, requests.items.size());
      for (int i = 0; i < 10; i++) {
         press(DOWN);
      }
      press(RIGHT, FIRE); // 下一页
      idle();
      requests = list(current());
      assertEquals("[车手8 想添加你为好友 同意 拒绝, 第2/2页 上一页 下一页]", rows(requests));
      press(FIRE); // 同意: ten requests left, the page comes back as 1 of 1
      idle();
      requests = list(current());
      assertEquals(11, requests.items.size());
      assertTrue(rows(requests).endsWith("第1/1页 上一页 下一页]"));
      press(UP, RIGHT, FIRE); // up on the first row stays there; 拒绝 on 漂移高手
      confirm("确认忽略?");
      requests = list(current());
      assertEquals("[路霸 想添加你为好友 同意 拒绝", rows(requests).split(", ")[0]);
      assertEquals(10, requests.items.size());
      press(RSK);
      assertEquals("[飞车小王 写信 删除, 车手8 写信 删除]", rows(screen(FriendsPage.class).friendList));
   }

   @Test
   public void searchAddFriendAndNews() throws Exception {
      start("");
      String newcomer = Game.currentUser.userName;
      friends();
      press(UP, FIRE); // 查找好友
      FriendSearchScreen search = screen(FriendSearchScreen.class);
      press(FIRE);
      type("1380000000");
      press(DOWN, FIRE);
      type("极速");
      assertEquals("1380000000 极速", search.phoneField.label + " " + search.nicknameField.label);
      press(DOWN, FIRE); // 搜索
      assertEquals("[极速阿明 添加好友 查看, 第1/1页 上一页 下一页]", rows(screen(SearchResultScreen.class).resultList));
      press(FIRE); // 添加好友
      press(RIGHT, FIRE); // 查看
      PlayerListScreen news = screen(PlayerListScreen.class);
      assertEquals("[极速阿明: 谁来和我比一场?, 第1/1页 上一页 下一页]", rows(news.playerList));
      Vector<?> seen = asPlayer("u2", () -> Game.loadRequests(1, 10)); // 极速阿明's requests
      assertEquals(newcomer, ((UserInfo) seen.elementAt(0)).userName);
      press(RSK, RSK); // back to the results, back to a new search form
      screen(FriendSearchScreen.class);
      press(DOWN, FIRE);
      type("没有这个人");
      press(DOWN, FIRE);
      assertEquals("[暂无内容]", rows(screen(SearchResultScreen.class).resultList));
   }

   /** Paging state is static: a new search, and another player's news, must still start on page 1. */
   @Test
   public void aNewSearchAndAnotherPlayersNewsStartOnPageOne() throws Exception {
      start("");
      for (String uid : new String[] { "u1", "u2" }) { // 11 posts each: two pages of news
         for (int i = 0; i < 10; i++) {
            asPlayer(uid, () -> {
               Game.sendPost("加油");
               return null;
            });
         }
      }
      friends();
      press(UP, FIRE);
      screen(FriendSearchScreen.class);
      press(FIRE);
      type("13"); // the phones of the 13 seeded players: two pages
      press(DOWN, DOWN, FIRE);
      screen(SearchResultScreen.class);
      press(DOWN, RIGHT, FIRE); // 查看 on 极速阿明
      screen(PlayerListScreen.class);
      press(UP, RIGHT, FIRE); // up wraps to the pager: 下一页 of his news
      idle();
      assertTrue(rows(screen(PlayerListScreen.class).playerList).endsWith("第2/2页 上一页 下一页]"));
      press(RSK);
      screen(SearchResultScreen.class);
      press(RIGHT, FIRE); // 查看 on 飞车小王
      assertTrue(rows(screen(PlayerListScreen.class).playerList).endsWith("第1/2页 上一页 下一页]"));
      press(RSK);
      screen(SearchResultScreen.class);
      for (int i = 0; i < 10; i++) {
         press(DOWN);
      }
      press(RIGHT, FIRE); // 下一页 of the results
      idle();
      assertTrue(rows(screen(SearchResultScreen.class).resultList).endsWith("第2/2页 上一页 下一页]"));
      press(RSK);
      screen(FriendSearchScreen.class);
      press(FIRE);
      type("1");
      press(DOWN, DOWN, FIRE);
      assertTrue(rows(screen(SearchResultScreen.class).resultList).endsWith("第1/2页 上一页 下一页]"));
   }
}
