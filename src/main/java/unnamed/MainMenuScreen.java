/*
 * Pause menu drawn on a panel: six slots in a zig-zag column, each a strip from menuBack.png with
 * a word frame from menuWord.png. Keys move the selection with wraparound, and the select keys map
 * the slot through itemActions to a state change, a sound toggle or a confirmation dialog. A
 * shared static DialogView draws over the menu and takes every key while visible. init loads the
 * images that paint needs, and dispose drops them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends Panel {
    private Image menuWordImage;

    private Image menuBackImage;

    private int itemWidth;

    private int itemHalfHeight;

    private int wordWidth;

    private int wordFrameHeight;

    private int frameCounter;

    /**
     * x and y of each slot: x alternates 50 and 65, and y steps by 50.
     */
    private int[][] itemPositions = { {
        50, 12
    }, {
        65, 62
    }, {
        50, 112
    }, {
        65, 162
    }, {
        50, 212
    }, {
        65, 262
    } };

    public int selectedItem;

    /**
     * Action code for each slot index; keyPressed switches on these codes rather than on the slot
     * index.
     */
    private byte[] itemActions = {
        0, 1, 2, 4, 5, 6
    };

    public static DialogView dialog;

    public MainMenuScreen(GameContext context) {
        super(context);
        dialog = new DialogView(context);
    }

    public final void init() {
        this.menuWordImage = GraphicsUtil.loadImage("/menuWord.png");
        this.menuBackImage = GraphicsUtil.loadImage("/menuBack.png");
        this.itemWidth = this.menuBackImage.getWidth();
        // menuBack.png holds two strips stacked vertically. Even slots draw the top strip and odd
        // slots the bottom one, at source y index % 2 × half height.
        this.itemHalfHeight = this.menuBackImage.getHeight() >> 1;
        this.wordWidth = this.menuWordImage.getWidth();
        // menuWord.png holds nine word frames of equal height, stacked vertically.
        this.wordFrameHeight = this.menuWordImage.getHeight() / 9;
        this.frameCounter = 0;
    }

    public final void dispose() {
        this.menuWordImage = null;
        this.menuBackImage = null;
    }

    public final void paint(Graphics graphics) {
        super.screen.drawPanel(graphics, 15, 10, 210, 300);
        int bob = 0;
        // When frameCounter mod 8 is 5 to 7, the selected slot is drawn 3 px lower. tick
        // advances the counter.
        if (this.frameCounter % 8 > 4)
            bob = 3;
        for (int index = 0; index < this.itemActions.length; index++) {
            // Slots 0 and 1 use frames 0 and 1. Slot 2 shows frame 2 with sound on and 3 with it
            // off. Slots 3 to 5 use frames 5 to 7.
            int wordFrame = 0;
            if (index < 2) {
                wordFrame = index;
            } else if (index == 2) {
                wordFrame = !super.screen.sound.on ? 3 : 2;
            } else {
                wordFrame = index + 2;
            }
            if (index == this.selectedItem) {
                GraphicsUtil.drawRegion(graphics, this.menuBackImage, this.itemPositions[index][0], this.itemPositions[index][1] + bob, this.itemWidth, this.itemHalfHeight, 0, index % 2 * this.itemHalfHeight);
                GraphicsUtil.drawRegion(graphics, this.menuWordImage, this.itemPositions[index][0] + 26, this.itemPositions[index][1] + 10 + bob, this.wordWidth, this.wordFrameHeight, 0, wordFrame * this.wordFrameHeight);
                // The arrow ignores the bob, so it stays still while the selected slot moves.
                graphics.drawImage(super.screen.cursorImage, this.itemPositions[index][0] + 26 + this.wordWidth + 5, this.itemPositions[index][1] + 10, 0);
                continue;
            }
            GraphicsUtil.drawRegion(graphics, this.menuBackImage, this.itemPositions[index][0], this.itemPositions[index][1], this.itemWidth, this.itemHalfHeight, 0, index % 2 * this.itemHalfHeight);
            GraphicsUtil.drawRegion(graphics, this.menuWordImage, this.itemPositions[index][0] + 26, this.itemPositions[index][1] + 10, this.wordWidth, this.wordFrameHeight, 0, wordFrame * this.wordFrameHeight);
        }
        // The dialog and its soft-key bar are drawn after the slots so they cover them.
        if (dialog != null && dialog.visible) {
            dialog.paint(graphics);
            super.screen.softKeyBar.draw(graphics, (byte) 0, (byte) -1, (byte) 7);
        }
    }

    public final void keyPressed(int key) {
        if (dialog != null && dialog.visible) {
            dialog.keyPressed(key);
            return;
        }
        switch (key) {
        case -2:
        case -4:
            // Codes −2 and −4 move forward, wrapping from the last slot to 0. Codes −1 and −3 move
            // back, wrapping from 0 to the last slot.
            this.selectedItem = (this.selectedItem + 1 == this.itemActions.length) ? 0 : (this.selectedItem + 1);
            break;
        case -1:
        case -3:
            this.selectedItem = (this.selectedItem - 1 == -1) ? (this.itemActions.length - 1) : (this.selectedItem - 1);
            break;
        case -5:
        case -6:
            switch (this.itemActions[this.selectedItem]) {
            case 0:
                super.screen.setState(8);
                break;
            case 1:
                // Saves previousState into savedState, then takes 100 coins with a floor of 0
                // before entering state 8. For example, 60 coins become 0.
                super.screen.savedState = super.screen.previousState;
                StageScreen.coins -= 100;
                if (StageScreen.coins < 0)
                    StageScreen.coins = 0;
                super.screen.setState(8);
                break;
            case 2:
                // Flips the sound flag and stops playback when sound turns off. The next paint
                // shows the matching word frame.
                super.screen.sound.on = !super.screen.sound.on;
                if (!super.screen.sound.on)
                    super.screen.sound.stop();
                break;
            case 4:
                // Stores the current state in returnState before entering the help screens and
                // picks their start page: 2 for state 3, 1 for state 4.
                super.screen.returnState = super.screen.currentState;
                super.screen.helpScreen.startPage = 2;
                super.screen.setState(3);
                break;
            case 5:
                super.screen.returnState = super.screen.currentState;
                super.screen.helpScreen.startPage = 1;
                super.screen.setState(4);
                break;
            case 6:
                // Shows the confirmation dialog. Its soft keys go to an OwnerKeyListener built on
                // this screen.
                dialog.show("确定返回主菜单？", 1,
                        new OwnerKeyListener(this));
                break;
            case 3:
                super.screen.returnState = super.screen.currentState;
                super.screen.setState(1);
                break;
            }
            break;
        }
    }

    /**
     * Advances the counter that paint uses for the bob.
     */
    public final void tick() {
        this.frameCounter++;
    }

    /**
     * Called by the closing transition into the pause menu: it opens on its first item with no
     * dialog up.
     */
    public final void show() {
        this.selectedItem = 0;
        dialog.visible = false;
    }
}
