/*
 * After each resetScroll, a selection at index 0 also sets scrollY to 0, so the first row shows at
 * the top.
 */
package unnamed;

final class ScrollResetList extends ItemTable
{
    public final void resetScroll()
    {
        super.resetScroll();

        if (this.selectedIndex == 0)
            this.scrollY = 0;
    }
}
