package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing, text, hit-test and random helpers shared by the game screens.
 */
public final class GraphicsUtil {
   private static final Random random = new Random();

   /**
    * Loads an image from the jar. A missing resource is reported and replaced by a blank 1x1
    * image, so callers that read its size at once keep running.
    */
   public static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         System.out.println("image missing: " + path);
         return Image.createImage(1, 1);
      }
   }

   /**
    * Draws the source rect (srcX,srcY,w,h) of img at (x,y) with a Sprite transform 0..7. The
    * source rect is cut to the image, so a rect outside the image draws nothing.
    */
   public static void drawRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int w, int h, int transform) {
      if (img == null) {
         return;
      }
      if (srcX < 0) {
         w += srcX;
         x -= srcX;
         srcX = 0;
      }
      if (srcY < 0) {
         h += srcY;
         y -= srcY;
         srcY = 0;
      }
      if (srcX + w > img.getWidth()) {
         w = img.getWidth() - srcX;
      }
      if (srcY + h > img.getHeight()) {
         h = img.getHeight() - srcY;
      }
      if (w <= 0 || h <= 0) {
         return;
      }
      if (transform < 0 || transform > 7) {
         transform = 0;
      }
      g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * The same region draw without a transform, with the size given before the source position.
    */
   public static void drawRegion(Graphics g, Image img, int x, int y, int w, int h, int srcX, int srcY) {
      drawRegion(g, img, x, y, srcX, srcY, w, h, 0);
   }

   /**
    * Draws the digits of text from a strip of ten equal cells (0..9), 9 px apart, with the top left
    * of the first digit at (x,y). Other characters leave their place empty.
    */
   public static void drawDigits(Graphics g, Image digits, String text, int x, int y) {
      int cellW = digits.getWidth() / 10;
      int cellH = digits.getHeight();
      for (int i = 0; i < text.length(); i++) {
         int d = text.charAt(i) - '0';
         if (d >= 0 && d <= 9) {
            drawRegion(g, digits, x + i * 9, y, d * cellW, 0, cellW, cellH, 0);
         }
      }
      g.setClip(0, 0, 240, 320);
   }

   /**
    * Draws text in shade offset by (offset,offset), then in fg on top at (x,y).
    */
   public static void drawShadowedText(Graphics g, String text, int fg, int shade, int x, int y, int anchor, int offset) {
      g.setColor(shade);
      g.drawString(text, x + offset, y + offset, anchor);
      g.setColor(fg);
      g.drawString(text, x, y, anchor);
   }

   /**
    * Splits text at sep, then breaks each part into lines no wider than width. Empty parts give no
    * line. A part that starts with '#' (a centred line) keeps the '#' on each of its lines.
    */
   public static String[] wrapText(String text, Font font, char sep, int width) {
      Vector lines = new Vector();
      int start = 0;
      while (text != null && start <= text.length()) {
         int end = text.indexOf(sep, start);
         if (end < 0) {
            end = text.length();
         }
         String part = text.substring(start, end);
         String mark = "";
         if (part.length() > 0 && part.charAt(0) == '#') {
            mark = "#";
            part = part.substring(1);
         }
         while (part.length() > 0) {
            int n = 1;
            while (n < part.length() && font.stringWidth(part.substring(0, n + 1)) <= width) {
               n++;
            }
            lines.addElement(mark + part.substring(0, n));
            part = part.substring(n);
         }
         start = end + 1;
      }
      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * UTF-8 bytes of s; null gives an empty array.
    */
   public static byte[] convert(String s) {
      if (s == null) {
         return new byte[0];
      }
      try {
         return s.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         return s.getBytes();
      }
   }

   /**
    * The string of UTF-8 bytes; null gives "".
    */
   public static String convert(byte[] data) {
      if (data == null) {
         return "";
      }
      try {
         return new String(data, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         return new String(data);
      }
   }

   /**
    * Boxes given by corners (left, top, right, bottom); touching edges do not overlap.
    */
   public static boolean rectsOverlap(int l, int t, int r, int b, int l2, int t2, int r2, int b2) {
      return l < r2 && l2 < r && t < b2 && t2 < b;
   }

   /**
    * Tests an obstacle box (first) against a player box (second), both in map pixels. 0 = apart; -1
    * = a crash, overlapping at least margin px on both axes; otherwise a graze, coded by where the
    * obstacle lies: 1 upper left, 2 upper right, 3 lower left, 4 lower right.
    */
   public static int collide(int margin, int l, int t, int r, int b, int l2, int t2, int r2, int b2) {
      if (!rectsOverlap(l, t, r, b, l2, t2, r2, b2)) {
         return 0;
      }
      int depthX = Math.min(r, r2) - Math.max(l, l2);
      int depthY = Math.min(b, b2) - Math.max(t, t2);
      if (depthX >= margin && depthY >= margin) {
         return -1;
      }
      int code = l + r < l2 + r2 ? 1 : 2;
      if (t + b > t2 + b2) {
         code += 2;
      }
      return code;
   }

   /**
    * A random int, never negative.
    */
   public static int randomInt() {
      return random.nextInt() >>> 1;
   }

   /**
    * A random int from min to max, both included.
    */
   public static int randomRange(int min, int max) {
      return min + randomInt() % (max - min + 1);
   }
}
