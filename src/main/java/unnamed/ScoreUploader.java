package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server. The request is a form-urlencoded POST carrying every field (mode,
 * appKey, token, userId, userName, province, city, phoneNum, score, lastRecordId); the answer is
 * framed like HttpFetchThread reads it: a flag byte (0 = OK), a 4-byte little-endian length and
 * the payload. Modes: 1 upload score / register, 2 save profile, 3 log in and fetch the rank list
 * with the GM messages newer than lastRecordId.
 */
public final class ScoreUploader implements Runnable {
   /** Raised by every submit, so a thread left over from a cancelled upload reports nothing. */
   private static int generation;

   /** What post returns for an answer whose flag byte is not 0. */
   private static final byte[] REJECTED = new byte[0];

   private final int total;
   private final int ticket;

   private ScoreUploader(int total, int ticket) {
      this.total = total;
      this.ticket = ticket;
   }

   /**
    * Uploads a stage total in mode 1 with the identity stored at imsicar id 2, on its own thread.
    * GameContext.uploadState becomes 1 on success and 0 on failure, but only while
    * GameContext.uploading is still set (the right soft key clears it to cancel).
    */
   public static void submit(int total) {
      synchronized (ScoreUploader.class) {
         generation++;
         GameContext.uploadState = -1;
         GameContext.uploading = true;
         new Thread(new ScoreUploader(total, generation)).start();
      }
   }

   public final void run() {
      RecordStore store = new RecordStore(Config.imsiPrefix);
      UserInfoPacket info = new UserInfoPacket();
      String lastId = "-1";
      if (store.size() >= 3) {
         info.decode(store.readRecord(2));
         lastId = GraphicsUtil.convert(store.readRecord(3));
         if (lastId == null || lastId.length() == 0) {
            lastId = "-1";
         }
      }
      info.score = this.total;

      byte[] payload = REJECTED;
      // A rejected answer (non-zero flag) is retried at once, 3 times at most, like RequestWorker.
      for (int tries = 0; tries < 4 && payload == REJECTED; tries++) {
         payload = post(Config.uploadUrl, params(1, info, lastId));
      }

      boolean ok = payload != null && payload != REJECTED;
      if (ok) {
         BinaryReader reader = new BinaryReader(payload);
         reader.readUnsigned(4);
         UserInfoPacket returned = readPlayerInfo(reader);
         if (returned != null && returned.userId != 0) {
            storePlayerInfo(store, returned);
         }
      }

      synchronized (ScoreUploader.class) {
         if (this.ticket == generation && GameContext.uploading) {
            GameContext.uploadState = ok ? 1 : 0;
         }
      }
   }

   /**
    * Writes the player record to imsicar id 2. A store RankScreen has not laid out yet gets the
    * same three records loadRecords writes (token, player info, lastRecordId).
    */
   private static void storePlayerInfo(RecordStore store, UserInfoPacket info) {
      if (store.size() < 3) {
         if (store.size() == 0) {
            store.addRecord(GraphicsUtil.convert(Config.token));
         }
         store.addRecord(info.encode());
         store.addRecord(GraphicsUtil.convert("-1"));
      } else {
         store.addRecord(info.getRecordId(), info.encode());
      }
   }

