/*
 * A panel that shows two scrolling text pages, a help page and an about page, and lets keys scroll
 * or leave them. init builds both ScrollingText pages from pageTexts and the shared layout rect.
 * It also picks the visible page from startPage, so startPage has to be set to 1, 2 or 3 before
 * init runs. paint and keyPressed both use currentPage, so they need init first; dispose clears
 * currentPage again. A back soft key restores the screen's returnState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Panel {
	private ScrollingText currentPage;
	private ScrollingText aboutPage;
	private ScrollingText helpPage;
	int startPage;
	private String[] pageTexts;
	private int[] layout;

	public HelpScreen(GameContext gameContext) {
		super(gameContext);
		// The rect is {left, top 40, width, height 221}. Both pages receive this same array.
		this.layout = new int[]{super.screen.textLeft, 40, super.screen.textWidth, 221};
	}

	public final void paint(Graphics g) {
		super.screen.drawBackground(g, 21);

		// Only rect[0] is read. It is the row just below the text area, 40 + 221 + 1 = 262, where
		// the extra sprite goes.
		int[] rect = new int[]{this.layout[1] + this.layout[3] + 1, this.layout[1] - 1};

		this.currentPage.paint(g);

		// helpPage holds pageTexts[0] and gets header 83, while aboutPage holds pageTexts[1] and gets
		// header 84.
		if (this.currentPage == this.helpPage) {
			super.screen.sprites.drawSprite(g, 120, 29, 83);
		} else {
			super.screen.sprites.drawSprite(g, 120, 29, 84);
		}

		// Sprite 35 is drawn only when the page is scrollable, has scrolled past the top (offset
		// above 0) and canScrollMore returns false. Every other case draws just the soft-key bar.
		if (this.currentPage.canScrollMore() || !(this.currentPage.scrollable && this.currentPage.scrollOffset > 0)) {
			super.screen.softKeyBar.draw(g, (byte) -1, (byte) -1, (byte) 1);
		} else {
			super.screen.sprites.drawSprite(g, 122, rect[0], 35);
			super.screen.softKeyBar.draw(g, (byte) -1, (byte) -1, (byte) 1);
		}
		
	}

	/**
	 * After this, init has to run again before paint or keyPressed, since both dereference
	 * currentPage.
	 */
	public final void dispose() {
		this.currentPage = null;
		this.pageTexts = null;
	}

	public final void init() {
		this.pageTexts = new String[]{
				"#- \u6e38\u620f\u7b80\u4ecb -/  \u5446\u5446\u662f\u4e3b\u4eba\u7528\u526a\u7eb8\u521b\u9020\u7684\u4e00\u4e2a\u89d2\u8272\uff0c\u5b83\u62c5\u8d1f\u7740\u5b8c\u6210\u4e3b\u4eba\u5468\u6e38\u4e16\u754c\u7684\u4f1f\u5927\u68a6\u60f3\uff0c\u4e0d\u8fc7\u4e3b\u4eba\u4e3a\u4e86\u589e\u52a0\u8fd9\u6b21\u65c5\u884c\u7684\u523a\u6fc0\uff0c\u8fd8\u526a\u4e86\u8bb8\u8bb8\u591a\u591a\u7684\u5c0f\u602a\u7269\u6765\u963b\u6321\u5446\u5446\u524d\u8fdb\uff0c\u5343\u4e07\u4e0d\u8981\u88ab\u5b83\u4eec\u53ef\u7231\u7684\u5916\u8868\u7ed9\u6b3a\u9a97\u54e6\uff01\u4e3b\u4eba\u4e0d\u4f46\u8ba9\u5446\u5446\u9a7e\u9a76\u98de\u8f66\u65c5\u884c\uff0c\u800c\u4e14\u8fd8\u8981\u5446\u5446\u8bb0\u5f55\u4e0b\u91c7\u8bbf\u8fd9\u4e9b\u5bb6\u4f19\uff0c\u600e\u4e48\u6837\uff1f\u4f60\u80fd\u5e2e\u52a9\u5446\u5446\u5b8c\u6210\u4efb\u52a1\u5417\uff1f/#- \u6e38\u620f\u64cd\u4f5c -/  \u63096\u952e\u6216\u53f3\u65b9\u5411\u952e\u524d\u8fdb,4\u952e\u6216\u5de6\u65b9\u5411\u952e\u540e\u9000\u3002\u5de6\u8f6f\u952e\u5bf9\u5e94\u5de6\u4e0b\u89d2\u529f\u80fd\uff0c\u53f3\u8f6f\u952e\u5bf9\u5e94\u53f3\u4e0b\u89d2\u529f\u80fd/#- \u6e38\u620f\u89c4\u5219 -/  \u7f06\u8f66\u662f\u526a\u7eb8\u505a\u6210\u7684\uff0c\u6240\u4ee5\u53ea\u80fd\u78b0\u649e\u4e09\u6b21\uff0c\u4e09\u6b21\u78b0\u649e\u540e\u5c31\u4f1a\u635f\u6bc1\uff0c\u89c6\u4e3a\u6e38\u620f\u5931\u8d25\u3002/#- \u5206\u6570\u7edf\u8ba1\u89c4\u5219 -/  \u5269\u4f59\u65f6\u95f4X\u7f06\u8f66\u7684\u5b8c\u597d\u7a0b\u5ea6=\u6bcf\u5173\u5206\u6570\uff08\u6e38\u620f\u6bcf\u5931\u8d25\u4e00\u6b21\u8d77\u59cb\u65f6\u95f4\u51cf\u5c11\u4e00\u767e\u79d2\uff0c\u6263\u5b8c\u4e3a\u6b62\uff09",
				"游戏名称：/疯狂缆车/公司名称：/示例游戏工作室/公司网址：/www.studio.example/客服电话：/000-00000000/客服E-mail：/service@studio.example/版本号：1.0.0" };

		super.screen.menuBackdrop = null;
		this.helpPage = new ScrollingText();
		this.aboutPage = new ScrollingText();
		this.helpPage.setText(this.pageTexts[0], this.layout, false);
		this.aboutPage.setText(this.pageTexts[1], this.layout, false);

		// Values 2 and 3 open the help page and 1 opens the about page. Only 3 also lets left and
		// right toggle pages in keyPressed.
		if (this.startPage == 2) {
			this.currentPage = this.helpPage;
		} else if (this.startPage == 1) {
			this.currentPage = this.aboutPage;
		} else if (this.startPage == 3) {
			this.currentPage = this.helpPage;
		}

		super.screen.restoreState();
	}

	public final void keyPressed(int keyCode) {
		// in mode 3 left/right switch between the two pages
		if (this.startPage == 3) {
			if (keyCode == -3 || keyCode == -4) {
				if (this.currentPage == this.helpPage) {
					this.currentPage = this.aboutPage;
				} else {
					this.currentPage = this.helpPage;
				}
			}
		}

		// Keys -7 and -11 leave the screen. Every other key goes to the visible page's handleKey,
		// including a -3 or -4 that has just toggled pages in mode 3.
		if (keyCode == -7 || keyCode == -11) {
			super.screen.setState(super.screen.returnState);
		} else {
			this.currentPage.handleKey(keyCode);
		}
	}

	public final void tick() {
	}

}
