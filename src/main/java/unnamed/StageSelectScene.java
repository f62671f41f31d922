/*
 * Draws the stage map with an icon on each unlocked stage and the chosen stage's two-digit number.
 * When selectable is false, it shows the stage after the current one blinking, ignores keys and
 * calls the screen's advance once 23 ticks have passed. When selectable is true, keys move a
 * bobbing cursor over the unlocked stages and a confirm key starts the chosen stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScene extends Panel {
    /**
     * Counts ticks since init. Taken modulo 8, it drives the blink and the cursor bob, and in
     * non-selectable mode it times the exit.
     */
    private int animationTick;
    public boolean selectable;
    private int selectedStage;
    private Image backgroundImage;
    private Image enabledIcon;
    private Image numberFont;
    private Image stageNameImage;

    public StageSelectScene(GameContext context) {
        super(context);
    }

    public final void paint(Graphics g) {
        g.drawImage(this.backgroundImage, 0, 0, 0);
        // Only stages below unlockedStage get an icon, so the blinking stage is seen only when it
        // is already counted as unlocked.
        for (int stage = 0; stage < super.screen.unlockedStage; ++stage) {
            // The newly unlocked stage blinks while not selectable
            if (!this.selectable && stage == this.selectedStage && (this.animationTick % 8) <= 2) {
                continue;
            }
            g.drawImage(this.enabledIcon, StageMap.positions[stage][0], StageMap.positions[stage][1], 0);
        }

        g.drawImage(super.screen.softKeyBar.barImage, 120, 295, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(this.stageNameImage, 120, 297, Graphics.TOP | Graphics.HCENTER);

        // Pads the 1-based stage number to two digits: selectedStage 4 shows 05, and 11 shows 12.
        String s = this.selectedStage + 1 < 10 ? new StringBuffer().append("0").append(this.selectedStage + 1).toString() : Integer.toString(this.selectedStage + 1);
        GraphicsUtil.drawDigits(g, this.numberFont, s, 105, 300);

        if (this.selectable) {
            // The cursor sits 3 pixels higher on ticks whose remainder modulo 8 is above 2, so it
            // bobs once every 8 ticks.
            if ((this.animationTick % 8) > 2) {
                g.drawImage(super.screen.cursorImage, StageMap.positions[this.selectedStage][0] + 3, StageMap.positions[this.selectedStage][1] + 3, 0);
            } else {
                g.drawImage(super.screen.cursorImage, StageMap.positions[this.selectedStage][0] + 3, StageMap.positions[this.selectedStage][1] + 6, 0);
            }
        }

        if (this.selectable) {
            super.screen.softKeyBar.draw(g, (byte) 0, (byte) -1, (byte) 1);
        }
    }

    public final void dispose() {
        this.backgroundImage = null;
        this.enabledIcon = null;
        this.numberFont = null;
        this.stageNameImage = null;
    }

    public final void init() {
        this.animationTick = 0;
        super.screen.overlay = null;

        // Selectable mode starts on the current stage. Otherwise index currentStage is used, which
        // is the stage after the current one and the one that blinks.
        this.selectedStage = super.screen.currentStage - 1;
        if (!this.selectable) {
            this.selectedStage++;
        }

        TraceLog.log.append("L187");
        this.numberFont = GraphicsUtil.loadImage("/num.png");
        this.stageNameImage = GraphicsUtil.loadImage("/stageNum.png");
        this.backgroundImage = GraphicsUtil.loadImage("/mapStage.png");
        this.enabledIcon = GraphicsUtil.loadImage("/enabel.png");
        TraceLog.log.append("L188");
    }

    public final void keyPressed(int key) {
        if (!this.selectable) {
            return;
        }

        switch (key) {
            case -7:
            case -11:
                super.screen.setState(13);
                return;
            case -5:
            case -6:
                // Starts the chosen stage only if it is unlocked, storing it in currentStage as a
                // 1-based number.
                if (this.selectedStage + 1 <= super.screen.unlockedStage) {
                    super.screen.currentStage = this.selectedStage + 1;
                    super.screen.startStage();
                }
                break;
            case -3:
            case -1:
                // Keys -1 and -3 move back one stage and keys -2 and -4 move forward one, clamped
                // between 0 and the last unlocked stage.
                if (this.selectedStage > 0) {
                    this.selectedStage--;
                }
                break;
            case -4:
            case -2:
                if (this.selectedStage < super.screen.unlockedStage - 1) {
                    this.selectedStage++;
                }
                break;
        }
    }

    public final void tick() {
        if (this.selectable) {
            this.animationTick++;
            return;
        }

        this.animationTick++;
        // From tick 23 onward, every tick calls advance again.
        if (this.animationTick >= 23) {
            super.screen.advance();
        }
    }
}
