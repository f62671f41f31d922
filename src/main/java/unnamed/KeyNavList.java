/*
 * Moves the list selection on key presses and moves focus into each row's own content. For a
 * selected IconTextRow or DialogItem, it unfocuses that row's content, lets ItemTable handle the
 * key, then focuses the newly selected row's content. LEFT and RIGHT then shift that content's own
 * selection, so the player can move between the buttons inside one row while UP and DOWN move
 * between rows.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyNavList extends ItemTable
{
    public final void handleKey()
    {
        Item item = this.getSelected();

        if (item instanceof IconTextRow)
        {
            IconTextRow row = (IconTextRow)item;

            if (row != null)
                row.text.focused = false;

            // Focus is cleared before the base class moves the selection, so only the newly
            // selected row's content is left focused.
            super.handleKey();
            item = this.getSelected();
            if (item instanceof IconTextRow)
            {
                row = (IconTextRow)item;

                if (row != null)
                {
                    row.text.focused = true;
                    // LEFT and RIGHT step the content's own selected index, not the list's;
                    // refresh is then called so the new index takes effect.
                    if (GameCanvas.pressedAction == Canvas.LEFT)
                        row.text.selectedIndex--;
                    else if (GameCanvas.pressedAction == Canvas.RIGHT)
                        row.text.selectedIndex++;
                    row.text.refresh();
                    return;
                }
            }
        }
        else if (item instanceof DialogItem)
        {
            DialogItem dialogitem = (DialogItem)item;

            if (dialogitem != null)
                dialogitem.content.focused = false;

            super.handleKey();
            item = this.getSelected();
            if (item instanceof DialogItem)
            {
                dialogitem = (DialogItem)item;

                if (dialogitem != null)
                {
                	dialogitem.content.focused = true;
                    if (GameCanvas.pressedAction == Canvas.LEFT)
                    	dialogitem.content.selectedIndex--;
                    else if (GameCanvas.pressedAction == Canvas.RIGHT)
                    	dialogitem.content.selectedIndex++;
                    dialogitem.content.refresh();
                    return;
                }
            }
        }
        else if (GameCanvas.pressedAction == Canvas.DOWN)
        {
            // Rows of neither kind are stepped directly: DOWN selects the next index and UP
            // the previous one. The raw index is passed to select.
            this.select(this.selectedIndex + 1);
            return;
        }
        else
        {
            if (GameCanvas.pressedAction == Canvas.UP)
                this.select(this.selectedIndex - 1);

            return;
        }
    }
}
