/*
 * Shows one page of friend-search results for the nickname and phone stored by setSearch. Each row
 * offers add-friend and view entries, and a pager row ends the list when there are results. The
 * constructor fetches and builds synchronously; page changes go through reloadAsync and
 * ListRefreshThread, which refetch with the adjusted page and rebuild. buildList never adds the
 * list to the screen, so each caller adds it, and the thread removes the old one first. Search
 * terms, paging state and results are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

public final class SearchResultScreen extends MenuScreen {
    private static int page = 1;
    private static int pageSize = 10;
    private static int totalPages;
    private static int currentPage;
    private static String nickname;
    private static String phone;
    public ItemTable resultList;

    private static Vector results;
    private int rowHeight = 25;

    /**
     * Must run before the screen is built, since the constructor fetches with these static terms.
     */
    public static void setSearch(String nickname, String phone) {
        SearchResultScreen.nickname = nickname;
        SearchResultScreen.phone = phone;
        // a new search starts on its first page (page is kept only for coming back to the list)
        SearchResultScreen.page = 1;
    }

    public SearchResultScreen() {
        int top = this.y;
        this.addLabel("搜索结果", this.rowHeight, top, 10);
        fetchResults();
        this.buildList();
        this.addItem(this.resultList);
        this.resultList.focused = true;
        this.resultList.select(0);
    }

    private void buildList() {
        this.resultList = new KeyNavList();
        this.resultList.setWidth(this.menuWidth);
        this.resultList.circular = true;
        this.resultList.setBounds(this.x, this.y + this.rowHeight, this.width,
                this.height - this.rowHeight);

        for (int i = 0; i < results.size(); ++i) {
            UserInfo user = (UserInfo) results.elementAt(i);
            IconTextRow row;
            (row = new IconTextRow()).highlighted = true;
            row.width = this.resultList.width;
            row.setIcon(ProfileHeader.selectedHeadImage);
            DialogContent content;
            (content = new DialogContent()).indent = (byte) (this.menuWidth / 12);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            row.layoutText(content);
            content.addText(user.userName, 0);
            // Entries register in order, so action 0 is add friend and action 1 is the view
            // button, shifted 10 pixels right.
            content.actions.addElement(content.addText("添加好友", 4158986));
            Item viewButton = new Item(4158986, "查看", content.font);
            content.add(viewButton);
            viewButton.x += 10;
            content.actions.addElement(content.entries.lastElement());
            content.focused = false;
            content.select(0);
            row.layoutText(content);
            this.resultList.addItem(row);
            row.layoutText(content);
        }

        if (results.size() == 0) {
            this.resultList.addItem(Resources.emptyNotice(this.resultList.width, (byte) (this.menuWidth / 40)));
        } else {
            // layoutList gets the page numbers from the last fetch; onAction treats the last row
            // as the pager.
            Resources.layoutList(this.resultList, this.menuWidth, totalPages, currentPage);
        }

    }

    private void reloadAsync() {
        Game.showLoading();
        new ListRefreshThread(this).start();
    }

    /**
     * Searches with the current page and pageSize and stores the results in the static vector
     * shared by every instance.
     */
    private static void fetchResults() {
        results = Game.searchFriends(nickname, phone, page, pageSize);
        totalPages = Game.totalPages;
        // After every fetch, page is overwritten with Game.currentPage along with pageCount.
        page = currentPage = Game.currentPage;
    }

    public final void handleKey() {
        super.handleKey();
        if (GameCanvas.pressedAction == 98) {
            Game.screen.pendingState = 7;
        } else if (GameCanvas.pressedAction == 99) {
            Game.goBack();
        }

        // UP on the first row moves the selection to the last row, and the list then handles the
        // same UP key from there.
        if (this.resultList.focused) {
            switch (GameCanvas.pressedAction) {
                case Canvas.UP:
                    if (this.resultList.selectedIndex == 0) {
                        this.resultList.selectedIndex = this.resultList.items.size() - 1;
                    }
            }
        }

        this.resultList.focused = true;
        this.resultList.handleKey();
    }

    public final void onAction(Object source, int index) {
        super.onAction(source, index);
        // An empty result list holds only the notice row, so actions are ignored.
        if (source == this.resultList && results.size() > 0) {
            Item selected = this.resultList.getSelected();
            // With results, the last row is the pager and its selected label picks the direction;
            // on page 2, the "上一页" entry asks for page 1.
            if (this.resultList.selectedIndex == this.resultList.items.size() - 1) {
                PagerRow pager = (PagerRow) selected;
                if (((Item) pager.content.actions.elementAt(pager.content.selectedIndex))
                        .label.equals("上一页")) {
                    System.out.println("...prePage");
                    --page;
                    this.reloadAsync();
                } else {
                    System.out.println("...nextPage");
                    ++page;
                    this.reloadAsync();
                }
            } else if (((IconTextRow) this.resultList.getSelected()).text.selectedIndex == 0) {
                Game.addFriend(
                        ((UserInfo) results.elementAt(this.resultList.selectedIndex)).uid);
            } else {
                PlayerListScreen.playerUid = ((UserInfo) results
                        .elementAt(this.resultList.selectedIndex)).uid;
                PlayerListScreen.displayTitle = ((UserInfo) results
                        .elementAt(this.resultList.selectedIndex)).userName;
                Game.screen.pendingState = 54;
            }

        }
    }

    /**
     * Static hooks that ListRefreshThread uses to refetch and rebuild from outside the screen.
     */
    static void refresh() {
        fetchResults();
    }

    static void rebuildList(SearchResultScreen screen) {
        screen.buildList();
    }
}
