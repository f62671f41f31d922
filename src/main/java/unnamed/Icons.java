package unnamed;

import javax.microedition.lcdui.Image;

/** Shared community icons. */
public final class Icons {
   /** The bullet in front of each news row. */
   public static Image listIcon = Resources.loadImage("/res/list_icon.png");
}
