/*
 * Checks that stored game data survives being written and read back: a player packet through
 * encode and decode, a GM notice through serialize and deserialize, and a named record store after
 * it is reopened.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordTest {
   @BeforeClass
   public static void emulator() {
      Emu.init();
   }

   @Test
   public void userInfoPacketSurvivesARoundTrip() {
      UserInfoPacket p = new UserInfoPacket();
      p.userId = 70001;
      p.userName = "车手";
      p.province = 3;
      p.city = -1;
      p.phoneNum = "";
      p.score = 1234;
      UserInfoPacket back = new UserInfoPacket();
      // Matching toString output is the check; the empty phone number and the city of -1 are the
      // edge values.
      back.decode(p.encode());
      assertEquals(p.toString(), back.toString());
      // The ScoreTest cases read the player record from record 2.
      assertEquals(2, back.getRecordId());
   }

   @Test
   public void noticeMessageSurvivesARoundTrip() {
      NoticeMessage m = new NoticeMessage(300);
      m.title = "GM";
      m.content = "line one\nline two";
      m.linkUrl = null;
      m.time = "2026-12-17 10:00";
      m.read = true;
      NoticeMessage back = new NoticeMessage(0);
      // The id comes back as 300 even though back was built with 0, and a null link comes back as
      // an empty string.
      back.deserialize(m.serialize());
      assertEquals(300, back.getId());
      assertEquals("line one\nline two", back.content);
      assertEquals("", back.linkUrl);
      assertEquals(true, back.read);
   }

   @Test
   public void recordStoreKeepsReplacesAndDeletesById() {
      RecordStore store = new RecordStore("recordtest");
      int first = store.addRecord(new byte[] {1});
      int second = store.addRecord(new byte[] {2});
      store.addRecord(first, new byte[] {9, 9});
      store.addRecord(99, new byte[] {3});
      store.deleteRecord(second);
      // Deleting an id that was never added throws nothing.
      store.deleteRecord(12345);
      // A second store with the same name sees every write: first is replaced, second is gone and
      // id 99 is kept.
      RecordStore reopened = new RecordStore("recordtest");
      assertEquals(2, reopened.size());
      assertArrayEquals(new byte[] {9, 9}, reopened.readRecord(first));
      assertNull(reopened.readRecord(second));
      byte[][] all = reopened.readAllRecords();
      assertArrayEquals(new byte[] {9, 9}, all[0]);
      assertArrayEquals(new byte[] {3}, all[1]);
   }
}
