/*
 * Runs the fixed-rate frame loop for the MIDlet. run() takes the key recorded by keyPressed and
 * turns it into per-frame action codes, calls update on the current CanvasScreen, then repaints
 * synchronously and sleeps out the rest of the 100 ms frame. paint only forwards to the current
 * screen's render, and does nothing while paused or before setScreen has been called. Screen size
 * and input state live in static fields that screens read directly. hideNotify and showNotify
 * pause and resume painting and clear any pending key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// ═══════════════════════════════════════════════════════════════════════════════
// GameCanvas →←←←←←←←←←←←←←←←←←← 一个继承于Canvas 的子类
// ═══════════════════════════════════════════════════════════════════════════════
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * These device key codes mark the soft keys; both mapping methods turn them into 99 for left
     * and 98 for right, and pass any other key to getGameAction.
     */
    public static int keySoftLeft = -6;
    public static int keySoftRight = -7;

    /**
     * Target frame length in milliseconds, so the loop runs at about ten frames per second at
     * most.
     */
    private static int frameMillis = 100;

    private static CanvasScreen currentScreen;

    public static short screenWidth;
	public static short screenHeight;

	/**
	 * Height read before full-screen mode. sizeChanged compares it with screenHeight to decide
	 * whether to accept a new size.
	 */
	public static short initialHeight;

    public static boolean paused;
    public static boolean stopped;
    public static long frameStartMillis;
    public static long frameElapsed;
    public static int frameCount;

    public static String pendingMessage = null;

    /**
     * pressedAction is set only on the frame the key changes, while keyAction and rightAction are
     * set on every frame a key is pending.
     */
    public static int pressedAction;
    public static int rightAction;
    public static int keyAction;

    private static boolean pointerDown;

    private static int pointerX;
	private static int pointerY;

	private static boolean pointerDragging;
    private static int dragX;
	private static int dragY;

    private static int lastKey;
    private static int currentKey;
    public static short repeatCount;

    public GameCanvas(MIDlet midlet) {
        try {
            getGameAction(-6);
        } catch (Exception e) {
        }
        try {
            getGameAction(6);
        } catch (Exception e) {
        }
        // Read before setFullScreenMode, so initialHeight keeps the height from before the switch.
        initialHeight = (short) getHeight();
        setFullScreenMode(true);

        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
    }

    public void run() {
        while (!stopped) {
            frameCount++;
            try {
                frameStartMillis = System.currentTimeMillis();
                pressedAction = 0;
                keyAction = 0;
                rightAction = 0;

                // A new key sets pressedAction and resets repeatCount. Both key fields are cleared
                // later in this frame, so each keyPressed call is seen on one frame.
                if (lastKey != currentKey) {
                    lastKey = currentKey;
                    pressedAction = mapKeyToAction(currentKey);
                    repeatCount = 0;
                } else if (currentKey != 0) {
                    repeatCount++;
                } else {
                    repeatCount = 0;
                }

                // The action codes are filled before currentScreen.update, so the screen's
                // handleKeys reads this frame's values.
                keyAction = mapKeyToAction(currentKey);
                rightAction = mapSoftKey(currentKey);

                currentKey = 0;
                lastKey = 0;

                if (currentScreen != null) {
                    currentScreen.update();
                }

                if (pointerDown) {
                    pointerDown = false;
                }

                if (!paused) {
                    repaint();
                    serviceRepaints();
                }

                // Example: a frame that took 30 ms sleeps 70 ms, and one that took 120 ms does not
                // sleep. frameElapsed is then measured again so it includes the sleep.
                if ((frameElapsed = System.currentTimeMillis() - frameStartMillis) < frameMillis) {
                    Resources.sleep(frameMillis - frameElapsed);
                }
                frameElapsed = System.currentTimeMillis() - frameStartMillis;
            } catch (Exception e) {
                ;
            }
        }
    }

    public static void setScreen(CanvasScreen screen) {
        currentScreen = screen;
    }

    protected final void sizeChanged(int width, int height) {
        super.sizeChanged(width, height);
        // The new size is taken only while screenHeight still equals initialHeight; once the two
        // differ, later size changes are ignored.
        if (initialHeight == screenHeight) {
            screenHeight = (short) height;
            screenWidth = (short) width;
        }
    }

    public final void paint(Graphics g) {
        if (paused) {
            return;
        }
        if (currentScreen == null){
        	return;
        }
        currentScreen.render(g);
    }

    public final void hideNotify() {
        paused = true;
        lastKey = 0;
        currentKey = 0;
        keyAction = 0;
    }

    public final void showNotify() {
        paused = false;
        lastKey = 0;
        currentKey = 0;
        keyAction = 0;
    }

    public final void keyPressed(int key) {
        currentKey = key;
    }

    private int mapSoftKey(int key) {
        if (key == 0) {
            return 0;
        }
        if (key == keySoftRight) {
            return 98;
        }
        if (key == keySoftLeft) {
            return 99;
        }
        return getGameAction(key);
    }

    public final void keyRepeated(int key) {}

    /**
     * Clears the key only if it is still the pending one, so releasing an older key does not drop
     * a newer press.
     */
    public final void keyReleased(int key) {
        if (key == currentKey) {
            currentKey = 0;
            lastKey = 0;
        }
    }

    protected final void pointerPressed(int x, int y) {
        pointerDown = true;
        pointerX = x;
        pointerY = y;
    }

    protected final void pointerReleased(int x, int y) {
        pointerDown = false;
        pointerDragging = false;
    }

    protected final void pointerDragged(int x, int y) {
        if (!pointerDragging) {
            pointerDragging = true;
        }
        dragX = x;
        dragY = y;
    }

    private int mapKeyToAction(int key) {
        if (key == 0) {
            return 0;
        }
        if (key == keySoftRight) {
            return 98;
        }
        if (key == keySoftLeft) {
            return 99;
        }
        return getGameAction(key);
    }
}
