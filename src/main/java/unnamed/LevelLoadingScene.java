/*
 * A panel for the closing-then-opening transition between screens. Each tick first closes in over
 * frames 0 to 8, growing offsetX by 15 and offsetY by 20 per frame. At frame 8 it runs the pending
 * action and switches to nextScreen, then opens back out to frame 16, where it clears inTransition
 * and loadingTimer. paint draws rectangles 2 px apart from the edge inward up to offsetX. At
 * offsetX 120 they reach the centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelLoadingScene extends Panel {
	private int stepX;
	private int stepY;
	private int totalSteps;
	private int offsetX;
	private int offsetY;
	private boolean scrolling;
	private int frame;

	public LevelLoadingScene(GameContext gameContext) {
		super(gameContext);
		this.totalSteps = 8;
		this.stepX = 240 / this.totalSteps / 2;
		this.stepY = 320 / this.totalSteps / 2;
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.drawImage(super.screen.background, 0, 0, 0);
		g.setColor(0x333333);
		
		int i = 0;
		
		while (true) {
			if (i > this.offsetX) {
				break;
			}

			g.drawRect(i, i, 240 - (i << 1), 320 - (i << 1));
			i += 2;
		}

		// The stage label appears only while the scene is fully closed, before the pending action
		// has run, and only when both the state and the pending action are 8.
		if (this.frame == this.totalSteps && this.scrolling && super.screen.currentState == 8
				&& super.screen.pendingAction == 8) {
			g.setFont(DramaTables.font);
			GraphicsUtil.drawShadowedText(g,
					new StringBuffer().append("加载第<").append(super.screen.currentStage).append(">关").toString(),
					0xffffff, 0x808080, 120, 150, Graphics.TOP | Graphics.HCENTER, 2);
		}

	}

	public final void dispose() {
	}

	public final void init() {
		this.offsetY = 0;
		this.offsetX = 0;
		this.frame = 0;
		this.scrolling = true;
	}

	public final void keyPressed(int keyCode) {
	}

	public final void tick() {
		TraceLog.log.append("L72");
		// once fully closed in, run the pending action and start opening again
		if (this.frame == this.totalSteps && this.scrolling) {
			switch (super.screen.pendingAction) {
			case 5:
				super.screen.optionsMenu.show();
				break;
			case 8:
				// For action 8, tick returns at frame 8 without advancing until canExit becomes
				// true, so the scene stays closed.
				if (!super.screen.canExit) {
					return;
				}
				break;
			}

			TraceLog.log.append("L88");
			super.screen.handleAction(super.screen.pendingAction);
			TraceLog.log.append("L90");

			super.screen.setScreen(super.screen.nextScreen);

			TraceLog.log.append("L91");

			// Clearing scrolling lets the branch below advance to frame 9 within the same tick.
			this.scrolling = false;
		} else if (this.frame == (this.totalSteps << 1)) {
			super.screen.inTransition = false;
			super.screen.loadingTimer = 0;
		}

		if (!this.scrolling) {
			if (this.frame >= (this.totalSteps << 1)) {
				return;
			}

			++this.frame;
			this.offsetX -= this.stepX;
			this.offsetY -= this.stepY;
		} else {
			if (this.frame >= this.totalSteps) {
				return;
			}

			++this.frame;
			this.offsetX += this.stepX;
			this.offsetY += this.stepY;
		}

	}
}
