/*
 * Shows a black 240 by 320 screen with three sprites and waits for a sound choice. Key code -6
 * turns sound on and -7 turns it off, and both move to state 15. Other keys are ignored, and tick
 * and dispose do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundPromptScreen extends Panel {
    public SoundPromptScreen(GameContext screen) {
        super(screen);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);

        this.screen.sprites.drawSprite(g, 120, 273, 0);
        this.screen.sprites.drawSprite(g, 2, 318, 116);
        this.screen.sprites.drawSprite(g, 238, 318, 117);
    }

    public final void dispose() {
    }

    public final void init() {
        // Readies the owning screen when this panel starts.
        this.screen.prepare();
    }

    public final void keyPressed(int keyCode) {
        if (keyCode == -6) {
            this.screen.sound.on = true;
            this.screen.setState(15);
        } else if (keyCode == -7) {
            this.screen.sound.on = false;
            this.screen.setState(15);
        }
    }

    public final void tick() {
    }
}
