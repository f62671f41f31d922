/*
 * Drives the community's achievement screens in the emulator against a stub server, using the key
 * and row helpers imported from RankingChallengeTest. Each test starts a fresh server and enters
 * the community home in up(), and down() stops the emulator before the server. The tests check the
 * row texts of the own and friends tables, scrolling, and that the friends list is fetched once
 * and then reused.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.RankingChallengeTest.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The community's achievements: my achievements, friends' achievements (helpers: RankingChallengeTest). */
public class AchievementTest {
   stubs.StubServer s;

   @Before
   public void up() throws Exception {
      // Port 0 lets the server take a free port; enterHome is given the server itself, so it can
      // learn that port.
      s = stubs.StubServer.start(0);
      enterHome(s);
   }

   @After
   public void down() {
      Emu.stop();
      s.stop();
   }

   /** FriendListScreen's rows: header, the "好友X的成就" strip, then the list. */
   static ItemTable friendRows() {
      return (ItemTable) d().current.items.elementAt(2);
   }

   @Test
   public void myAchievementsUnlockedAboveLockedScrollAndBack() {
      Game.createChallenge("u1", 6); // unlocks 挑战者
      AchievementScreen a = (AchievementScreen) open(1, AchievementScreen.class);
      // Fields in row() output are separated by |, so the pattern ends with an escaped bar;
      // unlocked rows end in a timestamp, while the locked rows below have none.
      String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|";
      assertTrue(row(a.ownTable, 0).matches("新手上路\\|null\\|1\\|第一次进入互动社区\\|null\\|" + time)); // name, star, type, text, time
      assertTrue(row(a.ownTable, 1).matches("挑战者\\|null\\|2\\|发起一次挑战\\|null\\|" + time));
      assertEquals("广交朋友|拥有3个好友|", row(a.ownTable, 2));
      assertEquals("车神|积分超过5000|", last(a.ownTable));
      assertSame(ProfileHeader.lockIcon, get(a.ownTable.items.elementAt(2), "icon")); // locked rows: the lock
      // Moving down to row 4 scrolls the table; the four ups that follow bring it back to the top,
      // where scrollY is 0 again.
      downTo(a.ownTable, 4);
      assertTrue(a.ownTable.scrollY > 0);
      tap(-1, -1, -1, -1);
      assertEquals(0, a.ownTable.scrollY);
      tap(-7); // back
      Emu.waitFor("community home", 5000, () -> d().current instanceof PagedMenuScreen);
   }

   @Test
   public void friendsAchievementsListFriendsAndOpenOne() {
      AchievementScreen a = (AchievementScreen) open(1, AchievementScreen.class);
      tap(-4); // 好友成就
      idle();
      assertEquals(1, a.friendTable.items.size()); // the player's own entry is dropped
      assertEquals("飞车小王|null|2|", row(a.friendTable, 0)); // name, star, count
      tap(-5);
      Emu.waitFor("friend's achievements", 5000, () -> d().current instanceof FriendListScreen);
      assertEquals("好友飞车小王的成就", ((Item) ((ItemTable) d().current.items.elementAt(1)).items.elementAt(0)).label);
      assertEquals(2, friendRows().items.size());
      assertTrue(row(friendRows(), 0).startsWith("新手上路|"));
      assertTrue(row(friendRows(), 1).startsWith("车神|"));
      tap(-7); // back
      Emu.waitFor("achievements again", 5000, () -> d().current instanceof AchievementScreen);
   }

   @Test
   public void friendsTabLoadsOnceAndAFriendWithoutAchievementsShowsTheNotice() {
      befriend("u6"); // 车手1: nothing unlocked
      AchievementScreen a = (AchievementScreen) open(1, AchievementScreen.class);
      tap(-4); // 好友成就: loads
      idle();
      // Kept so that the later assertSame can prove the second visit reuses this Vector instead of
      // fetching a new one.
      java.util.Vector loaded = AchievementScreen.friendList;
      assertEquals("车手1|null|0|", row(a.friendTable, 1));
      befriend("u7"); // a later friend is not fetched again on the next visits
      tap(-3, -4); // 我的成就, 好友成就
      idle();
      assertSame(loaded, AchievementScreen.friendList);
      // Still two rows, because u7 was befriended after the list had loaded.
      assertEquals(2, a.friendTable.items.size());
      tap(-2, -5); // 车手1
      Emu.waitFor("friend's achievements", 5000, () -> d().current instanceof FriendListScreen);
      assertEquals("u6", FriendListScreen.achieveKey);
      assertEquals("暂无内容", row(friendRows(), 0));
   }
}
