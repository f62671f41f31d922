/*
 * Shows a paged list of the player's messages under a header row that holds the player's name and
 * an edit button. The messages, the paging state and the unread map are static, so they outlast
 * screen rebuilds: loadMessages fetches only when the list is null or empty, and
 * ReloadMessagesThread nulls the list to force a fetch. Each message row is a DialogItem whose
 * content buttons are view and delete, plus reply for unread rows, and onAction maps the content's
 * selected index to these buttons. Unread messages have a score equal to ownType; opening or
 * replying clears their mark and sets the score to 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageListScreen extends MenuScreen
{
	/**
	 * The page to request from the server. loadMessages replaces it with the page the server
	 * reports, and the pager row changes it by one.
	 */
	private static int pageIndex = 1;
    private static int pageSize = 10;
    /**
     * Set from Game after each fetch and passed to layoutList together with currentPage.
     */
    private static int pageCount;
    private static int currentPage;
    public ItemTable pageList;
    /**
     * Shared with other classes: removeMessage and deleteSelected remove entries, and setting it
     * to null makes the next loadMessages fetch again.
     */
    public static Vector messages;
    /**
     * The message chosen by the last onAction; deleteSelected reads it after the confirm dialog
     * closes.
     */
    public static RankInfo selectedMessage = null;
    public IconTextRow header;
    /**
     * The score value that marks a message as unread; a message that has been viewed or replied to
     * gets score 0.
     */
    private static int ownType = 1;
    /**
     * Maps a message title to the Integer passed to Resources.clearUnreadMark. It is read again
     * after every change.
     */
    private static  Hashtable unreadByKey;
    /**
     * A running y used to lay the screen out from top to bottom; the list's bounds are taken from
     * it.
     */
    private int listY;
    
    public MessageListScreen()
    {
        // Messages must be loaded before the list is built, because buildMessageList reads them.
        loadMessages();
        this.font = DefaultFonts.font;
        this.listY = this.y;
        this.header = new HighlightRow(this.listY, this.width);
        this.addItem(this.header);
        this.header.setIcon(Resources.loadImage(Game.headImagePath));
        // The header's icon is set just before this, because layoutText reads the icon's width.
        this.buildEditRow();
        // The header is followed by a 25-pixel label, and the list starts below both.
        this.listY += this.header.height;
        this.addLabel("\u4FE1\u606F", 25, this.listY, 6);
        this.listY += 25;
        this.buildMessageList();
        this.addItem(this.pageList);
        // The list starts with focus and the header's content without it; handleKey moves focus
        // between the two.
        this.pageList.focused = true;
        this.pageList.refresh();
    }

    /**
     * Fills the header with the player's name and a (修改) button. The button is placed right after
     * the name on the same line and takes the name's height. It is registered as an action, so
     * FIRE on the header reaches it.
     */
    public final void buildEditRow()
    {
        DialogContent content = new DialogContent();
        content.font = DefaultFonts.font;
        content.spacing = 15;
        Item nameItem = content.addText(Game.currentUser.userName, 0x3F760A);
        Item editButton = new Item(0x3F760A, "(\u4FEE\u6539)");
        editButton.x = nameItem.x + nameItem.width;
        editButton.y = nameItem.y;
        editButton.height = nameItem.height;
        editButton.width = content.font.stringWidth("(\u4FEE\u6539)");
        content.entries.addElement(editButton);
        content.actions.addElement(editButton);
        content.focused = false;
        content.select(0);
        this.header.layoutText(content);
    }

    /**
     * Builds a new KeyNavList that fills the screen below listY. It holds one DialogItem per
     * cached message, in the order of messages, so a row index equals a message index. After the
     * rows come either an empty notice or the layout from layoutList.
     */
    private void buildMessageList()
    {
        this.pageList = new KeyNavList();
        this.pageList.setWidth(this.width);
        this.pageList.circular = true;
        this.pageList.focused = false;
        // The height is whatever is left of the screen below listY.
        this.pageList.setBounds(0, this.listY, this.width, this.height - (this.listY - this.y));
        int count = this.messages.size();

        for (int i = 0; i < count; i++)
        {
            RankInfo message = (RankInfo)this.messages.elementAt(i);
            DialogItem dialogItem = new DialogItem();
            dialogItem.width = this.pageList.innerWidth;
            DialogContent content = new DialogContent();
            // The indent scales with the screen width; for example, a 240-pixel screen gives 6.
            content.indent = (byte)(width / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            dialogItem.setContent(content);

            // Unread rows get the unread icon and three buttons (view 0, reply 1, delete 2). Read
            // rows get two (view 0, delete 1). onAction relies on this order.
            if (message.score == ownType)
            {
                content.addText(message.nickname, 0x3F760A);
                content.addText("\u65F6\u95F4:"+ Resources.formatTime(message.province), 0);
                content.add(new IconItem(0, ProfileHeader.unreadIcon));
                // Message text wraps at three quarters of the screen width, for example at 180
                // pixels on a 240-pixel screen.
                content.addLines(Resources.wrapText(message.city, width * 3 / 4, content.font), 0);
                Item viewButton = content.addText("\u67E5\u770B", 0x3F760A);
                content.actions.addElement(viewButton);
                Item replyButton = new Item(0x3F760A, "\u56DE\u590D", content.font);
                content.add(replyButton);
                replyButton.x += 10;
                content.actions.addElement(content.entries.lastElement());
                Item deleteButton = new Item(0x3F760A, "\u5220\u9664", content.font);
                content.add(deleteButton);
                deleteButton.x += 10;
                content.actions.addElement(content.entries.lastElement());
             }
             else
             {
                content.addText(message.nickname,0x3F760A);
                content.addText("\u65F6\u95F4:"+ Resources.formatTime(message.province), 0);
                content.addLines(Resources.wrapText(message.city, width * 3 / 4, content.font), 0);
                Item viewButton = content.addText("\u67E5\u770B", 0x3F760A);
                content.actions.addElement(viewButton);
                Item deleteButton = new Item(0x3F760A, "\u5220\u9664", content.font);
                content.add(deleteButton);
                deleteButton.x += 10;
                content.actions.addElement(content.entries.lastElement());
             }
            content.focused = false;
            content.select(0);
            dialogItem.setContent(content);
            this.pageList.addItem(dialogItem);
            dialogItem.setContent(content);
        }

        // With no messages the list holds only the notice row; otherwise layoutList lays the list
        // out with pageCount and currentPage.
        if (count == 0)
            this.pageList.addItem(Resources.emptyNotice(this.pageList.innerWidth, (byte)(this.width / 40)));
        else
            Resources.layoutList(this.pageList, this.width, pageCount, currentPage);
    }
    /**
     * Fetches one page only when the cached list is null or empty, then reconciles unread state
     * with the locally stored map.
     */
    private static void loadMessages()
    {
        if (messages == null || messages.size() == 0)
        {
            messages = Game.fetchMessages(pageIndex, pageSize);
            pageCount = Game.totalPages;
            // The server may report a page other than the one asked for, so pageIndex follows the
            // reported page.
            pageIndex = currentPage = Game.currentPage;
            GameCanvas.pendingMessage = "handleMsgs...1";
            System.out.println("......handleMsgs..........1");
            unreadByKey = Resources.loadUnreadMap();
            System.out.println("......handleMsgs..........2:"+unreadByKey.size());
            int count = messages.size();

            for (int i = 0; i < count; i++)
            {
                RankInfo info = (RankInfo)messages.elementAt(i);

                // Messages that arrive with the unread score get markUnread by title. Others
                // whose title is in the local map are marked unread.
                if (info.score == ownType)
                {
                    System.out.println("write...1:" + info.title);
                    Resources.markUnread(info.title);
                    System.out.println("write...2");
                }
                else if (unreadByKey.containsKey(info.title))
                {
                	System.out.println ("xiugai chng unread:"+unreadByKey.size());
                    info.score = ownType;
                }
            }

            // Read again after the loop, so deleteByKey later works against the map as stored
            // after the markUnread calls.
            unreadByKey = Resources.loadUnreadMap();
            GameCanvas.pendingMessage = "handleMsgs...2";
        }
    }
    
    /**
     * The base class handles the key first. Action 98 sets the pending state to 0, action 99 goes
     * back, and the key is then used to move focus between the header and the list.
     */
    public final void handleKey()
    {
        super.handleKey();
        if (GameCanvas.pressedAction == 98)
        {
        	Game.screen.pendingState = 0;
        }
        else if (GameCanvas.pressedAction == 99)
            Game.goBack();

        // While the header has focus, DOWN hands focus to the first list row and FIRE opens the
        // name editor.
        if (this.header.text.focused)
        {
            switch(GameCanvas.pressedAction)
            {
                case Canvas.DOWN:
                    this.header.text.focused = false;
                    this.pageList.focused = true;
                    this.pageList.select(0);
                    break;
                case Canvas.FIRE:
                	// (修改): the player's name is edited in the game's online menu (RankScreen
                	// state 1, item 0). Leave the community for RankScreen as the main menu's
                	// ranking item does; its init (at the end of the transition) sets state 0, so
                	// state 1 is set once the transition is over.
                	GameContext game = com.sinovoice.game.CarMidlet.instance.context;
                	Game.goBack();
                	game.returnState = game.currentState;
                	game.setState(1);
                	while (game.inTransition) {
                		Resources.sleep(50);
                	}
                	Game.getRankScreen().setScreenState((byte)1);
                default:
            }
        }
        else if (this.pageList.selectedIndex == 0 && GameCanvas.pressedAction == Canvas.UP)
        {
            // UP on the first row moves focus to the header. The list's selection is set to -1 so
            // that no row stays selected.
            this.pageList.focused = false;
            // an empty page's only row is the empty notice, which has no content
            if (this.pageList.getSelected() instanceof DialogItem) {
            DialogItem dialogItem = (DialogItem)this.pageList.getSelected();
            dialogItem.content.focused = false;
            dialogItem.content.select(-1);
            }
            this.header.text.focused = true;
            this.pageList.select(-1);
            // The header content's selection starts again at index 0.
            this.header.text.selectedIndex = 0;
        }
        else if (this.pageList.selectedIndex == this.pageList.items.size() - 1 && GameCanvas.pressedAction == Canvas.DOWN)
        {
            // down on the last row does nothing
        }
        else
        {
            // Any other key goes to the list, which moves the selection and the focus inside rows.
            this.pageList.handleKey();
        }
    }

	public final void onAction(Object sender, int id)
	{
        super.onAction(sender, id);
        // Cleared so that it holds a message only when this call chose a message row.
        selectedMessage = null;

        if (sender == this.pageList)
        {
            Item selected = this.pageList.getSelected();

            // The pager is the last row. The label of its selected action decides the direction:
            // one label pages back and any other pages forward, each followed by a background
            // reload.
            if (this.pageList.selectedIndex == this.pageList.items.size() - 1 && selected instanceof PagerRow)
            {
                DialogItem dialogItem = (DialogItem)selected;
                Item btn = (Item)dialogItem.content.actions.elementAt(dialogItem.content.selectedIndex);
                if (btn.label.equals("\u4E0A\u4E00\u9875"))
                {
                	System.out.println("...prePage");
                    pageIndex--;
                    this.reloadMessages();
                }
                else
                {
                	System.out.println("...nextPage");
                    pageIndex++;
                    this.reloadMessages();
                }
            }
            else if (selected instanceof DialogItem)
            {
                DialogItem it = (DialogItem)this.pageList.getSelected();
                // Row and message indices match because message rows come first, in the order of
                // messages.
                selectedMessage = (RankInfo)messages.elementAt(this.pageList.selectedIndex);
                if (selectedMessage.score == ownType)
                {
                	// Viewing or replying to an unread message first clears its stored mark and
                	// sets its score to 0, so it is shown as read afterwards.
                	if (it.content.selectedIndex == 0)
                    {
                        deleteByKey(selectedMessage.title);
                        selectedMessage.score = 0;
                        MessageScreen.message = selectedMessage;
                        MessageScreen.nextScreen = 6;
                        Game.screen.pendingState = 16;
                    }
                    else if (it.content.selectedIndex == 1)
                    {
                        deleteByKey(selectedMessage.title);
                        selectedMessage.score = 0;
                        MessageComposeScreen.nextState = 6;
                        Game.screen.pendingState = 17;
                    }
                    else
                    {
                        this.confirmDelete();
                    }
                }
                else
                {
                	 // A read row has only view (index 0) and delete (index 1).
                	 if (it.content.selectedIndex == 0)
                     {	
                         MessageScreen.message = selectedMessage;
                         MessageScreen.nextScreen = 6;
                         Game.screen.pendingState = 16;
                     }
                     else if (it.content.selectedIndex == 1)
                     {
                         this.confirmDelete();
                     }
                }
            }
        }
    }
	
	/**
	 * Shows the loading indicator and rebuilds the list on a separate thread; ReloadMessagesThread
	 * hides the indicator when it finishes.
	 */
	private void reloadMessages()
    {
        Game.showLoading();
        new ReloadMessagesThread(this).start();
    }
    /**
     * Clears the stored unread mark for a title, then rereads the map so later lookups see the
     * change. If the title is not in the map, the cast yields null and intValue throws a
     * NullPointerException.
     */
    private static void deleteByKey(String key)
    {
    	Resources.clearUnreadMark(((Integer)unreadByKey.get(key)).intValue());
        unreadByKey = Resources.loadUnreadMap();
    }

    /**
     * Shows the confirm dialog in slot 1 of Game.dialogs. The deletion happens later, in
     * ConfirmDeleteCommand.onClosed, if the player accepts.
     */
    private void confirmDelete()
    {
        ConfirmDeleteCommand msg = new ConfirmDeleteCommand(this);
        msg.showMessage("\u786E\u8BA4\u5220\u9664?");
        Game.dialogs[1] = msg;
    }

    /**
     * Removes the first cached message with the same title; nothing happens if the cache is null
     * or no title matches.
     */
    public static void removeMessage(RankInfo removed)
    {
        if (messages == null)
            return;

        int count = messages.size();

        for (int i = 0; i < count; i++)
        {
            RankInfo it = (RankInfo)messages.elementAt(i);

            if (removed.title.equals(it.title))
            {
                messages.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * These static helpers give ReloadMessagesThread access to private members, in the order
     * fetch, detach, rebuild.
     */
    static void initMessages()
    {
        loadMessages();
    }

    /**
     * Detaches the old list so that a rebuilt list can be added in its place.
     */
    static void removeListEntry(MessageListScreen screen)
    {
        screen.items.removeElement(screen.pageList);
    }

    static void rebuildList(MessageListScreen screen)
    {
        screen.buildMessageList();
    }

    /**
     * Deletes selectedMessage on the server. Only when that succeeds is it removed from the cache
     * and the list, and for an unread message its stored mark is cleared as well. If the page
     * becomes empty, the list is reloaded.
     */
    static void deleteSelected(MessageListScreen screen)
    {
        if (selectedMessage.score == ownType)
        {
            String key = selectedMessage.title;
            if (Game.deleteMessage(key))
            {
                deleteByKey(key);
                messages.removeElement(selectedMessage);
                screen.pageList.removeSelected();
            }
        }
        else if (Game.deleteMessage(selectedMessage.title))
        {
            messages.removeElement(selectedMessage);
            screen.pageList.removeSelected();
        }  
        if (messages.size() == 0){
        	 screen.reloadMessages();
        }
    }
}
