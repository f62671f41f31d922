package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Confirm/cancel dialog. result stays 0 until a button is chosen, then becomes 1 for confirm and 2
 * for cancel. Subclasses override onClosed to act on it.
 */
public class MessageBox extends MenuScreen {
	private DialogContent dialog;
	public int result = 0;
	public String confirmText = "确定";
	public String cancelText = "取消";

	public MessageBox() {
		this.setScreenState((byte) 1);
		this.boxLeft = this.areaLeft;
		this.boxTop = this.areaTop;
		this.boxWidth = this.areaWidth;
		this.boxHeight = this.areaHeight;
		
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
			this.setScreenState((byte) 4);
		} else {
			this.setScreenState((byte) 1);
		}

		// The box is copied after setScreenState so that it matches the area left by the state
		// just set.
		this.boxLeft = this.areaLeft;
		this.boxTop = this.areaTop;
		this.boxWidth = this.areaWidth;
		this.boxHeight = this.areaHeight;

		this.dialog = DialogContent.create(text, maxTextWidth, DefaultFonts.font);
		this.dialog.font = DefaultFonts.font;

		Button confirmBtn = Button.create(this.confirmText, DefaultFonts.font);

		this.dialog.addButton(confirmBtn);
		// The button is taken back from the end of items, so addButton must append it there.
		this.dialog.buttons.addElement(this.dialog.items.lastElement());

		Item item = Button.create(this.cancelText, DefaultFonts.font);

		this.dialog.addItem(item);
        item.offsetY += 10;
		this.dialog.buttons.addElement(this.dialog.items.lastElement());

		this.dialog.closeable = true;
        this.dialog.selectedIndex = 0;
        
		this.showDialog(this.dialog);
		// Plus binds tighter than the shift, so x is (boxLeft + boxWidth) / 4, e.g. left 0 and
		// width 240 give 60.
		this.dialog.layout(this.boxLeft + this.boxWidth >> 2, this.boxTop + 20, this.boxWidth, this.boxHeight);
	}

	public final void paintSoftKeys(Graphics g) {
		g.setClip(this.areaLeft, this.areaTop, this.areaWidth, this.areaHeight);
		g.setColor(0xffffff);
		g.fillRect(this.areaLeft, this.areaTop, this.areaWidth, this.areaHeight);
		g.setColor(0x3f760a);
		g.drawRect(this.areaLeft, this.areaTop, this.areaWidth - 1, this.areaHeight - 1);
		g.setColor(0);

	}

	public final void handleKey() {
		super.handleKey();

		this.dialog.handleKey();

		// Action codes 8, 99 and 98 clear screen slot 1 directly, leaving result unchanged and
		// skipping onClosed.
		if (GameCanvas.actionCode == 8 || GameCanvas.actionCode == 99 || GameCanvas.actionCode == 98) {
			Game.screenStack[1] = null;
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
			Game.screenStack[1] = null;
		}
	}

	public void onClosed() {
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

}
