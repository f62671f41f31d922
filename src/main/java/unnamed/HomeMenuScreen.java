/*
 * Home screen: a profile header on top and a grid of six buttons in two rows of three below it.
 * Choosing an enabled button sets Game.screen.pendingState to its index plus one, and a disabled
 * button does nothing. paint adds a one-pixel divider under the header.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class HomeMenuScreen extends MenuScreen {
    public ProfileHeader titleBar;

    public ItemTable menuScroll;

    private static String[] menuLabels = { "排行", "成就", "挑战", "评论", "好友", "消息" };

    private static Button[] menuButtons;

    public ItemTable menuList;

    public HomeMenuScreen() {
        this.init();
    }

    public void init() {
        this.titleBar = new ProfileHeader(this.y, width);
        this.addItem(this.titleBar);
        this.menuList = new ItemTable();
        this.menuList.enabled = false;
        // The buttons are static and recreated on every init. Labels and Game.menuEnabled share
        // indexes, six entries each.
        HomeMenuScreen.menuButtons = new Button[6];
        for (int i = 0; i < HomeMenuScreen.menuButtons.length; ++i) {
            HomeMenuScreen.menuButtons[i] = new Button(HomeMenuScreen.menuLabels[i], DefaultFonts.font);
            HomeMenuScreen.menuButtons[i].height = 21;
            HomeMenuScreen.menuButtons[i].enabled = Game.menuEnabled[i];
            this.menuList.addItem(HomeMenuScreen.menuButtons[i]);
        }
        final int gridY = this.titleBar.y + this.titleBar.height + 1;
        // Button width is menuWidth minus two 9 px margins and two 12 px gaps, split three ways.
        // For example, menuWidth 240 gives (240 − 42) / 3 = 66, with columns at x 9, 87 and 165.
        final int buttonWidth = (super.menuWidth - 9 - 9 - 12 - 12) / 3;
        int rowY = 4;
        // three buttons per row
        for (int j = 0; j < HomeMenuScreen.menuButtons.length; ++j) {
            HomeMenuScreen.menuButtons[j].x = 9 + j % 3 * (buttonWidth + 12);
            HomeMenuScreen.menuButtons[j].width = buttonWidth;
            // The second row starts at index 3 and sits one button height plus 4 lower: 4 + 21 + 4
            // = 29.
            if (j == 3) {
                rowY += 4 + HomeMenuScreen.menuButtons[2].height;
            }
            HomeMenuScreen.menuButtons[j].y = rowY;
        }
        // Grid height is the last row's y plus one more row and gap: 29 + 25 = 54.
        final int gridHeight = rowY + (4 + HomeMenuScreen.menuButtons[2].height);
        this.menuList.setBounds(0, gridY, super.menuWidth, gridHeight);
        this.menuList.contentHeight = gridHeight;
        this.menuList.select(0);
        this.addItem(this.menuList);
    }

    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        graphics.setFont(DefaultFonts.font);
        graphics.setColor(11908533);
        // Drawn after super.paint so it lies on top, along the bottom edge of the title bar.
        graphics.fillRect(0, this.titleBar.y + this.titleBar.height, super.menuWidth, 1);
    }

    public void onAction(final Object source, final int index) {
        super.onAction(source, index);
        if (source == this.menuList && ((Button) this.menuList.getSelected()).enabled) {
            // For example, the third button (index 2) sets pendingState 3.
            Game.screen.pendingState = this.menuList.selectedIndex + 1;
        }
    }
}
