package unnamed;

import javax.microedition.lcdui.Font;

/** One run of text added to a DialogContent; sized to its text. */
public class TextItem extends Item {

   public TextItem(String text, int rgb, Font font) {
      super(rgb, text == null ? "" : text, font);
   }
}