   /**
    * One HTTP POST with the same transport rules as HttpFetchThread (gateway when Config.enabled).
    * Returns the payload, REJECTED when the server set a non-zero flag (retry), or null on any
    * other failure.
    */
   private static byte[] post(String url, String params) {
      HttpConnection conn = null;
      DataInputStream in = null;
      OutputStream out = null;
      try {
         String rest = url.substring("http://".length());
         int hostEnd = rest.indexOf('/');
         if (hostEnd == -1) {
            hostEnd = rest.indexOf('?');
         }
         if (Config.enabled) {
            conn = (HttpConnection) Connector.open("http://10.0.0.172" + rest.substring(hostEnd));
            conn.setRequestProperty("X-Online-Host", rest.substring(0, hostEnd));
         } else {
            conn = (HttpConnection) Connector.open(url);
         }
         byte[] body = params.getBytes("UTF-8");
         conn.setRequestMethod(HttpConnection.POST);
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("Content-Length", Integer.toString(body.length));
         out = conn.openOutputStream();
         out.write(body);
         if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
            return null;
         }
         in = conn.openDataInputStream();
         if (in.read() != 0) {
            return REJECTED;
         }
         byte[] head = new byte[4];
         in.readFully(head);
         int length = new BinaryReader(head).readUnsigned(4);
         if (length < 0 || length > 102400) {
            return null;
         }
         byte[] data = new byte[length];
         in.readFully(data);
         return data;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            if (out != null) {
               out.close();
            }
            if (in != null) {
               in.close();
            }
            if (conn != null) {
               conn.close();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * The request body for RankScreen's upload modes. Mode 1 sends the score of the row the player
    * entered (selectedRow) and keeps it in playerInfo.score; without one, and in the other modes,
    * playerInfo.score goes as it is (the score of the last upload, kept in the record).
    */
   public static String buildParams(RankScreen rs, int mode) {
      if (mode == 1 && rs.screen.selectedRow != -1) {
         rs.playerInfo.score = rs.screen.scoreTable[rs.screen.selectedRow][3];
      }
      return params(mode, rs.playerInfo, rs.lastRecordId);
   }

   private static String params(int mode, UserInfoPacket info, String lastId) {
      StringBuffer sb = new StringBuffer();
      sb.append("mode=").append(mode);
      sb.append("&appKey=").append(encode(Config.appKey));
      sb.append("&token=").append(encode(Config.token));
      sb.append("&userId=").append(info.userId);
      sb.append("&userName=").append(encode(info.userName));
      sb.append("&province=").append(info.province);
      sb.append("&city=").append(info.city);
      sb.append("&phoneNum=").append(encode(info.phoneNum));
      sb.append("&score=").append(info.score);
      sb.append("&lastRecordId=").append(encode(lastId));
      return sb.toString();
   }

   /** Percent-encodes the UTF-8 bytes of s; letters, digits and -_.~ stay as they are. null = "". */
   static String encode(String s) {
      if (s == null) {
         return "";
      }
      byte[] bytes;
      try {
         bytes = s.getBytes("UTF-8");
      } catch (Exception e) {
         bytes = s.getBytes();
      }
      String hex = "0123456789ABCDEF";
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
         int c = bytes[i] & 0xFF;
         if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_'
               || c == '.' || c == '~') {
            sb.append((char) c);
         } else {
            sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 15));
         }
      }
      return sb.toString();
   }

   /** Reads "u4 n; n bytes" and decodes them as a player record, or null if they are missing. */
   private static UserInfoPacket readPlayerInfo(BinaryReader r) {
      int n = r.readUnsigned(4);
      if (n <= 0 || r.position + n > r.data.length) {
         return null;
      }
      byte[] bytes = new byte[n];
      System.arraycopy(r.data, r.position, bytes, 0, n);
      r.position += n;
      UserInfoPacket info = new UserInfoPacket();
      info.decode(bytes);
      return info;
   }

   /**
    * Modes 1 and 2: the player's rank (1-based; beyond the list = not placed), the player record
    * and the rank list, best first. rankRecords is never left null.
    */
   public static void parseResponse(BinaryReader r, RankScreen rs) {
      rs.rank = r.readUnsigned(4);
      UserInfoPacket info = readPlayerInfo(r);
      if (info != null) {
         rs.playerInfo = info;
      }
      int count = r.readUnsigned(4);
      if (count < 0 || count > (r.data.length - r.position) / 8) {
         count = (r.data.length - r.position) / 8;
      }
      RankRecord[] records = new RankRecord[count];
      for (int i = 0; i < count; i++) {
         records[i] = new RankRecord();
         records[i].userId = r.readUnsigned(4);
         records[i].score = r.readUnsigned(4);
      }
      rs.rankRecords = records;
   }

   /**
    * Mode 3: what parseResponse reads, then the newest GM record id (kept at imsicar id 3) and the
    * new GM messages, oldest first. Each message is stored in the carrierName store under its own
    * RMS id, not opened yet, and put at the front of rs.entries.
    */
   public static void parseRankList(BinaryReader r, RankScreen rs) {
      parseResponse(r, rs);
      String lastId = r.readString();
      if (lastId != null && lastId.length() > 0) {
         rs.lastRecordId = lastId;
         new RecordStore(Config.imsiPrefix).addRecord(3, GraphicsUtil.convert(rs.lastRecordId));
      }
      int m = r.readUnsigned(4);
      RecordStore store = new RecordStore(Config.carrierName);
      for (int i = 0; i < m && r.position < r.data.length; i++) {
         NoticeMessage msg = new NoticeMessage(0);
         msg.title = text(r.readString());
         msg.content = text(r.readString());
         msg.linkUrl = text(r.readString());
         msg.time = text(r.readString());
         msg.read = false;
         int id = store.addRecord(msg.serialize());
         if (id > 0) {
            msg.recordId = id;
            store.addRecord(id, msg.serialize());
         }
         rs.entries.insertElementAt(msg, 0);
         rs.unreadCount++;
      }
   }

   private static String text(String s) {
      return s == null ? "" : s;
   }
}
