/*
 * A dialog screen with a three-band header 25 pixels tall at its top. innerX, innerY, innerWidth
 * and innerHeight give the area below the header. Any of FIRE, action 99 or action 98 clears slot
 * 1 of Game.dialogs.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TitleBar extends MenuScreen
{
    /** The content rect: the bar less the 25-pixel band at its top. */
    public int innerX;
    public int innerY;
    public int innerWidth;
    public int innerHeight;

    public TitleBar()
    {
    	// The size must be set first, because the inner rect is copied from x, y, width and height
    	// afterwards.
    	super.setDialogSize((byte)1);
        this.innerX = this.x;
        this.innerY = this.y + 25;
        this.innerWidth = this.width;
        this.innerHeight = this.height - 25;
    }

    public final void paintSoftKeys(Graphics g)
    {
        g.setFont(DefaultFonts.font);
        // Clips to the dialog, fills it white and draws a one-pixel black border inside its edge.
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0xffffff);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        // The bands are 12, 11 and 2 pixels tall, 25 in all, which matches the offset of innerY.
        int textY = this.y;
        g.setColor(0x686666);
        g.fillRect(this.x, textY, this.width, 12);
        textY += 12;
        g.setColor(0x262425);
        g.fillRect(this.x, textY, this.width, 11);
        textY += 11;
        g.setColor(0x3f770a);
        g.fillRect(this.x, textY, this.width, 2);
    }

    public final void handleKey()
    {
        super.handleKey();
        // All three actions have the same effect, clearing the dialog slot.
        if(GameCanvas.pressedAction==Canvas.FIRE)
        {
        	 Game.dialogs[1] = null;
        }
        else if (GameCanvas.pressedAction == 99)
        {
        	Game.dialogs[1] = null;
        }
        else if  (GameCanvas.pressedAction == 98)
        {
        	Game.dialogs[1] = null;
        }
            
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
    }
}
