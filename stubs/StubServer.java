/*
 * Stand-in for the game's two servers, for local runs and tests only:
 *  - the score server (POST /ScoreUpload.aspx, form-urlencoded): modes
 *    1 upload/register, 2 save profile, 3 log in + rank list + GM messages;
 *  - the community server behind unnamed.Game (POST to any other path; request and answer
 *    layouts are listed at the top of src/main/java/unnamed/Game.java).
 * Everything is held in memory; a few users, GM messages, news and messages are seeded at start.
 * Every answer is 200 with: u1 flag (0 = ok), u4 little-endian length, payload.
 * Start: java -cp <classes> stubs.StubServer [port]   (default 8765, bound to 127.0.0.1)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StubServer implements HttpHandler {
   private final HttpServer http;

   // ---- score server state ----
   static final class Player { int id; String name = ""; int province, city; String phone = ""; int best = -1; }
   static final class Gm { int id; String title, context, link, time; }
   private final Map<Integer, Player> players = new LinkedHashMap<>();
   private final List<Gm> gms = new ArrayList<>();
   private int nextPlayerId = 1;

   // ---- community state ----
   static final class User {
      String uid, name, phone = ""; int score;
      Set<String> friends = new LinkedHashSet<>();
      Map<Integer, String> unlocked = new LinkedHashMap<>(); // achievement index -> time
   }
   static final class Msg { int id; String title, from, to, time, text; boolean delivered; }
   static final class News { String uid, text, time; }
   static final class Challenge { int id; String from, to; int hours; long created; boolean finished; String winner; }
   private static final String[][] ACHIEVEMENTS = { // name, description, type (stars)
      { "新手上路", "第一次进入互动社区", "1" }, { "广交朋友", "拥有3个好友", "2" },
      { "挑战者", "发起一次挑战", "2" }, { "话痨", "发出一条消息或动态", "1" },
      { "车神", "积分超过5000", "3" } };
   private final Map<String, User> users = new LinkedHashMap<>();
   private final List<String[]> requests = new ArrayList<>(); // {from, to}
   private final List<Msg> messages = new ArrayList<>();
   private final List<News> news = new ArrayList<>();
   private final List<Challenge> challenges = new ArrayList<>();
   private int nextUser = 1, nextMsg = 1, nextChallenge = 1;

   /** Milliseconds every community call waits before answering (a slow network, for tests). */
   public volatile long delay;

   private StubServer(int port) throws IOException {
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      http.createContext("/", this);
      seed();
      http.start();
   }

   /** Starts the server on port (0 = any free port). */
   public static StubServer start(int port) throws IOException {
      return new StubServer(port);
   }

   public int port() {
      return http.getAddress().getPort();
   }

   public void stop() {
      http.stop(0);
   }

   public static void main(String[] args) throws IOException {
      StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
      System.out.println("StubServer on http://127.0.0.1:" + s.port() + "/ (score: /ScoreUpload.aspx)");
   }

   private static String now(long t) {
      return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t));
   }

   private void seed() {
      long t = System.currentTimeMillis();
      gm("欢迎", "欢迎来到排行榜!\n每周更新排名。", "", t - 86400000L);
      gm("新赛道", "新的赛道已经开放,\n快来挑战吧。", "http://games.example/", t - 3600000L);
      String[] seedPlayers = { "AAA", "BOB", "CAT" };
      for (int i = 0; i < seedPlayers.length; i++) {
         Player p = new Player();
         p.id = nextPlayerId++; p.name = seedPlayers[i]; p.best = 3000 - 1000 * i;
         players.put(p.id, p);
      }
      String[][] seedUsers = { { "飞车小王", "13800000001", "5200" }, { "极速阿明", "13800000002", "4800" },
         { "漂移高手", "13800000003", "3900" }, { "路霸", "13800000004", "2500" }, { "", "13800000005", "1200" } };
      for (String[] s : seedUsers) {
         User u = newUser(s[0]);
         u.phone = s[1];
         u.score = Integer.parseInt(s[2]);
         unlock(u, 0, t - 86400000L);
         if (u.score > 5000) unlock(u, 4, t - 86400000L);
      }
      for (int i = 0; i < 8; i++) { // enough players for a second ranking page
         User u = newUser("车手" + (i + 1));
         u.phone = "1390000000" + i;
         u.score = 1000 - 100 * i;
      }
      for (int i = 0; i < 9; i++) { // older news, enough for a second page of 10
         post("u" + (6 + i % 8), "第" + (i + 1) + "圈完成!", t - 86400000L + i * 60000L);
      }
      befriend(users.get("u1"), users.get("u2"));
      befriend(users.get("u2"), users.get("u3"));
      post("u1", "刚刚跑出了5200分!", t - 7200000L);
      post("u2", "谁来和我比一场?", t - 3600000L);
      post("u3", "漂移才是王道。", t - 1800000L);
      message("u2", "u1", "上次比赛打得不错!", t - 600000L);
   }

   private void gm(String title, String context, String link, long t) {
      Gm g = new Gm();
      g.id = gms.size() + 1; g.title = title; g.context = context; g.link = link;
      g.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)); // shown as is by the game
      gms.add(g);
   }

   // ===================== HTTP =====================

   @Override
   public synchronized void handle(HttpExchange ex) throws IOException {
      byte[] body = readAll(ex.getRequestBody());
      byte[] answer;
      try {
         if (ex.getRequestURI().getPath().endsWith("/ScoreUpload.aspx")) {
            answer = frame(0, score(new String(body, StandardCharsets.UTF_8)));
         } else {
            byte[] payload = community(new In(body));
            answer = payload == null ? frame(1, new byte[0]) : frame(0, payload);
         }
      } catch (RuntimeException e) {
         e.printStackTrace();
         answer = frame(1, new byte[0]);
      }
      ex.sendResponseHeaders(200, answer.length);
      try (OutputStream os = ex.getResponseBody()) {
         os.write(answer);
      }
   }

   private static byte[] readAll(InputStream in) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
      return b.toByteArray();
   }

   private static byte[] frame(int flag, byte[] payload) {
      Out o = new Out();
      o.u(flag, 1);
      o.u(payload.length, 4);
      o.b.write(payload, 0, payload.length);
      return o.bytes();
   }

   /** Little-endian writer, the server twin of unnamed.ByteWriter. */
   static final class Out {
      final ByteArrayOutputStream b = new ByteArrayOutputStream();
      Out u(int v, int n) { for (int i = 0; i < n; i++) b.write(v >> (8 * i) & 0xFF); return this; }
      Out s(String s) { if (s == null) s = ""; u(s.length() * 2, 2); for (char c : s.toCharArray()) u(c, 2); return this; }
      byte[] bytes() { return b.toByteArray(); }
   }

   /** Little-endian reader of a request body, the server twin of unnamed.BinaryReader. */
   static final class In {
      final byte[] d; int p;
      In(byte[] d) { this.d = d; }
      int u(int n) { int v = 0; for (int i = 0; i < n; i++) v |= (d[p++] & 0xFF) << (8 * i); return v; }
      String s() { int n = u(2); StringBuilder sb = new StringBuilder(); for (int i = 0; i < n / 2; i++) sb.append((char) u(2)); return sb.toString(); }
   }

   // ===================== score server =====================

   private byte[] score(String form) {
      Map<String, String> f = new HashMap<>();
      for (String kv : form.split("&")) {
         int eq = kv.indexOf('=');
         if (eq > 0) f.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
      }
      int mode = num(f.get("mode"), 0);
      Player p = players.get(num(f.get("userId"), 0));
      if (mode == 1 || mode == 2) {
         if (p == null) {
            p = new Player();
            p.id = nextPlayerId++;
            players.put(p.id, p);
         }
         if (f.containsKey("userName")) p.name = f.get("userName");
         p.province = num(f.get("province"), p.province);
         p.city = num(f.get("city"), p.city);
         if (f.containsKey("phoneNum")) p.phone = f.get("phoneNum");
         if (mode == 1) p.best = Math.max(p.best, num(f.get("score"), -1));
      }
      List<Player> ranked = new ArrayList<>();
      for (Player q : players.values()) if (q.best >= 0) ranked.add(q);
      ranked.sort(Comparator.comparingInt((Player q) -> -q.best).thenComparingInt(q -> q.id));
      int count = Math.min(99, ranked.size());
      int rank = p == null ? -1 : ranked.indexOf(p) + 1;
      Out o = new Out();
      o.u(rank < 1 || rank > count ? count + 1 : rank, 4);
      Out info = new Out();
      info.u(2, 2).u(p == null ? 0 : p.id, 4).s(p == null ? f.get("userName") : p.name)
         .u(p == null ? 0 : p.province, 4).u(p == null ? 0 : p.city, 4).s(p == null ? f.get("phoneNum") : p.phone)
         .u(p == null ? -1 : p.best, 4);
      byte[] ib = info.bytes();
      o.u(ib.length, 4);
      o.b.write(ib, 0, ib.length);
      o.u(count, 4);
      for (int i = 0; i < count; i++) o.u(ranked.get(i).id, 4).u(ranked.get(i).best, 4);
      int last = num(f.get("lastRecordId"), -1);
      List<Gm> fresh = new ArrayList<>();
      for (Gm g : gms) if (g.id > last) fresh.add(g);
      o.s(gms.isEmpty() ? "-1" : String.valueOf(gms.get(gms.size() - 1).id));
      o.u(fresh.size(), 4);
      for (Gm g : fresh) o.s(g.title).s(g.context).s(g.link).s(g.time);
      return o.bytes();
   }

   private static int num(String s, int dflt) {
      try { return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return dflt; }
   }

   // ===================== community server =====================

   private User newUser(String name) {
      User u = new User();
      u.uid = "u" + nextUser++;
      u.name = name;
      users.put(u.uid, u);
      return u;
   }

   private void befriend(User a, User b) {
      a.friends.add(b.uid);
      b.friends.add(a.uid);
      if (a.friends.size() >= 3) unlock(a, 1, System.currentTimeMillis());
      if (b.friends.size() >= 3) unlock(b, 1, System.currentTimeMillis());
   }

   private void unlock(User u, int ach, long t) {
      if (!u.unlocked.containsKey(ach)) u.unlocked.put(ach, now(t));
   }

   private void post(String uid, String text, long t) {
      News n = new News();
      n.uid = uid; n.text = text; n.time = now(t);
      news.add(n);
   }

   private void message(String from, String to, String text, long t) {
      Msg m = new Msg();
      m.id = nextMsg++; m.from = from; m.to = to; m.text = text; m.time = now(t);
      m.title = display(users.get(from)) + " #" + m.id; // fits beside the time; the id keeps it unique (a key)
      messages.add(m);
   }

   private static String display(User u) {
      return u == null ? "?" : u.name.isEmpty() ? "游客" + u.uid : u.name;
   }

   private Challenge challenge(String from, String to, int hours, long created) {
      Challenge c = new Challenge();
      c.id = nextChallenge++; c.from = from; c.to = to; c.hours = hours; c.created = created;
      challenges.add(c);
      return c;
   }

   /** A challenge ends when its hours run out; the player with the higher score wins. */
   private void settleChallenges() {
      long t = System.currentTimeMillis();
      for (Challenge c : challenges) {
         if (!c.finished && t >= c.created + c.hours * 3600000L) {
            c.finished = true;
            User a = users.get(c.from), b = users.get(c.to);
            c.winner = b != null && (a == null || b.score > a.score) ? c.to : c.from;
         }
      }
   }

   private static <T> List<T> page(List<T> all, int page, int size, Out o) {
      int pages = Math.max(1, (all.size() + size - 1) / Math.max(1, size));
      int cur = Math.max(1, Math.min(pages, page));
      o.u(pages, 4).u(cur, 4);
      return all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size));
   }

   private static void user(Out o, User u, int rank, String feint) {
      o.s(u.uid).s(u.name).u(rank, 4).u(u.score, 4).s(feint);
   }

   private List<User> byScore(List<User> list) {
      list.sort(Comparator.comparingInt((User u) -> -u.score).thenComparing(u -> u.uid));
      return list;
   }

   /** Answers one Game call; null = unknown call or user (answered with flag 1). */
   private byte[] community(In in) {
      String cmd = in.s();
      String uid = in.s();
      long t = System.currentTimeMillis();
      Out o = new Out();
      if (delay > 0) {
         try { Thread.sleep(delay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
      }
      if (cmd.equals("login")) {
         User me = users.get(uid);
         if (me == null) {
            me = newUser("玩家" + nextUser);
            unlock(me, 0, t);
            befriend(me, users.get("u1"));
            requests.add(new String[] { "u3", me.uid });
            message("u1", me.uid, "欢迎加入,一起来比赛吧!", t);
            challenge("u2", me.uid, 24, t);
            challenge(me.uid, "u4", 6, t - 7 * 3600000L);
         }
         List<User> all = byScore(new ArrayList<>(users.values()));
         o.s(me.uid).s(me.name).s("/res/head.png").s("/res/banner.png").s("互动社区")
            .u(me.score, 4).u(all.indexOf(me) + 1, 4);
         for (int i = 0; i < 6; i++) o.u(1, 1); // every grid button has a screen
         return o.bytes();
      }
      User me = users.get(uid);
      if (me == null) return null;
      settleChallenges();
      switch (cmd) {
         case "loadNewsPage": case "fetchPlayers": {
            String who = cmd.equals("fetchPlayers") ? in.s() : null;
            List<News> list = new ArrayList<>();
            for (News n : news) if (who == null || n.uid.equals(who)) list.add(0, n);
            List<News> rows = page(list, in.u(4), in.u(4), o);
            o.u(rows.size(), 4);
            for (News n : rows) o.s(display(users.get(n.uid)) + ": " + n.text);
            return o.bytes();
         }
         case "loadTop10": case "loadFriends": {
            List<User> all = new ArrayList<>();
            for (User u : users.values()) if (cmd.equals("loadTop10") || u == me || me.friends.contains(u.uid)) all.add(u);
            byScore(all);
            List<User> others = new ArrayList<>(all);
            if (cmd.equals("loadFriends")) others.remove(me);
            List<User> rows = page(others, in.u(4), in.u(4), o);
            o.u(rows.size() + 1, 4);
            user(o, me, all.indexOf(me) + 1, "");
            for (User u : rows) user(o, u, all.indexOf(u) + 1, "");
            return o.bytes();
         }
         case "loadRequests": {
            List<User> list = new ArrayList<>();
            for (String[] r : requests) if (r[1].equals(uid) && users.containsKey(r[0])) list.add(users.get(r[0]));
            return users(o, page(list, in.u(4), in.u(4), o));
         }
         case "searchFriends": {
            String nick = in.s(), phone = in.s();
            List<User> list = new ArrayList<>();
            for (User u : users.values()) {
               if (u != me && (nick.isEmpty() || u.name.contains(nick)) && (phone.isEmpty() || u.phone.contains(phone))) list.add(u);
            }
            return users(o, page(list, in.u(4), in.u(4), o));
         }
         case "loadFriendList": {
            List<User> list = new ArrayList<>();
            for (String f : me.friends) list.add(users.get(f));
            return users(o, list);
         }
         case "loadAchievements": {
            List<User> list = new ArrayList<>();
            list.add(me);
            for (String f : me.friends) list.add(users.get(f));
            o.u(list.size(), 4);
            for (User u : list) user(o, u, 0, String.valueOf(u.unlocked.size()));
            return o.bytes();
         }
         case "loadAchievementList": case "loadMessages": {
            User who = cmd.equals("loadMessages") ? users.get(in.s()) : me;
            if (who == null) return null;
            o.u(ACHIEVEMENTS.length, 4);
            for (int i = 0; i < ACHIEVEMENTS.length; i++) {
               String when = who.unlocked.get(i);
               o.s(ACHIEVEMENTS[i][0]).s(ACHIEVEMENTS[i][1]).u(Integer.parseInt(ACHIEVEMENTS[i][2]), 4)
                  .u(when != null ? 1 : 0, 1).s(when == null ? "" : when);
            }
            return o.bytes();
         }
         case "getRecordStats": {
            int wins = 0, losses = 0;
            for (Challenge c : challenges) {
               if (c.finished && (c.from.equals(uid) || c.to.equals(uid))) {
                  if (c.winner.equals(uid)) wins++; else losses++;
               }
            }
            return o.s(String.valueOf(wins)).s(String.valueOf(losses))
               .s((wins + losses == 0 ? 0 : wins * 100 / (wins + losses)) + "%").bytes();
         }
         case "loadRecordPage": case "loadHistoryPage": {
            boolean done = cmd.equals("loadHistoryPage");
            List<Challenge> list = new ArrayList<>();
            for (Challenge c : challenges) if (c.finished == done && (c.from.equals(uid) || c.to.equals(uid))) list.add(0, c);
            List<Challenge> rows = page(list, in.u(4), in.u(4), o);
            o.u(rows.size(), 4);
            for (Challenge c : rows) {
               String a = display(users.get(c.from)), b = display(users.get(c.to));
               String text = done ? a + " 挑战 " + b + ", " + display(users.get(c.winner)) + " 获胜"
                  : a + " 向 " + b + " 发起" + c.hours + "小时挑战";
               o.s(String.valueOf(c.id)).s(text).s(a).s(now(c.created));
            }
            return o.bytes();
         }
         case "fetchMessages": {
            List<Msg> list = new ArrayList<>();
            for (Msg m : messages) if (m.to.equals(uid)) list.add(0, m);
            List<Msg> rows = page(list, in.u(4), in.u(4), o);
            o.u(rows.size(), 4);
            for (Msg m : rows) {
               o.s(m.title).s(display(users.get(m.from))).s(m.from).s(m.time).s(m.text).u(m.delivered ? 0 : 1, 4);
               m.delivered = true;
            }
            return o.bytes();
         }
         case "addFriend": {
            String other = in.s();
            User u = users.get(other);
            if (u == null || u == me) return o.u(0, 1).bytes();
            String[] incoming = find(other, uid);
            if (incoming != null) {
               requests.remove(incoming);
               befriend(me, u);
               post(uid, "和" + display(u) + "成为了好友", t);
            } else if (!me.friends.contains(other) && find(uid, other) == null) {
               requests.add(new String[] { uid, other });
            }
            return o.u(1, 1).bytes();
         }
         case "ignoreRequest":
            return o.u(requests.remove(find(in.s(), uid)) ? 1 : 0, 1).bytes();
         case "deleteFriend": {
            String other = in.s();
            boolean had = me.friends.remove(other);
            if (users.containsKey(other)) users.get(other).friends.remove(uid);
            return o.u(had ? 1 : 0, 1).bytes();
         }
         case "deleteMessage": {
            String title = in.s();
            boolean had = messages.removeIf(m -> m.to.equals(uid) && m.title.equals(title));
            return o.u(had ? 1 : 0, 1).bytes();
         }
         case "deleteChallenge": {
            String id = in.s();
            challenges.removeIf(c -> String.valueOf(c.id).equals(id) && (c.from.equals(uid) || c.to.equals(uid)));
            return o.bytes();
         }
         case "sendMessage": {
            String to = in.s(), text = in.s();
            if (!users.containsKey(to)) return null;
            message(uid, to, text, t);
            unlock(me, 3, t);
            return o.bytes();
         }
         case "sendPost":
            post(uid, in.s(), t);
            unlock(me, 3, t);
            return o.bytes();
         case "createChallenge": {
            String to = in.s();
            int hours = in.u(4);
            if (!users.containsKey(to) || to.equals(uid)) return null;
            challenge(uid, to, hours, t);
            unlock(me, 2, t);
            post(uid, "向" + display(users.get(to)) + "发起了挑战", t);
            return o.bytes();
         }
         default:
            return null;
      }
   }

   private String[] find(String from, String to) {
      for (String[] r : requests) if (r[0].equals(from) && r[1].equals(to)) return r;
      return null;
   }

   private byte[] users(Out o, List<User> list) {
      List<User> all = byScore(new ArrayList<>(users.values()));
      o.u(list.size(), 4);
      for (User u : list) user(o, u, all.indexOf(u) + 1, "");
      return o.bytes();
   }
}
