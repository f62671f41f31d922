/*
 * Shows the player's challenge record. A header panel holds the win, loss and win-rate strings
 * from Game.getRecordStats. Under it sit a two-tab bar and one of two paged lists: current
 * challenges (movementMenu) or past ones (historyMenu). Each list is built from a Vector of
 * ContactInfo fetched one page at a time through Game, and the page numbers live in static fields,
 * so a new instance resumes on the same page. Page turns and the first history load run on
 * RebuildMovementThread, RebuildHistoryThread or LoadHistoryThread behind Game.showLoading, and
 * those threads call back into the static helpers here. Key handling moves focus between the tab
 * bar and whichever list is showing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

public final class ChallengeHistoryScreen extends MenuScreen {
    /**
     * Paging state for the challenge list. pageNo is the page to request next, and loadRecords
     * overwrites it and currentPage with the page Game reports back. totalPages and currentPage
     * are handed to Resources.layoutList when the list is built.
     */
    private static int pageNo = 1;

    private static int pageSize = 10;

    private static int totalPages = 0;

    private static int currentPage = 0;

    /**
     * The same four paging values for the history list, written by loadHistory and read by
     * buildHistoryList.
     */
    private static int historyPageNo = 1;

    private static int historyPageSize = 10;

    private static int historyTotalPages = 0;

    private static int historyCurrentPage = 0;

    /**
     * Stat strings shown in the header; the constructor replaces these defaults with
     * Game.getRecordStats entries 0, 1 and 2.
     */
    private String winsText = "0";

    private String lossesText = "0";

    private String winRateText = "0";

    /**
     * records holds the ContactInfo rows of the current challenge page, in the same order as the
     * movementMenu rows. historyRecords stays null until the history tab is first chosen, and
     * onAction uses that null to decide whether to fetch.
     */
    private Vector records;
    private Vector historyRecords;
    private IconTextRow header;

    public ItemTable movementMenu;
    public ItemTable historyMenu;

    private ItemTable tabMenu;

    /**
     * Running top edge used while stacking the header, the tab bar and the list. buildHistoryList
     * reads it too, so both lists start at the same height.
     */
    private int yOffset;

    public ChallengeHistoryScreen() {
        final String[] recordStats = Game.getRecordStats();
        this.winsText = recordStats[0];
        this.lossesText = recordStats[1];
        this.winRateText = recordStats[2];
        // Records must be loaded before buildMovementList, which reads this.records and the page
        // numbers set here.
        this.loadRecords();
        this.font = DefaultFonts.font;
        this.yOffset = this.y;
        this.header = new ColoredPanel(this.yOffset, width);
        this.addItem(this.header);
        this.header.setIcon(Resources.loadImage(Game.bannerPath));
        final DialogContent summary = new DialogContent();
        summary.font = DefaultFonts.font;
        summary.spacing = 5;
        summary.addText(Game.titleText, 4158986);
        summary.addText("胜:" + this.winsText, 0);
        summary.addText("负:" + this.lossesText, 0);
        summary.addText("胜率:" + this.winRateText, 0);
        this.header.layoutText(summary);
        // The header height is only final after layoutText, so the offset grows after the text is
        // laid out.
        this.yOffset += this.header.height;
        // Tab bar 25 px tall. Tab index 0 selects the challenge list and index 1 the history list,
        // and both handleKey and onAction rely on that order.
        this.tabMenu = this.addTabBar("挑战动态", "挑战历史", 25, this.yOffset);
        this.tabMenu.listener = this;
        this.tabMenu.focused = false;
        this.yOffset += 25;
        this.buildMovementList();
        this.addItem(this.movementMenu);
        this.movementMenu.select(0);
        this.header.text.focused = false;
        this.movementMenu.focused = true;
    }

    /**
     * Creates a new KeyNavList on every call, so callers remove the old movementMenu from items
     * first, as onAction and RebuildMovementThread do. The list fills the height left below
     * yOffset.
     */
    private void buildMovementList() {
        this.movementMenu = new KeyNavList();
        this.movementMenu.setWidth(super.menuWidth);
        this.movementMenu.circular = false;
        this.movementMenu.setBounds(0, this.yOffset, width, this.height - (this.yOffset - this.y));
        final int size = this.records.size();
        for (int i = 0; i < size; ++i) {
            final ContactInfo contactInfo = (ContactInfo) this.records.elementAt(i);
            final MovementItem movementItem = new MovementItem();
            movementItem.width = this.movementMenu.width;
            final DialogContent content = new DialogContent();
            // Row indent is menuWidth / 40. For example, menuWidth 240 gives 6.
            content.indent = (byte) (super.menuWidth / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            movementItem.setContent(content);
            Resources.addWrappedText(content, contactInfo.subtitle, content.width, 0);
            Item actionItem;
            // A record whose content differs from the current user's name offers "应战", and one
            // that matches offers "继续". Either way the row's actions are this button at index 0
            // and "取消" at index 1, and onAction checks those indexes.
            if (!contactInfo.content.equals(Game.currentUser.userName)) {
                actionItem = content.addText("应战", 4158986);
                content.actions.addElement(content.entries.lastElement());
            } else {
                actionItem = content.addText("继续", 4158986);
                content.actions.addElement(content.entries.lastElement());
            }
            final Item cancelItem = content.addText("取消", 4158986);
            content.actions.addElement(content.entries.lastElement());
            // Puts the first action 10 px left of the cancel button: x = cancel.x − own width −
            // 10.
            actionItem.x = cancelItem.x - actionItem.width - 10;
            movementItem.setContent(content);
            this.movementMenu.addItem(movementItem);
            movementItem.setContent(content);
        }
        // An empty page gets a single notice row and no layoutList call. Otherwise layoutList
        // receives the total and current page numbers.
        if (size == 0) {
            this.movementMenu.addItem(Resources.emptyNotice(this.movementMenu.width, (byte) (super.menuWidth / 40)));
        } else {
            Resources.layoutList(this.movementMenu, super.menuWidth, totalPages, currentPage);
        }
    }

    /**
     * Game.totalPages and Game.currentPage are read straight after the fetch, so they describe
     * this request. pageNo is replaced by the page Game reports, so a request outside the range
     * ends on whatever page Game returned.
     */
    private void loadRecords() {
        this.records = Game.loadRecordPage(ChallengeHistoryScreen.pageNo, ChallengeHistoryScreen.pageSize);
        ChallengeHistoryScreen.totalPages = Game.totalPages;
        ChallengeHistoryScreen.pageNo = ChallengeHistoryScreen.currentPage = Game.currentPage;
    }

    /**
     * Shows the loading indicator and rebuilds the list on a new thread, which hides the indicator
     * when it finishes.
     */
    private void reloadPage() {
        Game.showLoading();
        new RebuildMovementThread(this).start();
    }

    private void reloadHistoryPage() {
        Game.showLoading();
        new RebuildHistoryThread(this).start();
    }

    /**
     * At most one of the tab bar, movementMenu and historyMenu handles a given key, chosen by
     * their focused flags. After that branch, action codes 98 and 99 are checked no matter where
     * focus is.
     */
    public final void handleKey() {
        super.handleKey();
        if (this.tabMenu.focused) {
            switch (GameCanvas.pressedAction) {
                case Canvas.LEFT:
                case Canvas.RIGHT:
                    this.tabMenu.handleKey();
                    break;
                case Canvas.DOWN:
                    // DOWN from the tabs gives focus to the list that matches the selected tab, 0
                    // or 1.
                    if (this.tabMenu.selectedIndex == 0) {
                        this.tabMenu.focused = false;
                        this.movementMenu.focused = true;
                        this.movementMenu.refresh();
                        break;
                    }
                    if (this.tabMenu.selectedIndex == 1) {
                        this.tabMenu.focused = false;
                        this.historyMenu.focused = true;
                        this.historyMenu.refresh();
                    }
                    break;
                default:
                    break;
            }
        } else if (this.movementMenu.focused) {
            // UP on the first row hands focus back to the tabs. The row's inner selection
            // is cleared so nothing stays highlighted.
            if (GameCanvas.pressedAction == Canvas.UP && this.movementMenu.selectedIndex == 0) {
                System.out.println("..............movementList.hasFocus");
                if (this.movementMenu.getSelected() instanceof MovementItem) {
                    final MovementItem movementItem = (MovementItem) this.movementMenu.getSelected();
                    movementItem.content.focused = false;
                    movementItem.content.select(-1);
                } else {
                    ((MenuButton) this.movementMenu.getSelected()).focused = false;
                }
                this.tabMenu.focused = true;
                this.movementMenu.focused = false;
                this.movementMenu.select(-1);
            } else {
                this.movementMenu.handleKey();
            }
        } else if (this.historyMenu.focused) {
            if (GameCanvas.pressedAction == Canvas.UP && this.historyMenu.selectedIndex == 0) {
                this.tabMenu.focused = true;
                this.historyMenu.focused = false;
                // Clears the history selection by setting the index directly, then refresh redraws
                // it without a highlight.
                this.historyMenu.selectedIndex = -1;
                this.historyMenu.refresh();
            } else {
                this.historyMenu.handleKey();
            }
        }
        if (GameCanvas.pressedAction == 98) {
            Game.screen.pendingState = 0;
            return;
        }
        if (GameCanvas.pressedAction == 99) {
            Game.startChallenge();
        }
    }

    /**
     * Dispatches on the source. The tab bar swaps which list is in items, the challenge list
     * handles the pager and row actions, and the history list handles only the pager.
     */
    public final void onAction(final Object source, final int index) {
        super.onAction(source, index);
        if (source == this.tabMenu) {
            System.out.println("...menuAction...");
            if (this.tabMenu.selectedIndex == 0) {
                // Removes the other list and appends this one, so only one list is in items at a
                // time.
                this.items.removeElement(this.historyMenu);
                this.items.addElement(this.movementMenu);
                this.movementMenu.focused = true;
                this.movementMenu.select(-1);
                this.historyMenu.focused = false;
                return;
            }
            if (this.tabMenu.selectedIndex == 1) {
                // On the first visit historyRecords is null, so LoadHistoryThread fetches the
                // page, builds historyMenu and swaps it in. Later visits reuse the historyMenu
                // already built.
                if (this.historyRecords == null) {
                    Game.showLoading();
                    new LoadHistoryThread(this).start();
                    return;
                }
                this.items.removeElement(this.movementMenu);
                this.items.addElement(this.historyMenu);
                this.movementMenu.focused = false;
                this.historyMenu.focused = true;
                this.historyMenu.listener = this;
                return;
            }
        } else if (source == this.movementMenu) {
            final Item currentItem = this.movementMenu.getSelected();
            // the last row holds the page navigation buttons (an empty page's only row is the notice)
            if (this.movementMenu.selectedIndex == this.movementMenu.items.size() - 1 && currentItem instanceof PagerRow) {
                // Reads the selected action of the pager row. Any label other than "上一页" counts as
                // next page.
                final Item item = (Item) ((MovementItem) currentItem).content.actions.elementAt(((MovementItem) currentItem).content.selectedIndex);
                if (item.label.equals("上一页")) {
                    System.out.println("...prePage");
                    // The page number changes before the reload, and loadRecords then replaces it
                    // with the page Game actually returned.
                    --ChallengeHistoryScreen.pageNo;
                    this.reloadPage();
                    return;
                }
                System.out.println("...nextPage");
                ++ChallengeHistoryScreen.pageNo;
                this.reloadPage();
                return;
            } else if (currentItem instanceof MovementItem) {
                final MovementItem movementItem = (MovementItem) currentItem;
                // The list row index doubles as the records index, because rows are added in
                // record order and the pager row was handled above.
                final ContactInfo contactInfo = (ContactInfo) this.records.elementAt(this.movementMenu.selectedIndex);
                if (movementItem.content.selectedIndex == 0) {
                    Game.selectedChallengeId = contactInfo.title;
                    Game.startChallenge();
                    return;
                }
                if (movementItem.content.selectedIndex == 1) {
                    // Deletes through Game, then removes the record and the row together so their
                    // indexes stay aligned.
                    Game.deleteChallenge(contactInfo.title);
                    this.records.removeElementAt(this.movementMenu.selectedIndex);
                    this.movementMenu.removeSelected();
                    // When the page empties it steps back one page, unless already on page 1, then
                    // reloads and rebuilds. For example, deleting the only row on page 3 loads
                    // page 2.
                    if (this.records.size() == 0) {
                        if (ChallengeHistoryScreen.pageNo > 1) {
                            --ChallengeHistoryScreen.pageNo;
                        }
                        this.loadRecords();
                        this.items.removeElement(this.movementMenu);
                        this.buildMovementList();
                        this.addItem(this.movementMenu);
                        this.movementMenu.select(0);
                        this.movementMenu.focused = true;
                        return;
                    }
                }
            }
        } else if (source == this.historyMenu) {
            final Item currentItem = this.historyMenu.getSelected();
            if (this.historyMenu.selectedIndex == this.historyMenu.items.size() - 1 && currentItem instanceof PagerRow) {
                final Item item = (Item) ((MovementItem) currentItem).content.actions.elementAt(((MovementItem) currentItem).content.selectedIndex);
                if (item.label.equals("上一页")) {
                    System.out.println("...prePage");
                    --ChallengeHistoryScreen.historyPageNo;
                    this.reloadHistoryPage();
                    return;
                }
                System.out.println("...nextPage");
                ++ChallengeHistoryScreen.historyPageNo;
                this.reloadHistoryPage();
            }
        }
    }

    /**
     * Package-level wrappers that give RebuildMovementThread access to the private load and build
     * steps.
     */
    static void loadRecordsFor(final ChallengeHistoryScreen challengeHistoryScreen) {
        challengeHistoryScreen.loadRecords();
    }

    static void buildMovementListFor(final ChallengeHistoryScreen challengeHistoryScreen) {
        challengeHistoryScreen.buildMovementList();
    }

    /**
     * Fetches history page historyPageNo into historyRecords and copies Game's page numbers back,
     * the way loadRecords does for challenges. LoadHistoryThread and RebuildHistoryThread call it
     * before buildHistoryList.
     */
    static void loadHistory(final ChallengeHistoryScreen challengeHistoryScreen) {
        challengeHistoryScreen.historyRecords = Game.loadHistoryPage(ChallengeHistoryScreen.historyPageNo, ChallengeHistoryScreen.historyPageSize);
        ChallengeHistoryScreen.historyTotalPages = Game.totalPages;
        ChallengeHistoryScreen.historyPageNo = ChallengeHistoryScreen.historyCurrentPage = Game.currentPage;
    }

    /**
     * Builds a new historyMenu the way buildMovementList does, but its rows hold only the wrapped
     * subtitle and no action buttons, so onAction reacts only to the pager row. Row width comes
     * from movementMenu, which the constructor has already built.
     */
    static void buildHistoryList(final ChallengeHistoryScreen challengeHistoryScreen) {
        challengeHistoryScreen.historyMenu = new KeyNavList();
        challengeHistoryScreen.historyMenu.setWidth(challengeHistoryScreen.menuWidth);
        challengeHistoryScreen.historyMenu.circular = false;
        challengeHistoryScreen.historyMenu.setBounds(0, challengeHistoryScreen.yOffset, challengeHistoryScreen.width, challengeHistoryScreen.height - (challengeHistoryScreen.yOffset - challengeHistoryScreen.y));
        final int size = challengeHistoryScreen.historyRecords.size();
        for (int i = 0; i < size; ++i) {
            final ContactInfo contactInfo = (ContactInfo) challengeHistoryScreen.historyRecords.elementAt(i);
            final MovementItem movementItem = new MovementItem();
            movementItem.width = challengeHistoryScreen.movementMenu.width;
            final DialogContent content = new DialogContent();
            content.indent = (byte) (challengeHistoryScreen.menuWidth / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            movementItem.setContent(content);
            Resources.addWrappedText(content, contactInfo.subtitle, content.width, 0);
            movementItem.setContent(content);
            challengeHistoryScreen.historyMenu.addItem(movementItem);
            movementItem.setContent(content);
        }
        // An empty page gets only the notice row and returns before layoutList.
        if (size == 0) {
            challengeHistoryScreen.historyMenu.addItem(Resources.emptyNotice(challengeHistoryScreen.historyMenu.width, (byte) (challengeHistoryScreen.menuWidth / 40)));
            return;
        }
        Resources.layoutList(challengeHistoryScreen.historyMenu, challengeHistoryScreen.menuWidth, historyTotalPages, historyCurrentPage);
    }
}
