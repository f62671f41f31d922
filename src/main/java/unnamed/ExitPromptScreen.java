package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ═══════════════════════════════════════════════════════════════════════
// ExitPromptScreen →←←← 退出提示屏
// ═══════════════════════════════════════════════════════════════════════
public final class ExitPromptScreen extends Panel{
	/** mState - 0: 确认退出? 1: logo */
	private byte mState;
	private Image logo;

	public ExitPromptScreen(GameContext gameContext) {
		super(gameContext);
	}

	/**
	 * Both states clear the 240x320 screen to black. Soft-key labels sit at the bottom left at x 2
	 * and at the bottom right at x 238.
	 */
	public final void paint(Graphics g2) {
		switch (mState) {

        case 0:
            g2.setColor(0);
            g2.fillRect(0, 0, 240, 320);
            g2.setColor(16777215);

            // 确认退出么？
            g2.drawString("\u786e\u8ba4\u9000\u51fa\u4e48\uff1f", 120, 140, Graphics.TOP | Graphics.HCENTER);
            // 确认
            g2.drawString("\u786e\u8ba4", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            // 取消
            g2.drawString("\u53d6\u6d88", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
            break;

        case 1:
            g2.setColor(0);
            g2.fillRect(0, 0, 240, 320);
            g2.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

            g2.setColor(16777215);

            // 更多精彩游戏
            g2.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 110, Graphics.TOP | Graphics.HCENTER);
            // 尽在游戏频道
            g2.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 140, Graphics.TOP | Graphics.HCENTER);
            g2.drawString("wap.gamechannel.example", 120, 170, Graphics.TOP | Graphics.HCENTER);
            // 确认
            g2.drawString("\u786e\u8ba4", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
            // 退出
            g2.drawString("\u9000\u51fa", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
            break;
        }
	}

	public final void dispose() {
		logo = null;
	}

	public final void init() {
		// Drops menuBackdrop before loading the logo, so the two images are not held at once.
		super.screen.menuBackdrop = null;
		logo = GraphicsUtil.loadImage("/logo/last.png");
	}

	public final void keyPressed(int key) {
		switch (mState) {

        case 0:
            switch (key) {
            // 取消
            case -7: {
				// Cancel leaves this prompt by showing panel 13.
				super.screen.setState(13);
			}
            break;
            // 确认
            case -6: {
				// Reloads the logo before entering state 1 so paint has an image; dispose() nulls
				// it again.
				init();
				mState = 1;
			}
    		break;
            }
    		break;

        case 1:
        	switch (key) {
            //<--- 跳转到游戏频道
            case -6: {
				super.screen.openUrl("http://portal.gamechannel.example/gamecms/go/jpgd",
						true);
			}
            break;

            //退出
            case -7: {
				super.screen.exitApp();
			}
    		break;
            }
    		break;
    	}
	}

	public final void tick() {
	}
}
