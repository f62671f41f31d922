/*
 * A home-menu screen that adds a paged list of player news below a three-column, two-row grid
 * (menuList). init loads one page through Game.loadNewsPage, adds a label and builds menuScroll
 * from the loaded ItemInfo entries. The list ends with either a pager row or an empty notice. Key
 * presses move focus among the tab bar, the grid and the news list. Choosing the pager row changes
 * pageIndex and starts a SwitchToMenuThread to reload.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

public class PagedMenuScreen extends HomeMenuScreen {
    /**
     * Page requested from Game. It is static, so it carries over to new screens, and each load
     * overwrites it with Game.currentPage.
     */
    private static int pageIndex = 1;  // 当前页码
    private static int pageSize = 10;  // 每页显示数量
    /**
     * Copies of Game's values from the last load, which buildMenu passes to Resources.layoutList.
     */
    private static int totalPages;
    private static int currentPage;
    // 当前页的动态列表
    private Vector newsItems;

    // 滚动列表参数
    private int listTop;
    
    public final void init()
    {
      super.init();
      
      // Must run before buildMenu, which reads newsItems, totalPages and currentPage.
      loadItems();
      
      // The news list starts under the grid. The label takes the first 25 pixels, then the rows
      // begin.
      listTop = this.menuList.y + this.menuList.contentHeight;
      addLabel("玩家动态", 25, listTop, 6);
      listTop += 25;
      buildMenu();
      addItem(menuScroll);
    }

    private void  buildMenu() {
      this.menuScroll = new KeyNavList();
      menuScroll.setWidth(width);
      menuScroll.scrollable = true;
      this.menuScroll.focused = false;
      // The list runs from listTop to 25 pixels past height. With height 280 and listTop 200, it
      // is 105 pixels tall.
      menuScroll.setBounds(0, listTop, width, height + 25 - listTop);

      for (int i = 0; i < newsItems.size(); i++) {
        ItemInfo item = (ItemInfo) newsItems.elementAt(i);
        // Each news entry becomes an icon row whose text is the entry's name, wrapped to the
        // content width.
        IconTextRow row = new IconTextRow();
        row.highlighted = true;
        row.width = menuScroll.innerWidth;
        row.setIcon(Icons.listIcon);

        DialogContent content = new DialogContent();
        content.font = DefaultFonts.font;
        row.layoutText(content);

        content.bordered = false;
        content.marginY = 2;
        content.marginX = 2;

        Resources.addWrappedText(content, item.name, content.width, 0);
        row.layoutText(content);

        menuScroll.addItem(row);
        row.layoutText(content);
      }
      // An empty page gets a notice row instead of a pager. Otherwise layoutList gets the page
      // count and current page, and onAction expects a PagerRow as the last item.
      if (newsItems.size()==0){
          menuScroll.addItem(
                  Resources.emptyNotice(menuScroll.innerWidth, (byte)(width / 40)));
      }else {
          Resources.layoutList(menuScroll, width, totalPages, currentPage);
      }
    }

    /** 加载当前页的数据 */
    private void loadItems() {
        newsItems = new Vector();
        newsItems = Game.loadNewsPage(pageIndex, pageSize);
        totalPages = Game.totalPages;
        // pageIndex is resynced to the page Game reports, so the next previous or next step starts
        // from that page.
        pageIndex = currentPage = Game.currentPage;
    }

    /** 重新加载当前页数据 */
    private void reloadPage() {
        // 在后台线程中重新加载
        Game.showLoading();
        // Shows the loading state, then leaves the reload to a separate thread so this key handler
        // returns at once.
        new SwitchToMenuThread(this).start();
    }
    public final void handleKey() {
        super.handleKey();
        // Action 98 does nothing here. Action 99 puts focus back on grid item 0 and clears the tab
        // bar before going back.
        if (GameCanvas.pressedAction == 98) {

        }
        else if (GameCanvas.pressedAction == 99)
        {
            frame.tabBar.focused = false;
            frame.tabBar.select(-1);
            this.menuList.focused = true;
            this.menuList.select(0);
            Game.goBack();
        }

        if (this.menuList.focused)
        {
            // DOWN from the bottom grid row (indices 3 to 5) moves focus into the news list when
            // it has items. It returns before the switch, so the DOWN case there only ever sees
            // the top row.
            if ((GameCanvas.pressedAction == Canvas.DOWN) && (this.menuList.selectedIndex >= 3) &&
                    (this.menuScroll.items.size() > 0))
            {
                this.menuList.focused = false;
                this.menuScroll.focused = true;
                this.menuScroll.select(0);
                return;
            }
            switch (GameCanvas.pressedAction) {
                case Canvas.UP:
                    // UP from the bottom row moves up one row, for example 4 to 1. From the top
                    // row, focus leaves the grid for the tab bar's first tab.
                    if (this.menuList.selectedIndex >= 3) {
                        this.menuList.select(this.menuList.selectedIndex - 3);
                        return;
                    }
                    this.menuList.focused = false;
                    frame.tabBar.focused = true;
                    frame.tabBar.select(0);
                    return;
                case Canvas.LEFT:
                    // LEFT stops at the left column (0 and 3) and RIGHT at the right column (2 and
                    // 5). For example, 4 moves left to 3, and 3 stays put.
                    if (this.menuList.selectedIndex != 0 && this.menuList.selectedIndex != 3) {
                        this.menuList.select(this.menuList.selectedIndex - 1);
                        return;
                    }
                    break;
                case Canvas.RIGHT:
                    if (this.menuList.selectedIndex != 2 && this.menuList.selectedIndex != 5) {
                        this.menuList.select(this.menuList.selectedIndex + 1);
                        return;
                    }
                    break;
                case Canvas.DOWN:
                    if (this.menuList.selectedIndex < 3) {
                        this.menuList.select(this.menuList.selectedIndex + 3);
                        return;
                    }
                    break;
                case Canvas.FIRE:
                    this.menuList.handleKey();
                    break;
                default:
                    break;
            }
        }
        else if (this.menuScroll.focused)
        {
            // The list handles its own keys. When it drops its focus, the grid takes focus back so
            // one area stays focused.
            this.menuScroll.handleKey();
            if (!this.menuScroll.focused)
                this.menuList.focused = true;
        }
        else if (frame.tabBar.focused)
        {
            if (GameCanvas.pressedAction == Canvas.DOWN)
            {
                frame.tabBar.focused = false;
                this.menuList.focused = true;
            }
            else if (GameCanvas.pressedAction == Canvas.FIRE)
            {
                // FIRE on the tab bar switches the game to screen 1.
                Game.getInstance().switchTo((byte)1);
            }
        }
    }
    /**
     * Acts only when the pager row, the last item of menuScroll, is selected. The label of its
     * chosen action decides the direction: "上一页" steps back and any other label steps forward.
     * pageIndex changes before reloadPage, so the next load requests the new page.
     */
    public final void onAction(Object subject, int event) {
        super.onAction(subject, event);

        if ((subject == this.menuScroll)){

            Item selectedItem = menuScroll.getSelected();
            if (menuScroll.selectedIndex == menuScroll.items.size()-1 && selectedItem instanceof PagerRow) {
                PagerRow pagerRow = (PagerRow) selectedItem;
                if (((Item) (pagerRow.content.actions.elementAt(pagerRow.content.selectedIndex)))
                        .label.equals("上一页")) {
                    System.out.println("...prePage");
                    pageIndex--;
                    reloadPage();
                } else {
                    System.out.println("...nextPage");
                    pageIndex++;
                    reloadPage();
                }
            }
        }
    }

    /**
     * Static hook that lets other classes in the package run the private load step for a given
     * screen.
     */
    static void loadItemsFor(PagedMenuScreen screen) {
        screen.loadItems();
    }

    /**
     * Static hook for the private build step. It reads the fields that loadItems sets, so it
     * belongs after a load.
     */
    static void buildMenuFor(PagedMenuScreen screen) {
        screen.buildMenu();
    }

}
