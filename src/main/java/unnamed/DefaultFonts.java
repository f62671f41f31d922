/*
 * Three system fonts, made once when the class loads: plain and bold at medium size, and plain at
 * small size.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** The community's fonts. */
public final class DefaultFonts {
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
