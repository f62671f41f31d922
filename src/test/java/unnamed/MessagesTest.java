package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.FriendsTest.DOWN;
import static unnamed.FriendsTest.FIRE;
import static unnamed.FriendsTest.RIGHT;
import static unnamed.FriendsTest.RSK;
import static unnamed.FriendsTest.UP;
import static unnamed.FriendsTest.asPlayer;
import static unnamed.FriendsTest.confirm;
import static unnamed.FriendsTest.labels;
import static unnamed.FriendsTest.press;
import static unnamed.FriendsTest.rows;
import static unnamed.FriendsTest.screen;
import static unnamed.FriendsTest.start;
import static unnamed.FriendsTest.type;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Messages (inbox, read, reply, write), entered from the main menu. */
public class MessagesTest {
   static stubs.StubServer server;
   /** The welcome message a new player finds, from 飞车小王: sender, time, text. */
   static final String WELCOME = "飞车小王 时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d ";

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

   static MessageListScreen inbox() {
      press(DOWN, RIGHT, RIGHT, FIRE); // 消息 on the home grid
      return screen(MessageListScreen.class);
   }

   /** The texts of the messages player uid finds in the inbox on the server. */
   static String inboxOf(String uid) {
      Vector<?> v = asPlayer(uid, () -> Game.fetchMessages(1, 10));
      StringBuilder sb = new StringBuilder();
      for (Object o : v) {
         sb.append(((RankInfo) o).nickname).append(": ").append(((RankInfo) o).city).append("; ");
      }
      return sb.toString();
   }

   @Test
   public void inboxUnreadMarksSurviveARestartAndPaging() {
      start("");
      String me = Game.currentUser.uid;
      for (int i = 2; i <= 11; i++) { // ten more messages from other players: two pages
         String text = "第" + i + "条";
         asPlayer("u" + i, () -> {
            Game.sendMessage(me, text);
            return null;
         });
      }
      String newest = "车手6 时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d ";
      ItemTable list = inbox().pageList;
      assertTrue(rows(list), rows(list).matches("\\[" + newest + "\\(icon\\) 第11条 查看 回复 删除, .*, 第1/2页 上一页 下一页\\]"));
      for (int i = 0; i < 10; i++) {
         press(DOWN);
      }
      press(RIGHT, FIRE); // 下一页
      FriendsTest.idle();
      assertTrue(rows(list = screen(MessageListScreen.class).pageList).matches("\\[" + WELCOME + "\\(icon\\) 欢迎加入,一起来比赛吧! 查看 回复 删除, 第2/2页 上一页 下一页\\]"));
      press(DOWN, FIRE); // 上一页
      FriendsTest.idle();
      String first = rows(screen(MessageListScreen.class).pageList).split(", ")[0];
      assertTrue(first.matches("\\[" + newest + "\\(icon\\) 第11条 查看 回复 删除"));
      start(me); // the server reports a message as new only once: the marks are the phone's
      assertEquals(first, rows(inbox().pageList).split(", ")[0]);
      press(FIRE); // 查看
      screen(MessageScreen.class);
      press(RSK);
      assertTrue(rows(screen(MessageListScreen.class).pageList).matches("\\[" + newest + "第11条 查看 删除, .*"));
      assertFalse(Resources.loadUnreadMap().containsKey(MessageScreen.message.title)); // read for good
   }

   @Test
   public void readReplyAndDelete() {
      start("");
      String me = Game.currentUser.uid;
      inbox();
      press(FIRE); // 查看
      MessageScreen read = screen(MessageScreen.class);
      assertTrue(labels(read.items).matches("飞车小王 #\\d+ 时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 欢迎加入,一起来比赛吧! 回复 删除"));
      press(FIRE); // 回复
      assertEquals("回复:", ((Item) screen(MessageComposeScreen.class).items.elementAt(0)).label);
      press(RSK);
      screen(MessageScreen.class);
      asPlayer("u2", () -> { // meanwhile 极速阿明 writes
         Game.sendMessage(me, "在吗?");
         return null;
      });
      press(RIGHT, FIRE); // 删除
      confirm("确认删除?");
      // the list shows what is left on the server: its emptied page is fetched again
      assertTrue(rows(screen(MessageListScreen.class).pageList).matches("\\[极速阿明 .* 在吗\\? 查看 回复 删除, 第1/1页 .*"));
      assertEquals("极速阿明: 在吗?; ", inboxOf(me));
   }

   @Test
   public void replyThroughThePhonesTextEditor() throws Exception {
      start("");
      String me = Game.currentUser.userName;
      inbox();
      press(RIGHT, FIRE); // 回复
      MessageComposeScreen reply = screen(MessageComposeScreen.class);
      press(DOWN, FIRE); // 发送 with nothing typed
      Emu.waitFor("不能为空!", 3000, () -> Game.dialogs[1] != null && labels(Game.dialogs[1].items).equals("不能为空!"));
      press(FIRE);
      press(UP, FIRE);
      type("a<b");
      press(DOWN, FIRE);
      Emu.waitFor("含有特殊字符", 3000, () -> Game.dialogs[1] != null && labels(Game.dialogs[1].items).equals("含有特殊字符"));
      press(FIRE, RIGHT, FIRE); // 重置
      assertEquals("", reply.input.label);
      press(UP, FIRE);
      type("谢谢,一起比赛!");
      press(DOWN, FIRE);
      screen(MessageListScreen.class);
      String inbox = inboxOf("u1"); // 飞车小王's: the reply is there, once
      assertEquals(me + ": 谢谢,一起比赛!; ", inbox.split("(?<=; )")[0]);
      assertEquals(1, inbox.split("谢谢").length - 1);
   }

   @Test
   public void writeToAFriend() throws Exception {
      start("");
      String me = Game.currentUser.userName;
      FriendsTest.friends();
      press(FIRE); // 写信 on 飞车小王
      MessageComposeScreen write = screen(MessageComposeScreen.class);
      assertEquals("你想对飞车小王讲:", ((Item) write.items.elementAt(0)).label);
      press(FIRE);
      type("明天见");
      press(DOWN, FIRE);
      screen(FriendsPage.class);
      assertEquals(me + ": 明天见; ", inboxOf("u1").split("(?<=; )")[0]);
   }

   /**
    * 删除 on an unread row removes the message from the server, the list and the phone's marks, and
    * the emptied page reloads; from the empty list up still reaches (修改) by the player's name,
    * which leaves the community for the game's online menu (RankScreen state 1).
    */
   @Test
   public void deleteFromTheListThenEditName() throws Exception {
      start("");
      String me = Game.currentUser.uid;
      inbox();
      String title = ((RankInfo) MessageListScreen.messages.elementAt(0)).title;
      assertTrue(Resources.loadUnreadMap().containsKey(title));
      press(RIGHT, RIGHT, FIRE); // 删除
      confirm("确认删除?");
      assertEquals("[暂无内容]", rows(screen(MessageListScreen.class).pageList));
      assertEquals("", inboxOf(me));
      assertFalse(Resources.loadUnreadMap().containsKey(title));
      press(UP, FIRE);
      GameContext game = com.sinovoice.game.CarMidlet.instance.context;
      java.lang.reflect.Field state = RankScreen.class.getDeclaredField("screenState");
      state.setAccessible(true);
      Emu.waitFor("RankScreen state 1", 8000, () -> {
         try {
            return Emu.current() == game && game.currentState == 1 && !game.inTransition && state.getByte(game.rankScreen) == 1;
         } catch (IllegalAccessException e) {
            throw new AssertionError(e);
         }
      });
   }
}
