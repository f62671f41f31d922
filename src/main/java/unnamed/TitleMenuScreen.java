/*
 * Drives the title menu panel. tick advances the intro and then the selected icon's animation,
 * keyPressed moves the cursor or starts an item, and paint draws whichever GameContext overlay is
 * active, otherwise the intro frames or the menu. All icons come from one image through a
 * FrameAnimation that init builds from mainmenu.dat, so init must run before icons are drawn. When
 * GameContext.connected is false, the network items raise the connect prompt, and confirming that
 * prompt starts a NetCheckTask thread. dispose releases the animation and drops the dialog.
 */
package unnamed;

import com.sinovoice.game.CarMidlet;

import javax.microedition.lcdui.Graphics;

/**
 * Main menu panel. An intro of frameSteps * frameDelay ticks slides the icons in. After that the
 * cursor walks menuItemIds, and confirming plays the pressed sequence before tick() acts on the
 * item.
 */
public final class TitleMenuScreen extends Panel {
	/**
	 * Counts intro ticks up to frameSteps * frameDelay, which is 4 with the defaults. Menu keys
	 * are ignored until it gets there.
	 */
	private int frameCounter;
	private DialogView dialog;
	/**
	 * Set when a confirmed item starts its pressed sequence. It blocks menu keys until tick has
	 * acted on the item.
	 */
	private boolean actionPending;

	private int frameDelay = 1; // frame delay
	private int frameSteps = 4;// frame sequence steps
	private boolean introPhase = true;// intro/selection state
	private int cursor = 0;// cursor offset

	private FrameAnimation menuView;

	// idle/pressed animation sequences per menu item id
	private int[][] menuFrames = {
    { 1, 2 },
    { 23, 24 },
    { 26, 27 },
    { 8, 9 },
    { 20, 21 },
    { 5, 6 },
    { 11, 12 },
    { 17, 18 }
  };

	/**
	 * Indexed by menu item id, except entry 8, which is the icon drawn for item 5 while sound is
	 * on.
	 */
	private int[] iconFrames = { 0, 36, 41, 11, 31, 6, 21, 26, 5 };
	// menu item ids with special handling
	private static byte TOGGLE_SOUND = 5;
	private static byte ICON_MORE_GAMES = 4;
	private static byte ICON_LINK_A = 1;
	private static byte ICON_LINK_B = 2;

	// menu item indices
	private static byte[] menuItemIds = { 0, 1, 2, 4, 5, 6, 7 };

	// icon draw positions
	private int[][] iconPositions = {
    { 13, 8 },
    { 50, 48 },
    { 21, 88 },
    { 92, 128 },
    { 41, 168 },
    { 69, 208 },
    { 51, 245 },
    { 41, 290 }
  };

	/**
	 * Seven, the number of ids in menuItemIds. The cursor ranges over 0..6 and indexes
	 * iconPositions by position, not by id.
	 */
	private static final int MENU_ITEM_COUNT = menuItemIds.length;

	long lastTickMillis;

	public TitleMenuScreen(GameContext context) {
		super(context);
	}

	/**
	 * dx shifts every icon sideways during the intro. selectedIndex skips the icon under the
	 * cursor, which paint draws separately as the animated tile; -1 draws them all.
	 */
	private void drawIcons(Graphics g, int dx, int dy, int selectedIndex) {
		for (int i = 0; i < MENU_ITEM_COUNT; i++) {
			if (selectedIndex != -1 && i == selectedIndex) {
				continue;
			}
			if ((menuItemIds[i] == TOGGLE_SOUND) && super.screen.sound.on) {
				menuView.drawTileCells(g, iconPositions[i][0] + dx,
						iconPositions[i][1], iconFrames[8]);
			} else {
				menuView.drawTileCells(g, iconPositions[i][0] + dx,
						iconPositions[i][1], iconFrames[menuItemIds[i]]);
			}
		}
	}

	public final void paint(Graphics g) {
		if (GameContext.showingMessage) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);

			g.drawString(GameContext.message.toString(), 120, 160, Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u8fd4\u56de", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (GameContext.loggingIn) {
			// Every fourth paint, when loginTicks is a multiple of 4, resets the text to its base;
			// the other paints add a dot, so it cycles from zero to three dots.
			if ((GameContext.loginTicks % 4) != 0) {
				GameContext.loginText.append(".");
			} else {
				// append 登录中
				GameContext.loginText.delete(0, GameContext.loginText.length());
				GameContext.loginText.append("\u767b\u5f55\u4e2d");
			}
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);

