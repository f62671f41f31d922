package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.sinovoice.game.CarMidlet;

/**
 * Static facade of the community half: the driver screen, the open dialog, the loading flag, the
 * logged-in user and one method per community server call.
 *
 * Wire layout (stubs/StubServer.java answers it; both sides must match). Every call is ONE HTTP
 * POST to serverUrl. Request body (ByteWriter): str command, str uid of the current user ("" before
 * login), then the arguments in the order of the Java call (int = u4, String = str). Response:
 * u1 flag (0 = ok), u4 LE length, payload (BinaryReader). str = u2 LE byte length + UTF-16LE.
 * Payloads:
 *   login                 str uid, str userName, str headImagePath, str bannerPath, str titleText,
 *                         u4 score, u4 rank, 6 x u1 menuEnabled
 *   paged lists           u4 totalPages, u4 currentPage (clamped to 1..totalPages), u4 n, n x row
 *     loadTop10, loadFriends, loadRequests, searchFriends   row = user
 *     loadNewsPage, fetchPlayers                            row = str name (ItemInfo)
 *     loadRecordPage, loadHistoryPage                       row = contact
 *     fetchMessages                                         row = message
 *   loadAchievements, loadFriendList   u4 n, n x user
 *   loadAchievementList, loadMessages  u4 n, n x {str sender, str text, u4 type, u1 read, str time}
 *   getRecordStats        str wins, str losses, str winRate
 *   addFriend, ignoreRequest, deleteFriend, deleteMessage   u1 (1 = done)
 *   deleteChallenge, sendMessage, sendPost, createChallenge empty payload
 *   user    = str uid, str userName, u4 rank, u4 score, str gameFeint
 *   contact = str title (challenge id), str subtitle, str content (challenger name), str date
 *   message = str title (key), str nickname (sender), str account (sender uid), str province (time),
 *             str city (body), u4 score (1 = new)
 * Times are "yyyyMMddHHmmss" strings, shown through Resources.formatTime.
 */
public final class Game {
   /** Community server; CarMidlet overrides it from the JAD property Community-URL. */
   public static String serverUrl = "http://127.0.0.1:8765/";

   /** The running CanvasScreen driver (a SettingsScreen). */
   public static CanvasScreen screen;

   /** Modal slots: [1] is the open dialog, null when none is open. */
   public static MenuScreen[] dialogs = new MenuScreen[2];

   /** True between showLoading and hideLoading; the driver paints the loading overlay meanwhile. */
   public static boolean loading;

   public static UserInfo currentUser = new UserInfo();

   public static String headImagePath;

   public static String bannerPath;

   public static String titleText = "";

   /** Home grid buttons, true = on. */
   public static boolean[] menuEnabled = new boolean[6];

   public static String selectedChallengeId;

   /** Paging counters of the last paged call: total pages and the page actually returned. */
   public static int totalPages = 1;

   public static int currentPage = 1;

   /** RMS store keeping the uid the server gave this phone. */
   private static final String USER_STORE = "sdkuser";

   public static void showLoading() {
      loading = true;
   }

   public static void hideLoading() {
      loading = false;
   }

   /** Leaves the community: ends GameCanvas's loop and gives the display back to the game. */
   public static void goBack() {
      dialogs[1] = null;
      loading = false;
      GameCanvas.stopped = true;
      GameContext.showDisplay(CarMidlet.instance.context);
   }

   /** Leaves the community and, when a challenge was chosen, starts the game's play for it. */
   public static void startChallenge() {
      String id = selectedChallengeId;
      selectedChallengeId = null;
      goBack();
      if (id != null) {
         CarMidlet.instance.context.setState(2);
      }
   }

   /** Opens a one-text alert; TitleBar closes it on fire or either soft key. */
   public static void showMessage(String text) {
      TitleBar bar = new TitleBar();
      DialogContent content = DialogContent.create(text, bar.innerWidth * 10 / 11, DefaultFonts.font);
      content.setBounds(bar.innerX, bar.innerY, bar.innerWidth, bar.innerHeight);
      bar.showDialog(content);
      dialogs[1] = bar;
   }

   public static SettingsScreen getInstance() {
      return (SettingsScreen) screen;
   }

   public static RankScreen getRankScreen() {
      return CarMidlet.instance.context.rankScreen;
   }

