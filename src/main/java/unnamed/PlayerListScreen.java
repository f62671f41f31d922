/*
 * Shows one player's news as a paged list under a header row with an icon and displayTitle.
 * Callers set playerUid and displayTitle and then construct the screen, which fetches a page,
 * builds the header and builds the list, in that order. The paging state is static, and pageIndex
 * resets to 1 when the uid differs from the one paged last. The pager row at the end changes
 * pageIndex by one, and ReloadPlayersThread fetches the page and rebuilds the list in the
 * background.
 */
package unnamed;

import java.util.Vector;

public final class PlayerListScreen extends MenuScreen
{
	/**
	 * The page to request next; after each fetch it takes the page the server reports.
	 */
	private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int pageCount;
    private static int currentPage;
    /**
     * Both must be set before the screen is built: playerUid goes to fetchPlayers and displayTitle
     * becomes the header text.
     */
    public static String playerUid;
    public static String displayTitle;
    public ItemTable playerList;
    /**
     * Replaced by each fetch and read by buildPlayerList.
     */
    private Vector players;
    private IconTextRow header;
    private int listY;

    /** The player whose news pageIndex belongs to: another player's news start on page 1. */
    private static String pagedUid;

    public PlayerListScreen()
    {
        // A null uid leaves both pageIndex and pagedUid unchanged.
        if (playerUid != null && !playerUid.equals(pagedUid)) {
            pageIndex = 1;
            pagedUid = playerUid;
        }
        loadPlayers();
        this.font = DefaultFonts.font;
        this.listY = this.y;
        this.header = new PlayerRow(this.listY, this.width);
        this.addItem(this.header);
        this.header.setIcon(Resources.loadImage(Game.headImagePath));
        DialogContent content = new DialogContent();
        content.font = DefaultFonts.font;
        content.spacing = 20;
        content.addText(displayTitle, 0x3f760a);
        this.header.layoutText(content);
        this.listY += this.header.height;
        this.addLabel("\u73a9\u5bb6\u52a8\u6001", 25, this.listY, 6);
        this.listY += 25;
        this.buildPlayerList();
        this.addItem(this.playerList);
        this.playerList.focused = true;
        this.playerList.refresh();
    }

    private void buildPlayerList()
    {
        this.playerList = new KeyNavList();
        this.playerList.setWidth(this.width);
        this.playerList.circular = true;
        this.playerList.focused = false;
        this.playerList.setBounds(0, this.listY, this.width, this.height - (this.listY - this.y));
        int count = this.players.size();

        for (int i = 0; i < count; i++)
        {
            ItemInfo player = (ItemInfo)this.players.elementAt(i);
            // Each row shows the selected head image with the highlight box, and the player's name
            // wrapped to the width of the content.
            IconTextRow row = new IconTextRow();
            row.highlighted = true;
            row.width = this.playerList.innerWidth;
            row.setIcon(ProfileHeader.selectedHeadImage);
            DialogContent content = new DialogContent();
            content.indent = (byte)(this.width / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            // layoutText runs before the text is added so that content.width is set for wrapping,
            // and again afterwards so that the row's height fits the wrapped text.
            row.layoutText(content);
            Resources.addWrappedText(content, player.name, content.width, 0);
            row.layoutText(content);
            this.playerList.addItem(row);
            row.layoutText(content);
        }

        // With no players the list holds only a notice row; otherwise layoutList uses pageCount
        // and currentPage.
        if (count == 0)
            this.playerList.addItem(Resources.emptyNotice(this.playerList.innerWidth, (byte)(this.width / 40)));
        else
            Resources.layoutList(this.playerList, this.width, pageCount, currentPage);
    }
    private void loadPlayers()
    {
        this.players = new Vector();
        // The fetch result replaces the Vector outright, so players holds only the newly fetched
        // page.
        this.players = Game.fetchPlayers(playerUid, pageIndex, pageSize);
        pageCount = Game.totalPages;
        pageIndex = currentPage = Game.currentPage;
    }
    private void reloadPlayers()
    {
        Game.showLoading();
        new ReloadPlayersThread(this).start();
    }
    
    public final void handleKey()
    {
        super.handleKey();

        // Action 98 sets the pending state to 8 and action 99 goes back. In either case the key
        // still goes on to the list.
        if (GameCanvas.pressedAction == 98)
        {
            Game.screen.pendingState = 8;
        }
        else if (GameCanvas.pressedAction == 99)
        {
            Game.goBack();
        }

        this.playerList.handleKey();
        // The list is kept focused after every key, because this screen has no other focusable
        // item.
        this.playerList.focused = true;
    }
    /**
     * Only the pager row reacts here; choosing a player row does nothing in this method.
     */
    public final void onAction(Object sender, int id)
    {
        super.onAction(sender, id);

        if (sender == this.playerList)
        {
            Item selected = this.playerList.getSelected();

            // Same pager handling as the message list: the label of the selected action chooses
            // back or forward, then a background reload.
            if (this.playerList.selectedIndex == this.playerList.items.size() - 1 && selected instanceof PagerRow)
            {
                DialogItem dialogitem = (DialogItem)selected;
                Item btn = (Item)dialogitem.content.actions.elementAt(dialogitem.content.selectedIndex);
                if (btn.label.equals("\u4E0A\u4E00\u9875"))
                {
                	System.out.println("...prePage");
                    pageIndex--;
                    this.reloadPlayers();
                }
                else
                {
                	System.out.println("...nextPage");
                    pageIndex++;
                    this.reloadPlayers();
                }
            }
        }
    }
    /**
     * Static helpers that ReloadPlayersThread calls to refetch and rebuild.
     */
    static void loadPlayersFor(PlayerListScreen screen)
    {
        screen.loadPlayers();
    }

    static void buildPlayerListFor(PlayerListScreen screen)
    {
        screen.buildPlayerList();
    }
}