			// 登录中
			g.drawString(GameContext.loginText.toString(), 120, 160, Graphics.TOP | Graphics.HCENTER);
			GameContext.loginTicks++;
		} else if (GameContext.showingInteractPrompt) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(16777215);
			g.drawString("\u4f7f\u7528\u4e92\u52a8\u529f\u80fd", 120, 160 - 1
					* DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u9700\u8981\u8054\u7f51", 120, 160, Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u662f\u5426\u73b0\u5728\u5f00\u542f", 120, 160 + 1
					* DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u662f", 4, 316, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u5426", 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
		} else if (introPhase) {
			// Intro step is frameCounter / frameDelay. Step 0 draws the intro at 20, step 1 draws
			// it at 175 with icons shifted 80 right, and steps 2 and 3 draw the backdrop with
			// icons 20 left.
			if (frameCounter / frameDelay == 0) {
				super.screen.intro.draw(g, 20);
			} else if (frameCounter / frameDelay == 1) {
				super.screen.intro.draw(g, 175);

				drawIcons(g, 80, 0, -1);
			} else if ((frameCounter / frameDelay == 2)
					|| (frameCounter / frameDelay == 3)) {
				super.screen.drawMenuBackdrop(g);
				drawIcons(g, -20, 0, -1);
			}
		} else {
			// draw screen.drawMenuBackdrop()
			super.screen.drawMenuBackdrop(g);
			drawIcons(g, 0, 0, cursor);

			// The icon under the cursor is drawn from the running sequence, so its idle or pressed
			// animation takes the place of the static icon.
			menuView.drawSequenceTile(g, iconPositions[cursor][0],
					iconPositions[cursor][1]);
		}
		if (dialog != null && dialog.visible) {
			dialog.paint(g);
		}
	}

	public final void dispose() {
		if (menuView != null) {
			menuView.release();
			menuView = null;
		}
		dialog = null;
	}

	public final void init() {
		super.screen.stage.score = 0;

		short[][][] tiles = DataLoader.loadData("/mainmenu.dat");
		menuView = new FrameAnimation(super.screen,
				GraphicsUtil.loadImage("/mainmenu.png"), tiles[0][0], tiles[1],
				tiles[2], true);
		dialog = new DialogView(super.screen);
	}

	/**
	 * Each call starts a new WorkerTask thread with the given state, and nothing here waits for
	 * it.
	 */
	public static void startWorker(int state) {
		new Thread(new WorkerTask(state)).start();
	}

	public final void keyPressed(int key) {
		// dialog
		if ((dialog != null) && dialog.visible) {
			// While the dialog is visible, it takes every key until it closes.
			dialog.keyPressed(key);
			return;
		}
		// Keys are ignored until the intro count is reached and while a pressed sequence is still
		// pending.
		if ((frameCounter >= frameSteps * frameDelay) && !actionPending) {
			if (GameContext.showingMessage) {
				switch (key) {
				case -7: {
					GameContext.showingMessage = false;
				}
                break;
				}
				return;
			}
			if (GameContext.showingInteractPrompt) {
				switch (key) {
				// 否
				case -7: {
					GameContext.showingInteractPrompt = false;
				}
                break;
				// 是
				case -6: {
					// The login start time is stored before the NetCheckTask thread starts.
					lastTickMillis = System.currentTimeMillis();
					GameContext.loggingIn = true;
					new Thread(new NetCheckTask(this)).start();
					// connected is set right after the thread starts, without waiting for its
					// result.
					GameContext.connected = true;
	
				}
                break;
				}
				return;
			}

			switch (key) {

			case -2: {
				// Example: moving down from position 6 wraps to 0, and moving up from 0 wraps to
				// 6.
				cursor = cursor + 1 == MENU_ITEM_COUNT ? 0 : cursor + 1;
				moveSelector();
				return;
			}
			case -1: {
				cursor = cursor - 1 == -1 ? MENU_ITEM_COUNT - 1
							: cursor - 1;
				moveSelector();
				return;
			}
			case -6:
			case -5: {
				// touch the sound icon
				if ((menuItemIds[cursor] == TOGGLE_SOUND)) {
					// Toggling sound stops playback when it turns off. moveSelector then restarts
					// the idle sequence, which uses a different frame pair for this item while
					// sound is off.
					super.screen.sound.on = !super.screen.sound.on;
					if (!super.screen.sound.on) {
						super.screen.sound.stop();
					}
					moveSelector();
					return;
				}

				if ((menuItemIds[cursor] == ICON_MORE_GAMES)) {
					dialog.show("\u8fdb\u5165\u201c\u66f4\u591a\u6e38\u620f\u201d\u4f1a\u9000\u51fa\u6e38\u620f\uff0c\u662f\u5426\u9000\u51fa\uff1f", 1, new NetworkErrorListener(this));
					return;
				}

				if ((menuItemIds[cursor] == ICON_LINK_A)) {
					if (!GameContext.connected) {
						GameContext.showingInteractPrompt = true;
					} else {
						AppLauncher.launch(CarMidlet.instance);
					}
					return;
				}

				if ((menuItemIds[cursor] == ICON_LINK_B)) {
					if (!(GameContext.connected)) {
						GameContext.showingInteractPrompt = true;
					} else {
						AppLauncher.launchRanking(CarMidlet.instance);
					}
					return;
				}

				// Other items play their pressed sequence once. tick() acts on the item when
				// sequenceEnded is set.
				actionPending = true;
				// press state frame
				menuView.startSequence(menuFrames[menuItemIds[cursor]][1], 1);

				break;
			}
			}
		}
	}

	public final void tick() {
		if (introPhase) {
			// The intro advances one count per tick. At the limit, the next tick switches to
			// selection, starts the selected icon's looping sequence and releases the intro
			// graphics.
			if (frameCounter < frameSteps * frameDelay) {
				frameCounter++;
				return;
			}
			if (frameCounter == frameSteps * frameDelay) {
				introPhase = false;
				menuView.startSequence(menuFrames[menuItemIds[cursor]][0],
						-1);
				super.screen.intro.release();
				super.screen.intro = null;
			}
			return;
		}

		// An item acts only after its pressed sequence reports sequenceEnded. An id with no case
		// just clears actionPending.
		if (actionPending && menuView.sequenceEnded) {
			switch (menuItemIds[cursor]) {
			case 0: {
				super.screen.setState(2);
				super.screen.nextScreen = -1;
			}
            break;

			case 3: {
				super.screen.nextScreen = -1;
				super.screen.returnState = super.screen.currentState;
				super.screen.setState(1);
			}
        break;
			case 6: {
				super.screen.returnState = super.screen.currentState;
				super.screen.helpScreen.startPage = 3;
				super.screen.setState(3);
			}
        break;
			case 9: {
				super.screen.returnState = super.screen.currentState;
				super.screen.helpScreen.startPage = 1;
				super.screen.setState(4);
			}
        break;
			// With Config.verbose set, the exit prompt panel replaces this one; otherwise state 10
			// is set.
			case 7: {
				super.screen.clearScreen();
				 if (Config.verbose) {
					super.screen
							.setPanel(new ExitPromptScreen(super.screen));
					moveSelector();
				} else {
					super.screen.setState(10);
				}
			}

			}
			// Cleared in every case, so menu keys work again on the next press.
			actionPending = false;
			return;
		}

		// Between actions, the selected icon's sequence advances one frame per tick.
		menuView.advanceFrame();
	}

	/**
	 * Restarts the sequence for the item under the cursor with count -1, as for the idle loop.
	 * Example: position 4 is item 5, which uses menuFrames[5][1] = 6 while sound is off and
	 * menuFrames[5][0] = 5 otherwise.
	 */
	private void moveSelector() {
		int units;
		if ((menuItemIds[cursor] == TOGGLE_SOUND)
				&& !super.screen.sound.on) {
			units = menuFrames[menuItemIds[cursor]][1];
		} else {
			units = menuFrames[menuItemIds[cursor]][0];
		}
		menuView.startSequence(units, -1);
	}

	/**
	 * After a login check that connected in time: enters the network item under the cursor, as
	 * pressing it again would.
	 */
	public final void enterNetworkItem() {
		if (menuItemIds[cursor] == ICON_LINK_A) {
			AppLauncher.launch(CarMidlet.instance);
		} else if (menuItemIds[cursor] == ICON_LINK_B) {
			AppLauncher.launchRanking(CarMidlet.instance);
		}
	}

	/**
	 * Always uses entry 0 of the item's pair, even for item 5 with sound off, which moveSelector
	 * treats differently.
	 */
	public final void resetSelector() {
		menuView.startSequence(menuFrames[menuItemIds[cursor]][0],
				-1);
	}

	/**
	 * Gives other classes in the package access to a screen's private dialog.
	 */
	static DialogView getDialog(TitleMenuScreen screen) {
		return screen.dialog;
	}
}