   /** Logs in with the uid kept in RMS (a new user when none) and fills the user, images and title. */
   public static boolean login() {
      RecordStore store = new RecordStore(USER_STORE);
      byte[] saved = store.readRecord(1);
      String uid = saved == null ? "" : new BinaryReader(saved).readString();
      currentUser.uid = uid;
      BinaryReader r = call(begin("login"));
      if (r == null) {
         return false;
      }
      UserInfo user = new UserInfo();
      user.uid = r.readString();
      user.userName = r.readString();
      headImagePath = r.readString();
      bannerPath = r.readString();
      titleText = r.readString();
      user.score = r.readUnsigned(4);
      user.rank = r.readUnsigned(4);
      for (int i = 0; i < menuEnabled.length; i++) {
         menuEnabled[i] = r.readUnsigned(1) != 0;
      }
      currentUser = user;
      ByteWriter w = new ByteWriter();
      w.writeString(user.uid);
      store.addRecord(1, w.toByteArray());
      return true;
   }

   public static Vector loadNewsPage(int page, int size) {
      return readNames(call(paged(begin("loadNewsPage"), page, size)));
   }

   public static Vector loadTop10(int page, int size) {
      return readUsers(call(paged(begin("loadTop10"), page, size)), true);
   }

   public static Vector loadFriends(int page, int size) {
      return readUsers(call(paged(begin("loadFriends"), page, size)), true);
   }

   public static Vector loadRequests(int page, int size) {
      return readUsers(call(paged(begin("loadRequests"), page, size)), true);
   }

   public static Vector searchFriends(String nick, String phone, int page, int size) {
      ByteWriter w = begin("searchFriends");
      w.writeString(nick);
      w.writeString(phone);
      return readUsers(call(paged(w, page, size)), true);
   }

   public static Vector fetchPlayers(String uid, int page, int size) {
      ByteWriter w = begin("fetchPlayers");
      w.writeString(uid);
      return readNames(call(paged(w, page, size)));
   }

   /** The current user's friends as UserInfo. */
   public static Vector loadFriendList() {
      return readUsers(call(begin("loadFriendList")), false);
   }

   /** Friends with their achievement count in gameFeint, the current user first. */
   public static Vector loadAchievements() {
      return readUsers(call(begin("loadAchievements")), false);
   }

   /** Every achievement; read = unlocked by the current user. */
   public static Vector loadAchievementList() {
      return readAchievements(call(begin("loadAchievementList")));
   }

   /** The achievements of the player uid. */
   public static Vector loadMessages(String uid) {
      ByteWriter w = begin("loadMessages");
      w.writeString(uid);
      return readAchievements(call(w));
   }

   /** Wins, losses and win rate of the current user's challenges. */
   public static String[] getRecordStats() {
      BinaryReader r = call(begin("getRecordStats"));
      if (r == null) {
         return new String[] { "0", "0", "0%" };
      }
      return new String[] { r.readString(), r.readString(), r.readString() };
   }

   /** Open challenges of the current user. */
   public static Vector loadRecordPage(int page, int size) {
      return readContacts(call(paged(begin("loadRecordPage"), page, size)));
   }

   /** Finished challenges of the current user. */
   public static Vector loadHistoryPage(int page, int size) {
      return readContacts(call(paged(begin("loadHistoryPage"), page, size)));
   }

   public static Vector fetchMessages(int page, int size) {
      BinaryReader r = call(paged(begin("fetchMessages"), page, size));
      Vector v = new Vector();
      int n = readPaging(r);
      for (int i = 0; i < n; i++) {
         RankInfo m = new RankInfo();
         m.title = r.readString();
         m.nickname = r.readString();
         m.account = r.readString();
         m.province = r.readString();
         m.city = r.readString();
         m.score = r.readUnsigned(4);
         v.addElement(m);
      }
      return v;
   }

   /** Accepts uid's request, or sends uid a friend request when there is none. */
   public static boolean addFriend(String uid) {
      return isDone(call(withText(begin("addFriend"), uid)));
   }

   public static boolean ignoreRequest(String uid) {
      return isDone(call(withText(begin("ignoreRequest"), uid)));
   }

   public static boolean deleteFriend(String uid) {
      return isDone(call(withText(begin("deleteFriend"), uid)));
   }

