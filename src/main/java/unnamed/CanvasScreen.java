/*
 * Adapts ScreenBase to the canvas loop: update runs the base state machine, enterState passes each
 * new state to showState, and render draws through paint only when state is not -1. The
 * constructor copies width and height from GameCanvas, so the canvas must have read its size
 * before any screen is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ═══════════════════════════════════════════════════════════════════════════════
// CanvasScreen  extends ScreenBase
// ═══════════════════════════════════════════════════════════════════════════════
public abstract class CanvasScreen extends ScreenBase {
    public int width;
    public int height;

    public static int frameCounter;

    public static int maxRetries = 10;

    public CanvasScreen() {
        height = GameCanvas.screenHeight;
        width = GameCanvas.screenWidth;
    }

    public final void update() {
    	super.update();
    }

    /**
     * Entering a state forwards the state number to showState.
     */
    public final void enterState(int newState){
    	showState(newState);
    }

    public final void render(Graphics g) {
		if (state == -1) {
			System.out.println("  myscreen  尚未初始化  !!!!");
		}
		else {
			paint(g);
		}
	}

    public abstract void paint(Graphics g);
    public abstract void showState(int newState);

}
