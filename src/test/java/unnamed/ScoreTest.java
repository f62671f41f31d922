package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sinovoice.game.CarMidlet;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Score upload after a stage, the high-score table and RankScreen's online menu. */
public class ScoreTest {
   stubs.StubServer server;
   HttpServer fake;

   @BeforeClass
   public static void emulator() {
      Emu.init(); // freshStores() deletes RMS stores before the first MIDlet starts
   }

   /** A fresh install: no player record, no GM messages, the default table. */
   @Before
   public void freshStores() {
      Emu.stop();
      for (String name : new String[] { "imsicar", "netdatacar", "carsave" }) {
         try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
         } catch (Exception e) {
            // not there yet
         }
      }
   }

   @After
   public void stopServers() {
      Emu.stop();
      if (server != null) server.stop();
      if (fake != null) fake.stop(0);
      Emu.useServer(1);
   }

   static GameContext ctx() { return CarMidlet.instance.context; }

   static RankScreen rank() { return ctx().rankScreen; }

   static Object get(Object o, String field) {
      try {
         java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   static int state() { return (Byte) get(rank(), "screenState"); }

   static boolean uploading() { return (Boolean) get(rank(), "uploading"); }

   static String dialog() {
      DialogView d = (DialogView) get(rank(), "messageBox");
      return d.visible ? String.join("", (String[]) get(d, "lines")) : "";
   }

   /** Waits until screen id is on and its opening transition is over (keys are dropped before). */
   static void settle(String what, int id) {
      Emu.waitFor(what, 8000, () -> ctx().currentState == id && !ctx().inTransition);
      Emu.sleep(150);
   }

   /** How many pixels of screen line y have the highlight colour (the device rounds it a little). */
   static int hilited(int y) {
      int[] px = Emu.screen();
      int n = 0;
      for (int x = 0; x < 240; x++) {
         int c = px[y * 240 + x];
         if (Math.abs((c >> 16 & 255) - 0xED) < 4 && Math.abs((c >> 8 & 255) - 0xC8) < 4 && Math.abs((c & 255) - 0x48) < 4) n++;
      }
      return n;
   }

   /** Starts the MIDlet with the score server at port (1 = down) and waits for its start-up prompt. */
   static void start(int port) {
      Emu.useServer(port);
      Emu.start();
      settle("start-up prompt", 0);
   }

   /** On to the main menu. */
   static void toMenu(int port) {
      start(port);
      Emu.key(-7);
      settle("main menu", 13);
   }

   /** The main menu's start item through the initials, the map and the caption into the stage. */
   static StageScreen toStage(int... reelKeys) {
      for (int i = 0; i < 20 && ctx().currentState != 7; i++) {
         Emu.key(-5); // the menu takes keys once its intro has played
      }
      settle("initials", 7);
      Emu.keys(reelKeys);
      for (int i = 0; i < 20 && ctx().currentState != 8; i++) {
         Emu.key(-5);
         Emu.sleep(300);
      }
      Emu.waitFor("stage", 5000, () -> ctx().currentState == 8);
      Emu.sleep(500);
      return ctx().stage;
   }

   /**
    * The high-score table (screen 1) as TitleMenuScreen's item 3 (not on the menu) opens it; a
    * played score enters the table first, as StageScreen enters a game's total.
    */
   static void toTable(int port, int... played) {
      start(port);
      for (int score : played) rank().insertScore(ctx().scoreTable, score, ctx().reelSymbols);
      ctx().returnState = 13;
      ctx().setState(1);
      settle("table", 1);
   }

   /** Types text into the phone's text editor the info form opened, and confirms it. */
   static void type(String text) {
      Form form = (Form) Emu.current();
      ((TextField) form.get(0)).setString(text);
      Emu.display().commandAction(((InfoForm) get(rank(), "infoForm")).okCommand, form);
      Emu.waitFor("back on the game screen", 3000, () -> Emu.current() instanceof GameContext);
   }

   /**
    * A score server that answers every request with flag `flag` after `delayMs`, counting them; an
    * accepted answer is rank 1, no player record, an empty list. Flag -1: that answer announces one
    * byte more than it sends.
    */
   HttpServer fake(int flag, long delayMs, AtomicInteger calls) throws Exception {
      fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      fake.createContext("/", ex -> {
         ex.getRequestBody().readAllBytes();
         calls.incrementAndGet();
         Emu.sleep(delayMs);
         byte[] answer = flag <= 0 ? new byte[] { 0, (byte) (12 - flag), 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } : new byte[] { (byte) flag };
         ex.sendResponseHeaders(200, answer.length);
         ex.getResponseBody().write(answer);
         ex.close();
      });
      fake.start();
      return fake;
   }

   @Test
   public void submitScoreAfterAStage() throws Exception {
      server = stubs.StubServer.start(0);
      toMenu(server.port());
      ctx().unlockedStage = 2; // stage 1 has no result panel
      StageScreen st = toStage();
      st.pathIndex = st.endPathIndex - 10;
      for (int i = 0; i < 60 && !st.scoreMode; i++) Emu.key(54);
      for (int i = 0; i < 30 && !GameContext.showingScore; i++) Emu.key(-5); // 是否提交成绩？
      int total = st.score + (Integer) get(st, "lives") * (Integer) get(st, "stepScore");
      Emu.key(-6);
      Emu.waitFor("upload answer", 10000, () -> GameContext.uploadState != -1);
      assertEquals("上传积分成功", 1, GameContext.uploadState);
      UserInfoPacket me = new UserInfoPacket();
      me.decode(new RecordStore(Config.imsiPrefix).readRecord(2));
      assertTrue("registered by the server", me.userId > 0);
      assertEquals(total, me.score);
      Emu.key(-7);
      Emu.waitFor("game goes on", 5000, () -> ctx().currentState == 16 || ctx().currentState == 17);
   }

   @Test
   public void newHighScoreIsEnteredHighlightedAndKept() {
      toMenu(1);
      StageScreen st = toStage(-2, -4, -2, -2); // initials B, C, A
      st.score = 5500; // beats row 5 (5000) of the default table
      st.onHit();
      st.onHit();
      st.onHit();
      Emu.waitFor("submit prompt", 15000, () -> GameContext.showingScore);
      Emu.key(-7); // 否
      Emu.waitFor("game-over menu", 5000, () -> !(Boolean) get(st, "panelExpanding")
            && (Integer) get(st, "panelHeight") == (Integer) get(st, "panelFullHeight") - 16);
      Emu.keys(-2, -2, -5); // third item of the game-over menu: the table
      settle("table", 1);
      assertEquals(0, state());
      assertEquals(5, ctx().selectedRow);
      assertArrayEquals(new int[] { 54, 55, 53, 5500 }, ctx().scoreTable[5]);
      assertTrue("row 6 highlighted", hilited(85 + 5 * 22 + 6) > 20);
      assertEquals("row 5 not", 0, hilited(85 + 4 * 22 + 6));
      Emu.key(-7);
      Emu.waitFor("back to the main menu", 5000, () -> ctx().currentState == 13);
      BinaryReader kept = new BinaryReader(new RecordStore("carsave").readRecord(3)); // table: 10 x 4 u4
      kept.position = 5 * 16;
      assertArrayEquals("kept in RMS", new int[] { 54, 55, 53, 5500 },
            new int[] { kept.readUnsigned(4), kept.readUnsigned(4), kept.readUnsigned(4), kept.readUnsigned(4) });
   }

   @Test
   public void onlineRankingMenu() throws Exception {
      server = stubs.StubServer.start(0);
      toTable(server.port(), 5500); // a game ended with 5500: row 5, below the starting rows
      Emu.key(-5); // log in (mode 3): not registered yet -> rank list in mode 1
      Emu.waitFor("rank list", 5000, () -> state() == 5);
      Emu.keys(-6, -6); // register from the info form (mode 1)
      Emu.waitFor("registered", 5000, () -> !uploading() && state() == 5);
      assertTrue(dialog(), dialog().startsWith("上传成功"));
      assertEquals("the stand-in's best: the score played", 5500, rank().playerInfo.score);
      int me = rank().playerInfo.userId;
      Emu.keys(-5, -7, -5); // close, back to the table, log in again
      Emu.waitFor("online menu", 5000, () -> state() == 1);
      Emu.keys(-5, -5); // 个人信息; the nickname field opens the phone's text editor
      assertEquals(2, state());
      type("Racer");
      Emu.keys(-2, -5); // 省份: its list opens
      Emu.sleep(300); // it takes keys once it has opened
      Emu.keys(-2, -5, -2, -5); // the second province (浙江); 城市: its list opens
      Emu.sleep(300);
      Emu.keys(-2, -2, -6); // its third city (温州), taken with the left soft key
      Emu.keys(-2, -5); // 手机: the phone's editor, digits only
      assertEquals(TextField.PHONENUMBER, ((TextField) ((Form) Emu.current()).get(0)).getConstraints());
      type("13912345678");
      Emu.key(-6); // save (mode 2)
      Emu.waitFor("saved", 5000, () -> dialog().equals("保存成功"));
      UserInfoPacket info = rank().playerInfo; // the stand-in's answer: what it keeps
      assertEquals("Racer 1 2 13912345678", info.userName + " " + info.province + " " + info.city + " " + info.phoneNum);
      UserInfoPacket kept = new UserInfoPacket();
      kept.decode(new RecordStore(Config.imsiPrefix).readRecord(2));
      assertEquals("kept in the record", info.toString(), kept.toString());
      assertEquals(5500, kept.score);
      Emu.keys(-5, -7, -2, -5); // close, back, 网络排行
      assertEquals(5, state());
      int row = java.util.Arrays.asList(rank().rankRecords).indexOf(java.util.Arrays.stream(rank().rankRecords)
            .filter(r -> r.userId == me).findFirst().get());
      assertTrue("own row highlighted", hilited(118 + row * 22 + 4) > 100);
      assertEquals("other rows not", 0, hilited(118 + (row == 0 ? 1 : 0) * 22 + 4));
      Emu.keys(-7, -2, -5); // back, GM消息
      assertEquals(7, state());
      assertEquals(2, rank().entries.size());
      Emu.key(-5); // view the newest: its link opens
      assertEquals(4, state());
      assertEquals(1, rank().unreadCount);
      Emu.key(-5);
      assertEquals("http://games.example/", Emu.urls.get(0));
      Emu.keys(-6, -5); // 确定删除？ yes
      assertEquals(7, state());
      assertEquals(1, rank().entries.size());
      Emu.keys(-6, -2, -2, -5, -5); // options: 全部删除, yes
      assertEquals(0, RankScreen.getNoticeList(rank()).count);
      assertEquals(0, new RecordStore(Config.carrierName).size());
      Emu.keys(-7, -2, -5); // back, 游戏声明
      assertEquals(6, state());
      Emu.keys(-7, -7);
      assertEquals(0, state());
   }

   @Test
   public void errorsShowTheMessageAndTheRightSoftKeyCancels() throws Exception {
      toTable(1); // server down
      Emu.key(-5);
      Emu.waitFor("error", 10000, () -> !uploading());
      assertEquals("连接网络失败，请重试！", dialog());
      Emu.key(-5);
      AtomicInteger calls = new AtomicInteger();
      Emu.useServer(fake(0, 1500, calls).getAddress().getPort());
      Config.uploadUrl = Emu.props.get("Upload-URL");
      Emu.key(-5);
      Emu.waitFor("request sent", 5000, () -> calls.get() == 1);
      Emu.key(-7); // cancel
      assertFalse(uploading());
      Emu.sleep(2000); // the late answer changes nothing
      assertEquals(0, state());
      assertEquals("", dialog());
   }

   @Test
   public void anAnswerCutShortFails() throws Exception {
      toTable(fake(-1, 0, new AtomicInteger()).getAddress().getPort());
      Emu.key(-5);
      Emu.waitFor("error", 10000, () -> !uploading());
      assertEquals("连接网络失败，请重试！", dialog());
   }

   @Test
   public void rejectedRequestsAreRetriedThreeTimesThenFail() throws Exception {
      AtomicInteger calls = new AtomicInteger();
      toTable(fake(1, 0, calls).getAddress().getPort());
      Emu.key(-5);
      Emu.waitFor("error", 10000, () -> !uploading());
      assertEquals("连接网络失败，请重试！", dialog());
      assertEquals("first try + 3 retries", 4, calls.get());
      ScoreUploader.submit(1234); // as StageScreen's 是 does
      Emu.waitFor("upload result", 10000, () -> GameContext.uploadState != -1);
      assertEquals("上传积分失败", 0, GameContext.uploadState);
      assertEquals(8, calls.get());
   }

   @Test
   public void submitFailsWhenDownAndIgnoresACancelledAnswer() throws Exception {
      Config.enabled = false;
      Config.uploadUrl = "http://127.0.0.1:1/ScoreUpload.aspx"; // down
      ScoreUploader.submit(1234);
      Emu.waitFor("upload result", 10000, () -> GameContext.uploadState != -1);
      assertEquals("上传积分失败", 0, GameContext.uploadState);
      AtomicInteger calls = new AtomicInteger();
      Config.uploadUrl = "http://127.0.0.1:" + fake(0, 1000, calls).getAddress().getPort() + "/ScoreUpload.aspx";
      ScoreUploader.submit(1234);
      Emu.waitFor("request sent", 5000, () -> calls.get() == 1);
      GameContext.uploading = false; // StageScreen's right soft key
      Emu.sleep(1500);
      assertEquals("nothing reported", -1, GameContext.uploadState);
   }

   @Test
   public void gmMessagesAreDownloadedOnlyOnce() throws Exception {
      server = stubs.StubServer.start(0);
      toTable(server.port());
      Emu.key(-5);
      Emu.waitFor("answer", 5000, () -> state() == 5);
      assertEquals(2, rank().entries.size());
      toTable(server.port()); // restart: the messages come from RMS, lastRecordId too
      assertEquals(2, rank().entries.size());
      assertEquals(2, rank().unreadCount);
      Emu.key(-5);
      Emu.waitFor("answer", 5000, () -> state() == 5);
      assertEquals("not downloaded again", 2, rank().entries.size());
      assertEquals(2, new RecordStore(Config.carrierName).size());
   }
}