   /** Deletes the message with this title from the current user's inbox. */
   public static boolean deleteMessage(String title) {
      return isDone(call(withText(begin("deleteMessage"), title)));
   }

   public static void deleteChallenge(String id) {
      call(withText(begin("deleteChallenge"), id));
   }

   public static void sendMessage(String toUid, String text) {
      ByteWriter w = withText(begin("sendMessage"), toUid);
      w.writeString(text);
      call(w);
   }

   /** Posts text to the player news ("我说"). */
   public static void sendPost(String text) {
      call(withText(begin("sendPost"), text));
   }

   public static void createChallenge(String opponentUid, int hours) {
      ByteWriter w = withText(begin("createChallenge"), opponentUid);
      w.writeInt(hours, 4);
      call(w);
   }

   private static ByteWriter begin(String command) {
      ByteWriter w = new ByteWriter();
      w.writeString(command);
      w.writeString(currentUser.uid);
      return w;
   }

   private static ByteWriter paged(ByteWriter w, int page, int size) {
      w.writeInt(page, 4);
      w.writeInt(size, 4);
      return w;
   }

   private static ByteWriter withText(ByteWriter w, String s) {
      w.writeString(s);
      return w;
   }

   private static boolean isDone(BinaryReader r) {
      return r != null && r.readUnsigned(1) == 1;
   }

   /** Reads the paging counters and the row count; a failed call reads as one empty page. */
   private static int readPaging(BinaryReader r) {
      if (r == null) {
         totalPages = 1;
         currentPage = 1;
         return 0;
      }
      totalPages = r.readUnsigned(4);
      currentPage = r.readUnsigned(4);
      return r.readUnsigned(4);
   }

   private static Vector readUsers(BinaryReader r, boolean paged) {
      Vector v = new Vector();
      int n = paged ? readPaging(r) : (r == null ? 0 : r.readUnsigned(4));
      for (int i = 0; i < n; i++) {
         UserInfo u = new UserInfo();
         u.uid = r.readString();
         u.userName = r.readString();
         u.rank = r.readUnsigned(4);
         u.score = r.readUnsigned(4);
         u.gameFeint = r.readString();
         v.addElement(u);
      }
      return v;
   }

   private static Vector readNames(BinaryReader r) {
      Vector v = new Vector();
      int n = readPaging(r);
      for (int i = 0; i < n; i++) {
         ItemInfo item = new ItemInfo();
         item.name = r.readString();
         v.addElement(item);
      }
      return v;
   }

   private static Vector readContacts(BinaryReader r) {
      Vector v = new Vector();
      int n = readPaging(r);
      for (int i = 0; i < n; i++) {
         ContactInfo c = new ContactInfo();
         c.title = r.readString();
         c.subtitle = r.readString();
         c.content = r.readString();
         c.date = r.readString();
         v.addElement(c);
      }
      return v;
   }

   private static Vector readAchievements(BinaryReader r) {
      Vector v = new Vector();
      int n = r == null ? 0 : r.readUnsigned(4);
      for (int i = 0; i < n; i++) {
         MessageInfo m = new MessageInfo();
         m.sender = r.readString();
         m.text = r.readString();
         m.type = r.readUnsigned(4);
         m.read = r.readUnsigned(1) != 0;
         m.time = r.readString();
         v.addElement(m);
      }
      return v;
   }

   /** One POST of the request; returns the payload, or null when the server fails or refuses. */
   private static BinaryReader call(ByteWriter request) {
      byte[] body = request.toByteArray();
      HttpConnection c = null;
      DataInputStream in = null;
      try {
         c = (HttpConnection) Connector.open(serverUrl);
         c.setRequestMethod(HttpConnection.POST);
         c.setRequestProperty("Content-Type", "application/octet-stream");
         c.setRequestProperty("Content-Length", Integer.toString(body.length));
         OutputStream out = c.openOutputStream();
         out.write(body);
         out.close();
         if (c.getResponseCode() != HttpConnection.HTTP_OK) {
            return null;
         }
         in = c.openDataInputStream();
         if (in.read() != 0) {
            return null;
         }
         byte[] head = new byte[4];
         in.readFully(head);
         byte[] payload = new byte[new BinaryReader(head).readUnsigned(4)];
         in.readFully(payload);
         return new BinaryReader(payload);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
            if (c != null) {
               c.close();
            }
         } catch (Exception e) {
         }
      }
   }
}
