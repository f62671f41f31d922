package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;

/**
 * Static helpers of the community half: images, drawing, text, the empty-page and pager rows, and
 * the local RMS store of unread message titles.
 */
public final class Resources {
   /** RMS store of unread message titles, one title (ByteWriter string) per record. */
   private static final String UNREAD_STORE = "sdkunread";

   /** Characters the server does not take in a message. */
   private static final String SPECIAL = "<>&\"'\\%#|^~`{}[]";

   /** Loads an image resource; null when the path is null or the image is missing. */
   public static Image loadImage(String path) {
      if (path == null) {
         return null;
      }
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         System.out.println("no image " + path);
         return null;
      }
   }

   /** A grey copy of image, keeping its alpha; null stays null. */
   public static Image grayscale(Image image) {
      if (image == null) {
         return null;
      }
      int w = image.getWidth();
      int h = image.getHeight();
      int[] argb = new int[w * h];
      image.getRGB(argb, 0, w, 0, 0, w, h);
      for (int i = 0; i < argb.length; i++) {
         int p = argb[i];
         int grey = (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
         argb[i] = (p & 0xFF000000) | (grey << 16) | (grey << 8) | grey;
      }
      return Image.createRGBImage(argb, w, h, true);
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   public static void fillRect(Graphics g, int rgb, int x, int y, int w, int h) {
      g.setColor(rgb);
      g.fillRect(x, y, w, h);
   }

   /** Draws s with its centre at (cx, cy) in the current font. */
   public static void drawCentered(Graphics g, String s, int cx, int cy) {
      if (s == null) {
         return;
      }
      g.drawString(s, cx, cy - (g.getFont().getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
   }

   /** "yyyyMMddHHmmss" (or its first 12 digits) as "yyyy-MM-dd HH:mm"; other text unchanged. */
   public static String formatTime(String time) {
      if (time == null || time.length() < 12) {
         return time == null ? "" : time;
      }
      for (int i = 0; i < 12; i++) {
         if (time.charAt(i) < '0' || time.charAt(i) > '9') {
            return time;
         }
      }
      return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
            + time.substring(8, 10) + ":" + time.substring(10, 12);
   }

   /** Breaks text into lines no wider than width in font, at '\n' and wherever the width runs out. */
   public static String[] wrapText(String text, int width, Font font) {
      Vector lines = new Vector();
      if (text != null) {
         int start = 0;
         int i = 0;
         while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n') {
               lines.addElement(text.substring(start, i));
               start = ++i;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
               lines.addElement(text.substring(start, i));
               start = i;
            } else {
               i++;
            }
         }
         if (start < text.length()) {
            lines.addElement(text.substring(start));
         }
      }
      String[] out = new String[lines.size()];
      lines.copyInto(out);
      return out;
   }

   /** Adds text to content as lines wrapped to width, each in colour rgb. */
   public static void addWrappedText(DialogContent content, String text, int width, int rgb) {
      String[] lines = wrapText(text, width, content.font);
      for (int i = 0; i < lines.length; i++) {
         content.addText(lines[i], rgb);
      }
   }

   /** The row shown instead of an empty page: a full-width button saying there is nothing. */
   public static Item emptyNotice(int width, byte margin) {
      MenuButton notice = new MenuButton();
      notice.font = DefaultFonts.font;
      notice.label = "暂无内容";
      notice.setBounds(margin, 0, width - margin - margin, notice.font.getHeight() + margin + margin);
      return notice;
   }

   /**
    * Appends the pager row to list: "第cur/total页" and the focusable 上一页 and 下一页 labels. The
    * screens treat the last row as the pager and read the chosen label; both labels are always
    * there (the server clamps the page it returns), so the row always has something to focus.
    */
   public static void layoutList(ItemTable list, int width, int totalPages, int curPage) {
      PagerRow pager = new PagerRow();
      pager.width = width;
      DialogContent content = new DialogContent();
      content.font = DefaultFonts.font;
      // Set once for the bounds the labels lay out in, and again so the row fits them.
      pager.setContent(content);
      content.addText("第" + curPage + "/" + totalPages + "页", 0);
      content.addText("上一页", 0x3F760A);
      content.actions.addElement(content.entries.lastElement());
      content.addText("下一页", 0x3F760A);
      content.actions.addElement(content.entries.lastElement());
      pager.setContent(content);
      list.addItem(pager);
   }

   /** True when text holds a character the server does not take (see SPECIAL) or a control character. */
   public static boolean containsSpecial(String text) {
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (c < ' ' || SPECIAL.indexOf(c) >= 0) {
            return true;
         }
      }
      return false;
   }

   /** The text as it is sent: trimmed, line breaks and tabs turned into spaces. */
   public static String encode(String text) {
      StringBuffer sb = new StringBuffer(text.trim());
      for (int i = 0; i < sb.length(); i++) {
         if (sb.charAt(i) < ' ') {
            sb.setCharAt(i, ' ');
         }
      }
      return sb.toString();
   }

   /** The unread titles kept on the phone: title -> Integer record id. */
   public static Hashtable loadUnreadMap() {
      Hashtable map = new Hashtable();
      javax.microedition.rms.RecordStore rs = null;
      try {
         rs = javax.microedition.rms.RecordStore.openRecordStore(UNREAD_STORE, true);
         RecordEnumeration en = rs.enumerateRecords(null, null, false);
         while (en.hasNextElement()) {
            int id = en.nextRecordId();
            map.put(new BinaryReader(rs.getRecord(id)).readString(), new Integer(id));
         }
         en.destroy();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeStore(rs);
      }
      return map;
   }

   /** Records title as unread on the phone (the server reports a message as new only once). */
   public static void markUnread(String title) {
      if (loadUnreadMap().containsKey(title)) {
         return;
      }
      ByteWriter w = new ByteWriter();
      w.writeString(title);
      new RecordStore(UNREAD_STORE).addRecord(w.toByteArray());
   }

   /** Removes one unread mark by its record id. */
   public static void clearUnreadMark(int recordId) {
      new RecordStore(UNREAD_STORE).deleteRecord(recordId);
   }

   private static void closeStore(javax.microedition.rms.RecordStore rs) {
      try {
         if (rs != null) {
            rs.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }
}
