/*
 * A header row showing the current user's head image and name with a (修改) button. Its static
 * images load once, when the class initializes, and other screens use them: the unread icon goes
 * in message rows and the selected head image in player rows. With no current user, a placeholder
 * profile fills the row, and when the head image fails to load the default one is used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProfileHeader extends IconTextRow
{
    public static Image defaultHeadImage = Resources.loadImage("/res/head.png");
    public static Image selectedHeadImage = Resources.loadImage("/res/head_s.png");
    public static Image achievementIcon = Resources.loadImage("/res/achieve_icon.png");
    public static Image unreadIcon = Resources.loadImage("/res/unreadMsg.png");
    /**
     * The lock image is kept as a grayscale copy.
     */
    public static Image lockIcon = Resources.grayscale(Resources.loadImage("/res/lock.png"));
    public UserInfo profile;
    private Image avatar;

    public ProfileHeader(int y, int width)
    {
        super(y, width);

        if (Game.currentUser == null)
        {
            this.profile = new UserInfo();
            this.profile.userName = "\u53EE\u5F53";
            this.profile.province = "\u6C5F\u82CF";
            this.profile.city = "\u5357\u4EAC";
            this.profile.signature = "\u5F00\u5FC3";
        }
        else
        {
            this.profile = Game.currentUser;
        }
        this.avatar = Resources.loadImage(Game.headImagePath);

        if (this.avatar == null)
            this.avatar = defaultHeadImage;

        // The icon must be set before buildProfileView, whose layoutText reads the icon's width.
        this.setIcon(this.avatar);
        this.buildProfileView();
    }

    public final DialogContent buildProfileView()
    {
        DialogContent content = new DialogContent();
        content.font = DefaultFonts.font;
        // Laid out once while empty so the content has bounds before text is added, then again at
        // the end so the row fits the text.
        this.layoutText(content);
        content.spacing = 10;
        Item nameItem = content.addText(this.profile.userName, 0x3f760a);
        Item editButton = new Item(0x3f760a, "(\u4fee\u6539)");
        // The edit button sits right after the name on the same line and takes the name's height.
        editButton.x = nameItem.x + nameItem.width;
        editButton.y = nameItem.y;
        editButton.height = nameItem.height;
        editButton.width = content.font.stringWidth("(\u4fee\u6539)");
        content.entries.addElement(editButton);
        content.actions.addElement(editButton);
        content.focused = false;
        content.select(0);
        this.layoutText(content);
        return content;
    }

    public final void paint(Graphics g)
    {
        this.fillBackground(g, 15527148);
        super.paint(g);
    }
}
