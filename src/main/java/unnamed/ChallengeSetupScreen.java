/*
 * Lets the player pick a challenge length from four hour values, then confirm or cancel. One
 * DialogContent row holds a label, a left arrow, the value field, a right arrow, a unit, and
 * confirm and cancel buttons. Only the arrows and the two buttons are added to actions, so
 * selectedIndex 0 to 3 means left, right, confirm and cancel. Confirming starts
 * ChallengeStartThread behind the loading indicator.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Screen for setting challenge parameters.
 */
public final class ChallengeSetupScreen extends MenuScreen {
    private DialogContent durationMenu;
    public CaptionedField durationItem;
    private String arrowRight = "＞";
    private String arrowLeft = "＜";
    private String[] durationOptions = new String[] { "6", "12", "24", "48" };
    /**
     * Index into durationOptions, kept within 0 to 3 by onAction.
     */
    private int selectedIndex = 0;
    int stepSize = 1;
    /**
     * Time of the last confirmation that was accepted, used by the one-second guard.
     */
    private long lastActionTime = 0L;
    public static String opponentUid;

    public ChallengeSetupScreen() {
        this.addLabel("发起挑战", 25, this.y, 10);
        this.durationMenu = new DialogContent();
        this.durationMenu.setBounds(this.x, this.y + 25, this.width, this.height - 8);
        this.durationMenu.bordered = false;
        this.durationMenu.indent = 6;
        this.durationMenu.spacing = 8;
        final DialogContent durationMenu = this.durationMenu;
        this.font = DefaultFonts.font;
        // Four fifths of the dialog width, and the duration field gets a quarter of that. For
        // example, width 200 gives rowWidth = 160 and a field 40 wide.
        final int rowWidth = (durationMenu.width << 2) / 5;
        Item item = new Item(0, "持续时间：", DefaultFonts.boldFont);
        // The label goes into entries but not actions, so the cursor skips it.
        durationMenu.add(item);
        durationMenu.addText(arrowLeft, 4158986, DefaultFonts.smallFont);
        durationMenu.actions.addElement(durationMenu.entries.lastElement());
        this.durationItem = new CaptionedField(null, this.font, rowWidth >> 2);
        this.durationItem.label = this.durationOptions[this.selectedIndex];
        durationMenu.add(this.durationItem);
        durationMenu.addText(arrowRight, 4158986, DefaultFonts.smallFont);
        durationMenu.actions.addElement(durationMenu.entries.lastElement());
        durationMenu.addText("小时", 0, DefaultFonts.boldFont);
        item = new Item(4158986, "确定", durationMenu.font);
        durationMenu.add(item);
        durationMenu.actions.addElement(durationMenu.entries.lastElement());
        item = new Item(4158986, "取消", durationMenu.font);
        durationMenu.add(item);
        item.x += 10;
        durationMenu.actions.addElement(durationMenu.entries.lastElement());
        this.addItem(this.durationMenu);
        // The cursor starts on the left arrow.
        this.durationMenu.select(0);
        this.addItem(durationMenu);
        durationMenu.focused = true;
    }

    public final void onAction(final Object source, final int index) {
        super.onAction(source, index);
        if (source == this.durationMenu) {
            // The left arrow steps back without wrapping. At "6" (index 0) nothing changes.
            if (this.durationMenu.selectedIndex == 0) {
                if (this.selectedIndex - 1 >= 0) {
                    this.durationItem.label = this.durationOptions[--this.selectedIndex];
                }
            } else if (this.durationMenu.selectedIndex == 1) {
                // The right arrow stops at the last option, "48".
                if (this.selectedIndex + 1 <= this.durationOptions.length - 1) {
                    this.durationItem.label = this.durationOptions[++this.selectedIndex];
                }
            } else if (this.durationMenu.selectedIndex == 2) {
                // ignore repeated confirmations within one second
                if (System.currentTimeMillis() - this.lastActionTime < 1000L) {
                    return;
                }
                this.lastActionTime = System.currentTimeMillis();
                Game.showLoading();
                new ChallengeStartThread(this).start();
            } else if (this.durationMenu.selectedIndex == 3) {
                // Cancel sets the same pendingState as action code 98 in handleKey.
                Game.screen.pendingState = 1;
            }
        }
    }

    /**
     * DOWN from either arrow jumps to confirm (index 2), and UP from confirm or cancel goes back
     * to the right arrow (index 1). Except after 98 or 99, durationMenu.handleKey still receives
     * the key afterwards.
     */
    public final void handleKey() {
        super.handleKey();
        if (GameCanvas.pressedAction == 98) {
            Game.screen.pendingState = 1;
        } else if (GameCanvas.pressedAction == 99) {
            Game.startChallenge();
        } else if (this.durationMenu.selectedIndex <= 1 && GameCanvas.pressedAction == Canvas.DOWN) {
            this.durationMenu.selectedIndex = 2;
            this.durationMenu.refresh();
        } else if (this.durationMenu.selectedIndex > 1 && GameCanvas.pressedAction == Canvas.UP) {
            this.durationMenu.selectedIndex = 1;
            this.durationMenu.refresh();
        }
        this.durationMenu.handleKey();
    }
}
