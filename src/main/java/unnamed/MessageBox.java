package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Confirm/cancel dialog. result stays 0 until a button is chosen, then becomes 1 for confirm and 2
 * for cancel. Subclasses override onClosed to act on it.
 */
public class MessageBox extends MenuScreen {
	private DialogContent dialog;
	/** The dialog's content rect (the rect setDialogSize gave it). */
	public int boxLeft;
	public int boxTop;
	public int boxWidth;
	public int boxHeight;
	public int result = 0;
	public String confirmText = "确定";
	public String cancelText = "取消";

	public MessageBox() {
		this.setDialogSize((byte) 1);
		this.boxLeft = this.x;
		this.boxTop = this.y;
		this.boxWidth = this.width;
		this.boxHeight = this.height;
		
		try {
			Thread.sleep(600);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	public final void showMessage(String text) {
		// Text may use 10/11 of the box width, e.g. a 220 px box allows 200 px of text.
		int maxTextWidth = this.boxWidth * 10 / 11;

		// long texts need the larger box
		if (DefaultFonts.font.stringWidth(text) > maxTextWidth) {
			this.setDialogSize((byte) 4);
		} else {
			this.setDialogSize((byte) 1);
		}

		// The box is copied after setDialogSize so that it matches the area left by the state
		// just set.
		this.boxLeft = this.x;
		this.boxTop = this.y;
		this.boxWidth = this.width;
		this.boxHeight = this.height;

		this.dialog = DialogContent.create(text, maxTextWidth, DefaultFonts.font);
		this.dialog.font = DefaultFonts.font;

		Button confirmBtn = new Button(this.confirmText, DefaultFonts.font);

		this.dialog.add(confirmBtn);
		// The button is taken back from the end of items, so addButton must append it there.
		this.dialog.actions.addElement(this.dialog.entries.lastElement());

		Item item = new Button(this.cancelText, DefaultFonts.font);

		this.dialog.add(item);
        item.x += 10;
		this.dialog.actions.addElement(this.dialog.entries.lastElement());

		this.dialog.closeable = true;
        this.dialog.selectedIndex = 0;
        
		this.showDialog(this.dialog);
		// The text (10/11 of the box) is centred in the box, e.g. 9 px in from a 200 px box's left.
		this.dialog.setBounds(this.boxLeft + this.boxWidth / 22, this.boxTop + 20, maxTextWidth, this.boxHeight);
	}

	public final void paintSoftKeys(Graphics g) {
		g.setClip(this.x, this.y, this.width, this.height);
		g.setColor(0xffffff);
		g.fillRect(this.x, this.y, this.width, this.height);
		g.setColor(0x3f760a);
		g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
		g.setColor(0);

	}

	public final void handleKey() {
		super.handleKey();

		this.dialog.handleKey();

		// Action codes 8, 99 and 98 clear screen slot 1 directly, leaving result unchanged and
		// skipping onClosed.
		if (GameCanvas.pressedAction == Canvas.FIRE || GameCanvas.pressedAction == 99 || GameCanvas.pressedAction == 98) {
			Game.dialogs[1] = null;
		}

	}

	public final void onAction(Object source, int index) {
		if (source == this.dialog) {
			// first button confirms, any other cancels
			if (this.dialog.selectedIndex == 0) {
				this.result = 1;
			} else {
				this.result = 2;
			}

			// onClosed runs before the slot is cleared, with result already set.
			this.onClosed();
			Game.dialogs[1] = null;
		}
	}

	public void onClosed() {
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

}
