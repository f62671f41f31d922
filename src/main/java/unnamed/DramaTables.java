package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Per-stage tables of the drama scenes, the text fonts, and the trig tables (scaled by 10000, one
 * entry per degree 0..360, sine positive upward).
 */
public final class DramaTables {
   public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static final int lineHeight = font.getHeight();

   // by stage - 1: the world caption (0..4) shown before the stage
   public static final int[] captionIds = {0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4};
   // by stage - 1: the interview after the stage (dialogue id 17..34), -1 = none
   public static final int[] dialogueIds = {-1, 34, 17, 18, -1, 19, 20, 21, 22, 23, -1, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33};
   // by stage - 1: the /dramaIcon/ image of the interview
   public static final String[] iconNames = new String[dialogueIds.length];

   public static final int[] sinTable = new int[361];
   public static final int[] cosTable = new int[361];

   static {
      for (int i = 0; i < iconNames.length; i++) {
         iconNames[i] = "drama" + dialogueIds[i];
      }
      for (int i = 0; i <= 360; i++) {
         double r = Math.toRadians(i);
         sinTable[i] = (int) Math.floor(Math.sin(r) * 10000 + 0.5);
         cosTable[i] = (int) Math.floor(Math.cos(r) * 10000 + 0.5);
      }
   }
}
