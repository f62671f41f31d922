/*
 * Plain holder for an icon entry: four text fields that start empty and an image that starts null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameIcon {
    public String name = "";
    public String tip = "";
    public String description = "";
    public String key = "";
    public Image icon = null;
}
