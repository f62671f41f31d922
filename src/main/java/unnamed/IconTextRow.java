/*
 * Lays out and paints one list row: an icon on the left and a DialogContent text block to its
 * right, both centred vertically. The row's height is the taller of the icon and the text, plus
 * padding above and below, and setIcon and layoutText recompute it. layoutText needs the icon set
 * first because it reads the icon's width, and paint needs both the icon and the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconTextRow extends Item
{
    private Image icon;
    public DialogContent text;
    private int iconX = 9;
    public int gap = 9;
    private int paddingX = 4;
    private int paddingY = 3;


	public boolean highlighted;

    public IconTextRow() {
	}

	public IconTextRow(int y, int width)
    {
        this.y = y;
        this.width = width;
    }

    public final void setIcon(Image image)
    {
        this.icon = image;
        this.updateHeight();
    }

    public final void layoutText(DialogContent content)
    {
        this.text = content;
        this.updateHeight();
        // The text starts after the icon's left margin, the icon width and the gap. For example, a
        // 20-pixel icon gives textX = 9 + 20 + 9 = 38.
        int textX = this.iconX + icon.getWidth() + this.gap;
        content.setHeight(this.height);
        // Subtraction binds tighter than the shift, so the text is centred as (height -
        // content.height) / 2 below the row's top.
        content.setBounds(textX, this.y + (height - content.height >> 1), width - textX - paddingX, height);
    }

    private void updateHeight()
    {
        int textHeight = 0;

        if (text != null)
            textHeight = text.contentHeight;

        int iconHeight = 0;

        if (icon != null)
            iconHeight = icon.getHeight();

        // Example: 14-pixel text with a 20-pixel icon gives a height of 20 + 3 + 3 = 26.
        if (textHeight > iconHeight)
            height = textHeight + this.paddingY + this.paddingY;
        else
            height = iconHeight + this.paddingY + this.paddingY;
    }

    public void paint(Graphics g)
    {
        if (highlighted)
        {
            // A highlighted row gets a darker grey box that extends 2 pixels beyond the icon on
            // every side.
            Resources.fillRect(g, 0x989898, this.iconX - 2, this.y + (this.height - icon.getHeight() >> 1) - 2, icon.getWidth() + 4, icon.getHeight() + 4);
        }

        super.paint(g);
        g.drawImage(icon, this.iconX, this.y + (height - icon.getHeight() >> 1), 0);
        // The text's y is recomputed on each paint, so the text follows the row when the row's y
        // changes.
        this.text.y = this.y + (height - this.text.height >> 1);
        this.text.paint(g);
    }
}
