/*
 * Draws and drives a drop-down selector. Collapsed, it shows the committed choice in a box with an
 * arrow button beside it. open() expands it into a panel of at most three rows, with a scrollbar
 * when there are more items. paint() counts frames in ticks: the panel grows during the first
 * three frames after opening, and handleKey() ignores keys until ticks passes 3. paint() moves the
 * y field down as it draws, so setPosition must run again before each paint of an open menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//下拉列表：最多同时显示3个条目，条目间隔2像素
public final class ListMenu {
    /**
     * First item shown in the open panel. handleKey and open keep selectedIndex within topIndex to
     * topIndex + visibleRows - 1.
     */
    private byte topIndex;
    private byte selectedIndex;
    /**
     * The committed choice. It is drawn when collapsed and returned by handleKey. It changes only
     * on confirm or setSelected, while selectedIndex is the row highlighted while open.
     */
    public byte selected;
    private int itemCount;
    private int visibleRows = 3;
    private int rowHeight = 26;
    private int width = 98;
    private int x;
    private int y;
    private String[] items;
    /**
     * Frames painted since open(). It is -1 after the menu closes, and values above 3 mean the
     * open animation has finished.
     */
    private int ticks;
    private GameContext owner;
    public boolean active;

    public ListMenu(GameContext owner, String[] items) {
        this.owner = owner;
        setItems(items);
    }

    /**
     * Resets every index and the animation count, so the committed choice returns to the first
     * item. paintCollapsed reads items[selected], so the array needs at least one entry.
     */
    public final void setItems(String[] items) {
        this.items = items;
        this.itemCount = this.items.length;
        this.selected = 0;
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.ticks = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g, boolean highlighted) {
        if (this.active) {
            this.ticks += 1;
            paintCollapsed(g, true);
            // The panel is drawn below the collapsed row, starting from this shifted y.
            this.y += this.rowHeight + 1;

            int lineHeight = DramaTables.lineHeight;

            // For example, 5 items give 3 rows and 2 items give 2 rows.
            int rows = this.itemCount < this.visibleRows ? this.itemCount : this.visibleRows;

            if (this.ticks > 3) {
                // If lineHeight were 16 with 3 rows, the panel would be 18 * 3 + 2 = 56 pixels
                // high.
                int panelHeight = (lineHeight + 2) * rows + 2;
                GameContext.drawPanel(g, this.x, this.y, this.width, panelHeight, false);
                g.setColor(16777215);
                // The white fill stops 4 pixels short on the right, which leaves a strip for the
                // scrollbar.
                g.fillRect(this.x + 2, this.y + 2, this.width - 4 - 4, panelHeight - 4);

                this.y += 3;
                for (int k = this.topIndex; (k < this.itemCount)
                        && (k < this.topIndex + this.visibleRows); k++) {
                    if (k == this.selectedIndex) {
                        g.setColor(15583914);
                        g.fillRect(this.x + 2, this.y - 1, this.width - 4, lineHeight);
                        g.setColor(16777215);
                        g.drawString(this.items[k], this.x + 5, this.y, 0);
                    } else {
                        g.setColor(0);
                        g.drawString(this.items[k], this.x + 5, this.y, 0);
                    }
                    this.y += lineHeight + 2;
                }
                // When the bar is drawn, three rows were drawn, so y has moved 3 + 3 * (lineHeight
                // + 2) = panelHeight + 1 from the panel top. barY therefore sits 1 pixel below
                // that top.
                int barX = this.x + this.width - 4;
                int barY = this.y - panelHeight;
                int barHeight = panelHeight - 2;
                if (this.itemCount > this.visibleRows) {
                    g.setColor(13421772);
                    g.fillRect(barX, barY, 2, barHeight);
                    g.setColor(10066329);
                    // The 15-pixel thumb moves in proportion to the selection. With barHeight 54
                    // and 6 items, index 3 gives 3 * 39 / 6 = 19. The last index snaps to 39, so
                    // the thumb reaches the bottom.
                    int thumbY = this.selectedIndex * (barHeight - 15) / this.itemCount;
                    if (this.selectedIndex == this.itemCount - 1)
                        thumbY = barHeight - 15;
                    g.fillRect(barX - 1, thumbY + barY, 4, 15);
                }
            } else {
                // The panel grows by one row per frame. rows / 3 is integer division, so with
                // fewer than three rows it is 0 and the growing panel has no height.
                int panelHeight = (lineHeight + 2) * (this.ticks * (rows / 3));
                GameContext.drawPanel(g, this.x, this.y, this.width, panelHeight, false);
                g.setColor(16777215);
                g.fillRect(this.x + 2, this.y + 2, this.width - 4 - 4, panelHeight - 4);
            }
        } else {
            paintCollapsed(g, highlighted);
        }
    }

    /**
     * Draws the inset box with the committed item's text, then a square button of rowHeight - 4
     * pixels to its right with sprite 36 inside.
     */
    private void paintCollapsed(Graphics g, boolean highlighted) {
        GameContext.drawPanel(g, this.x + 2, this.y + 2, this.width - 4,
                this.rowHeight - 4, highlighted);
        g.setColor(0);
        g.drawString(this.items[this.selected], this.x + 6, this.y + 5, 0);

        GameContext.drawPanel(g, this.x + this.width + 2, this.y + 2, this.rowHeight - 4,
                this.rowHeight - 4, false);

        this.owner.sprites.drawSprite(g, this.x + this.width + 13, this.y + 8, 36);
    }

    /**
     * Returns the committed choice on every call. Codes -6 and -5 commit the highlighted row, -7
     * closes and keeps the old choice, -1 and -3 move up, and -4 and -2 move down. Both ways of
     * closing set ticks to -1.
     */
    public final int handleKey(int keyCode) {
        if (this.ticks > 3) {
            switch (keyCode) {
                case -6:
                case -5:
                    this.active = false;
                    this.ticks = -1;
                    this.selected = this.selectedIndex;
                    break;
                case -7:
                    this.active = false;
                    this.ticks = -1;
                    break;
                case -1:
                case -3:
                    // Moving up past the top visible row scrolls the window. For example, topIndex
                    // 2 with selection 2 becomes selection 1 and topIndex 1.
                    if (this.selectedIndex > 0)
                        this.selectedIndex += -1;
                    if (this.topIndex > this.selectedIndex)
                        this.topIndex += -1;
                    break;
                case -4:
                case -2:
                    if (this.selectedIndex < this.itemCount - 1)
                        this.selectedIndex = ((byte) (this.selectedIndex + 1));
                    // Moving down past the last visible row scrolls by one. With topIndex 0,
                    // moving to index 3 gives 0 + 2 < 3, so topIndex becomes 1.
                    if (this.topIndex + this.visibleRows - 1 < this.selectedIndex) {
                        this.topIndex = ((byte) (this.topIndex + 1));
                        break;
                    }
                    break;
            }
        }

        return this.selected;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Starts the open animation with the committed choice highlighted. topIndex is clamped so a
     * full panel shows whenever possible. With 5 items and selected 3, 3 + 3 < 5 fails and
     * topIndex becomes 2, which shows items 2 to 4.
     */
    public final void open(boolean flag) {
        this.active = true;
        this.ticks = 0;
        this.selectedIndex = this.selected;
        if (this.selected + this.visibleRows < this.itemCount)
            this.topIndex = this.selected;
        else if (this.itemCount > this.visibleRows)
            this.topIndex = ((byte) (this.itemCount - this.visibleRows));
        else
            this.topIndex = 0;
    }

    public final byte getSelected() {
        return this.selected;
    }

    /**
     * Sets both indices, so the next open highlights this item.
     */
    public final void setSelected(byte selected) {
        this.selected = selected;
        this.selectedIndex = selected;
    }
}
