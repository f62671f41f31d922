/*
 * Runs a 240x320 screen with several views picked by the byte screenState: a local score table
 * (0), a four-item network menu (1), a profile form (2), a message detail view (4), an online rank
 * list (5), a text page (6) and a GM message list (7). setScreenState prepares each view's scroll
 * window in rowCount, visibleCount and scrollOffset. paint then calls the draw method for the
 * current state, and keyPressed routes keys by the same state. Requests to the score server go out
 * through startRequest to a RequestWorker and come back in onUploadResponse or onNetworkError;
 * while a request is pending, only one key is handled. Player data and messages live in two
 * RecordStore instances, read by loadRecords and rewritten as entries change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel for the score and network screens; init must run before painting or key handling, and
 * dispose releases what init built.
 */
public final class RankScreen extends Panel {
    /**
     * Number of rows in the current list; each list view's state branch in setScreenState sets it.
     */
    private int rowCount;
    /**
     * Rows that fit on screen: 9 for the list views that use (288 - 83) / 22, and 7 for the rank
     * list.
     */
    private int visibleCount;
    /**
     * Index of the first visible row; setScreenState resets it to 0 and the up/down keys move it
     * within canScrollUp and canScrollDown.
     */
    private int scrollOffset;

    /**
     * True when the list has more rows than fit, worked out once per state change; both scroll
     * checks require it.
     */
    private boolean hasScroll;

    /**
     * Shared with screen.scoreTable; each row holds three sprite ids followed by the score at
     * index 3.
     */
    private int[][] scores;

    /**
     * Highlighted item of the network menu, wrapping within 0..3.
     */
    private int selectedIndex;

    /**
     * The state before the last setScreenState call; restoreState returns to it, so only one step
     * back is kept.
     */
    private byte previousState;
    private byte screenState;

    private Image backImage;
    private Image iconSheet;

    /**
     * Half of the menu back image's height; the image holds two stacked variants.
     */
    private int backHalfHeight;
    private int backWidth;
    /**
     * One fifth of the icon sheet's height, so the sheet has five icon rows.
     */
    private int iconRowHeight;
    private int iconWidth;
    /**
     * Y of the first list row; the score table draws rows from listTop + 2, and the detail overlay
     * is placed relative to it.
     */
    private int listTop = 83;

    /**
     * Panel frame as x, y, width, height; many draw offsets and wrap widths are derived from it.
     */
    public int[] bounds = { 16, 20, 208, 280 };

    private DialogView messageBox;
    /**
     * True from startRequest until a response or an error arrives; it switches keyPressed and
     * paint into their waiting mode.
     */
    private boolean uploading;
    /**
     * Request kind for the pending or last request: 1 upload, 2 save profile, 3 fetch rank list;
     * in the rank view, 1 also enables the left soft key.
     */
    public byte uploadMode;

    /**
     * Messages whose read flag is false; kept in step on load, on opening a message and on
     * deletion.
     */
    public int unreadCount;
    /**
     * Kept as record 3 of the player store and reset to "-1" by init.
     */
    public String lastRecordId = "-1";

    /**
     * NoticeMessage objects loaded from the message store, in reverse of their store order.
     */
    public Vector entries;
    public RankRecord[] rankRecords;
    public UserInfoPacket playerInfo;

    /**
     * Title line of the open message, holding its own sideways scroll position and delay.
     */
    private Slot scrollingText;
    /**
     * Wrapped lines for the text page or the message detail view; in the detail view the last
     * element is the message time.
     */
    private String[] textLines;

    private InfoForm infoForm;

    private FriendPanel noticeList;

    private OptionMenu optionMenu;

    /**
     * Labels of the option menu in the message list; the handler treats the returned selection 0,
     * 1 and 2 in this order.
     */
    private static String[] menuLabels = { "\u67e5\u770b", "\u5220\u9664", "\u5168\u90e8\u5220\u9664" };

    /**
     * Frame counter advanced by tick(); drawScrollArrows folds it to 0..3, and the menu page uses
     * it for its bounce.
     */
    private int tick;

    /**
     * Message shown in the detail view or chosen for deletion.
     */
    private NoticeMessage currentEntry;

    private RequestWorker connector;

    /**
     * Rank value that onUploadResponse compares with the rank list length after parseResponse.
     */
    public int rank;

    /**
     * Icon sheet row for each of the four menu items, so row 2 is skipped.
     */
    private static byte[] iconRows = { 0, 1, 3, 4 };

    static {
        String[] menuTitles = { "\u4e2a\u4eba\u4fe1\u606f", "\u7f51\u7edc\u6392\u884c", "GM\u6d88\u606f",
            "\u6e38\u620f\u58f0\u660e" };
    }

    public RankScreen(GameContext screen) {
        super(screen);
    }

    /**
     * Draws only one arrow, with down taking precedence over up, and bobs it 2 pixels: it draws at
     * the raised spot when tick % 4 is 2 or 3. It folds tick into 0..3 as it goes.
     */
    private void drawScrollArrows(Graphics g, int top, int bottom) {
        if (canScrollDown()) {
            tick = tick % 4;
            if (tick >= 2) {
                super.screen.sprites.drawSprite(g, 120, bottom - 2, 36);
            } else {
                super.screen.sprites.drawSprite(g, 120, bottom, 36);
            }
            return;
        }
        if (canScrollUp()) {
            tick = tick % 4;
            if (tick >= 2) {
                super.screen.sprites.drawSprite(g, 120, top - 6, 35);
            } else {
                super.screen.sprites.drawSprite(g, 120, top - 4, 35);
            }
        }
    }

    /**
     * Clears the clip, draws the current state's view, then draws the message box on top if needed
     * and the soft key bar last, so both sit above the view.
     */
    public final void paint(Graphics g) {
        int y = 0;
        int i = 0;
        g.setClip(0, 0, 240, 320);
        switch (screenState) {
            case 0:
                g.setClip(0, 0, 240, 320);
                super.screen.drawPanel(g, bounds[0], bounds[1], bounds[2] + 5, bounds[3]);
                drawMenuHeader(g, bounds[1] + 13, 2);

                // Each row takes 22 pixels; with listTop 83 the first row is at y 85 and the ninth
                // at y 261.
                y = listTop + 2;
                for (i = scrollOffset; i < rowCount && i < scrollOffset + visibleCount; i++) {
                    // The row just inserted by insertScore is filled in a highlight colour.
                    if (i == super.screen.selectedRow) {
                        g.setColor(15583560);
                    } else {
                        g.setColor(16777215);
                    }

                    // The score's x is moved left by 9 per digit, so a 4-digit score starts at 175
                    // - 36 = 139 and its right edge stays fixed.
                    int[] labelX = { 48, 84, 175 - String.valueOf(scores[i][3]).length() * 9 };

                    g.fillRoundRect(45, y - 2, 150, 16, 18, 18);

                    // Two-digit rank label: row 0 gives "01" and row 9 gives "10".
                    GraphicsUtil.drawDigits(g, super.screen.font, (i + 1) / 10 + "" + (i + 1) % 10, labelX[0], y);

                    // The three sprite ids stored in the row are drawn 11 pixels apart.
                    super.screen.sprites.drawSprite(g, labelX[1], y + 6, scores[i][0]);
                    super.screen.sprites.drawSprite(g, labelX[1] + 11, y + 6, scores[i][1]);
                    super.screen.sprites.drawSprite(g, labelX[1] + 22, y + 6, scores[i][2]);

                    GraphicsUtil.drawDigits(g, super.screen.font, String.valueOf(scores[i][3]), labelX[2], y);

                    y += 22;
                }

                drawScrollArrows(g, listTop, y);

                // The sliding overlay is drawn only when painting to something other than the back
                // buffer and only when a row is highlighted. It is placed at the highlighted row's
                // on-screen position: listTop + (selectedRow - scrollOffset) * 22 + 8.
                if ((g != super.screen.backBuffer) && (super.screen.selectedRow != -1)) {
                    for (i = 0; i < super.screen.overlay.layout.length; i++) {
                        if (super.screen.overlay.layout[i][2] == 1) {
                            super.screen.overlay.sprites[i].paint(g, super.screen.overlay.layout[i][0], listTop
                                + (super.screen.selectedRow - scrollOffset) * 22 + 8);
                        }
                    }
                }

                super.screen.softKeyBar.setSoftKeys((byte) 0, (byte) -1, (byte) 1);
                break;
            case 1:
                drawMenuPage(g);
                break;
            case 5:
                drawRankScreen(g);
                break;
            case 2:
                infoForm.paint(g);
                break;
            case 4:
                drawDetailScreen(g);
                break;
            case 6:
                drawTextPage(g);
                break;
            case 7:
                super.screen.drawPanel(g, bounds[0], bounds[1] - 15, bounds[2], bounds[3] + 15);
                drawMenuHeader(g, 15, 3);

                // With no messages, a centred notice replaces the list and only the right soft key
                // is set.
                if (noticeList.count > 0) {
                    noticeList.paint(g, 47);
                    // While the option menu is open, it draws over the list and the soft keys
                    // change.
                    if (optionMenu.visible) {
                        optionMenu.paint(g);
                        super.screen.softKeyBar.setSoftKeys((byte) 0, (byte) -1, (byte) 7);
                    } else {
                        super.screen.softKeyBar.setSoftKeys((byte) 11, (byte) 0, (byte) 1);
                    }
                } else {
                    g.setColor(0);
                    g.setFont(DramaTables.titleFont);
                    // The x is centred on the 240-pixel width: (240 - width) >> 1.
                    g.drawString(
                        "\u6682\u65e0GM\u6d88\u606f",
                        240 - DramaTables.titleFont.stringWidth("\u6682\u65e0GM\u6d88\u606f") >> 1, 80, 0);
                    g.setFont(DramaTables.font);
                    super.screen.softKeyBar.setSoftKeys((byte) -1, (byte) -1, (byte) 1);
                }
                break;
        }

        // While a request is pending, the message box is always shown and the soft keys are forced
        // to the cancel layout, overriding what the view set.
        if (uploading) {
            messageBox.paint(g);
            super.screen.softKeyBar.setSoftKeys((byte) -1, (byte) -1, (byte) 7);
        } else if (messageBox.visible) {
            messageBox.paint(g);
        }

        super.screen.softKeyBar.paint(g);
    }

    /**
     * Draws the online rank list under three column headers. Each row shows the position, the user
     * id and the score from rankRecords, and the player's own row is highlighted by matching
     * playerInfo.userId.
     */
    private void drawRankScreen(Graphics g) {
        int y = 0;
        int i = 0;
        int[] x = { 30, 100, 170 };

        int y1 = bounds[1];

        g.setClip(0, 0, 240, 320);
        super.screen.drawPanel(g, bounds[0], y1, bounds[2] + 5, bounds[3]);

        y1 += 13;
        drawMenuHeader(g, y1, 1);

        // The headers sit 45 pixels below the menu header, and the rows start 40 pixels below the
        // headers.
        y1 += 45;

        GameContext.drawPanel(g, x[0], y1, 40, 20, false);
        GameContext.drawPanel(g, x[1], y1, 40, 20, false);
        GameContext.drawPanel(g, x[2], y1, 40, 20, false);

        g.setColor(0);
        drawShadowText(g, "\u6392\u540d", x[0] + 3, y1, 0);
        drawShadowText(g, "ID", x[1] + 3, y1, 0);
        drawShadowText(g, "\u79ef\u5206", x[2] + 3, y1, 0);

        y1 += 40;
        y = y1;

        for (i = scrollOffset; i < rowCount && i < scrollOffset + visibleCount; i++) {
            if (rankRecords[i].userId == playerInfo.userId) {
                g.setColor(15583560);
            } else {
                g.setColor(16777215);
            }

            g.fillRoundRect(20, y - 2, 200, 16, 8, 8);

            GraphicsUtil.drawDigits(g, super.screen.font, (i + 1) / 10 + "" + (i + 1) % 10, x[0], y);
            GraphicsUtil.drawDigits(g, super.screen.font, String.valueOf(rankRecords[i].userId), x[1] - 30, y);
            GraphicsUtil.drawDigits(g, super.screen.font, String.valueOf(rankRecords[i].score), x[2] - 10, y);

            y += 22;
        }

        drawScrollArrows(g, y1, y);
        // The left soft key appears only in upload mode 1, matching the -6 handling in keyPressed.
        super.screen.softKeyBar.setSoftKeys((byte) (uploadMode == 1 ? 0 : -1), (byte) -1, (byte) 1);
    }

    /**
     * Draws the open message: its title, the wrapped body lines clipped to the frame, and the time
     * in red as the final line. The right-hand soft key reflects whether the message has a link.
     */
    private void drawDetailScreen(Graphics g) {
        super.screen.drawPanel(g, bounds[0], bounds[1] - 15, bounds[2], bounds[3] + 15);
        drawMenuHeader(g, 15, 3);

        g.setColor(0);
        g.setClip(bounds[0] + 5, bounds[1], bounds[2] - 10, bounds[3] - 5);
        int y = bounds[1] + 40;

        // A title wider than the frame scrolls sideways after a short pause; otherwise it is centred.
        Slot text = scrollingText;
        int textWidth;
        // Scroll example, with an owner width of 208: a 300-pixel title is wider than 198, so
        // after 11 frames it moves 2 pixels a frame. Once position passes 300 - 208 + 50 = 142, at
        // 144, it snaps back and waits again.
        if ((textWidth = DramaTables.font.stringWidth(text.label)) > text.owner.bounds[2] - 10) {
            drawShadowTextAt(text.owner, g, text.label, bounds[0] + 5 - text.position, y, 0);
            text.scrollDelay++;
            if (text.scrollDelay > 10) {
                text.position += 2;
                if (text.position > textWidth - text.owner.bounds[2] + 50) {
                    text.position = 0;
                    text.scrollDelay = 0;
                }
            }
        } else {
            drawShadowTextAt(text.owner, g, text.label, 240 - textWidth >> 1, y, 0);
        }

        // linesTop records where the body starts, so the up arrow is drawn relative to the text,
        // not to listTop.
        y += 27;
        int linesTop = y;
        g.setColor(0);

        for (int i = scrollOffset; (i < textLines.length) && (i < (scrollOffset + visibleCount)); i++) {
            // The last element of textLines is the time appended by setScreenState; it is drawn
            // from currentEntry.time, right-aligned at x 210.
            if (i == textLines.length - 1) {
                g.setColor(16711680);
                g.drawString(currentEntry.time, 210, y, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(textLines[i], bounds[0] + 5, y, 0);
            }

            y += 22;
        }

        // The clip is reset before the arrows so they are not cut by the text frame.
        g.setClip(0, 0, 240, 320);
        drawScrollArrows(g, linesTop + 2, y);

        if ((currentEntry.linkUrl != null) && (currentEntry.linkUrl.trim().length() > 0)) {
            super.screen.softKeyBar.setSoftKeys((byte) 10, (byte) 12, (byte) 1);
        } else {
            super.screen.softKeyBar.setSoftKeys((byte) 10, (byte) -1, (byte) 1);
        }
    }

    /**
     * Fakes bold text by drawing the string twice, one pixel apart.
     */
    private static void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
        g.drawString(text, x, y, anchor);
        g.drawString(text, x + 1, y, anchor);
    }

    /**
     * Draws the four menu items in a zigzag: x alternates between 50 and 65, and y steps by 55.
     * Each item uses one half of the back image and its row of the icon sheet. The selected item
     * bobs 3 pixels when tick % 8 is 5, 6 or 7, and the cursor is drawn beside its icon.
     */
    private void drawMenuPage(Graphics g) {
        super.screen.drawPanel(g, bounds[0], bounds[1], bounds[2] + 5, bounds[3]);

        int bounceOffset = 0;

        if ((tick % 8) > 4) {
            bounceOffset = 3;
        }

        int y = bounds[1] + 28;
        int[] colX = { 50, 65 };

        for (int i = 0; i <= 3; i++) {
            int x = colX[i % 2];

            if (i == selectedIndex) {
                // The source y picks the back image's top half for even items and its bottom half
                // for odd items.
                GraphicsUtil.drawRegion(g, backImage, x, y + bounceOffset, backWidth, backHalfHeight, 0, backHalfHeight * (i % 2));
                GraphicsUtil.drawRegion(g, iconSheet, x + 26, y + 10 + bounceOffset, iconWidth, iconRowHeight, 0,
                    iconRowHeight * iconRows[i]);
                g.drawImage(super.screen.cursorImage, x + 26 + iconWidth + 5, y + 10, 0);
            } else {
                GraphicsUtil.drawRegion(g, backImage, x, y, backWidth, backHalfHeight, 0, backHalfHeight * (i % 2));
                GraphicsUtil.drawRegion(g, iconSheet, x + 26, y + 10, iconWidth, iconRowHeight, 0,
                    iconRowHeight * iconRows[i]);
            }

            y += 55;
        }

        super.screen.softKeyBar.setSoftKeys((byte) 0, (byte) 127, (byte) 1);
    }

    /**
     * Draws textLines clipped to the panel frame, starting 65 pixels below the top; the arrows are
     * placed from listTop after the clip is reset.
     */
    private void drawTextPage(Graphics g) {
        int y = bounds[1];

        super.screen.drawPanel(g, bounds[0], bounds[1], bounds[2], bounds[3]);
        y += 28;
        drawMenuHeader(g, y - 15, 4);
        g.setColor(0);
        g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);

        y = bounds[1] + 65;

        for (int i = scrollOffset; (i < textLines.length) && (i < (scrollOffset + visibleCount)); i++) {
            g.drawString(textLines[i], bounds[0] + 10, y, 0);
            y += 22;
        }

        g.setClip(0, 0, 240, 320);
        drawScrollArrows(g, listTop, y);
        super.screen.softKeyBar.setSoftKeys((byte) -1, (byte) -1, (byte) 1);
    }

    /**
     * Keys for the text page: -7 returns to the previous state, -1 and -2 scroll, and every other
     * key is ignored.
     */
    private void handleNavKey(int keyCode) {
        switch (keyCode) {
            case -7:
                restoreState();
                break;

            case -1:
                if (canScrollUp()) {
                    scrollOffset--;
                }
                break;

            case -2:
                if (canScrollDown()) {
                    scrollOffset++;
                }
                break;

            case -3:
            case -4:
            case -5:
            case -6:
            default:
                return;
        }
    }

    /**
     * Builds every helper, loads the images and stored data, then enters the score table.
     * playerInfo must exist before loadRecords, which decodes into it, and scores must be set
     * before setScreenState(0), which reads its length.
     */
    public final void init() {
        super.screen.clearState();
        scrollOffset = 0;
        lastRecordId = "-1";
        unreadCount = 0;
        uploading = false;
        messageBox = new DialogView(super.screen);
        connector = new RequestWorker(this);
        GraphicsUtil.loadImage("/highScore.png");
        iconSheet = GraphicsUtil.loadImage("/netMenu.png");
        backImage = GraphicsUtil.loadImage("/menuBack.png");
        backWidth = backImage.getWidth();
        // The back image holds two variants stacked vertically, so each is half the height.
        backHalfHeight = backImage.getHeight() >> 1;
        iconWidth = iconSheet.getWidth();
        iconRowHeight = iconSheet.getHeight() / 5;
        noticeList = new FriendPanel(super.screen);
        playerInfo = new UserInfoPacket();
        optionMenu = new OptionMenu(super.screen, menuLabels);
        infoForm = new InfoForm(this);
        scores = super.screen.scoreTable;
        // The overlay slides over the highlighted new row; other screens drop it, so it is made
        // again on every entry.
        if (super.screen.selectedRow != -1) {
            super.screen.overlay = new ScoreOverlay();
        }
        entries = new Vector();
        loadRecords();
        setScreenState((byte) 0);
    }

    /**
     * Stops the request worker before dropping it, then releases images, views and the message
     * entries; it relies on init having created connector and entries.
     */
    public final void dispose() {
        messageBox = null;
        connector.running = false;
        connector.stopTask();
        connector = null;
        iconSheet = null;
        backImage = null;
        playerInfo = null;
        noticeList = null;
        rankRecords = null;
        optionMenu = null;
        infoForm = null;
        entries.removeAllElements();
        entries = null;
    }

    /**
     * Reads the player store and the message store. The player store holds three records: record 1
     * is the token, 2 the encoded playerInfo and 3 lastRecordId. With fewer than three records,
     * the missing data is appended from current values instead of being read. Messages are loaded
     * in reverse of store order, and each one not yet read adds to unreadCount.
     */
    private void loadRecords() {
        byte[][] recordData;
        int i = 0;
        RecordStore store = new RecordStore(Config.imsiPrefix);

        // An empty store first gets the token, so playerInfo and lastRecordId become records 2 and
        // 3.
        if (store.size() < 3) {
            if (store.size() == 0) {
                store.addRecord(GraphicsUtil.convert(Config.token));
            }

            store.addRecord(playerInfo.encode());
            store.addRecord(GraphicsUtil.convert(lastRecordId));
        } else {
            playerInfo.decode(store.readRecord(2));
            lastRecordId = GraphicsUtil.convert(store.readRecord(3));
        }

        store = new RecordStore(Config.carrierName);
        recordData = store.readAllRecords();

        for (i = 0; i < recordData.length; i++) {
            NoticeMessage entry = new NoticeMessage(i);

            // Entry i is built from record data counted from the end, so the last stored record
            // comes first in entries.
            entry.deserialize(recordData[recordData.length - 1 - i]);
            entries.addElement(entry);

            if (entry.read == false) {
                unreadCount++;
            }
        }
    }

    /**
     * Draws the shared header image centred at y and, centred below it, icon sheet row icon; the
     * views pass rows 1 to 4.
     */
    public final void drawMenuHeader(Graphics g, int y, int icon) {
        g.drawImage(super.screen.headerImage, 120, y, Graphics.TOP | Graphics.HCENTER);
        GraphicsUtil.drawRegion(g, iconSheet, (240 - iconWidth) >> 1, y + 5, iconWidth, iconRowHeight, 0, iconRowHeight
            * icon);
    }

    /**
     * Key dispatch. While a request is pending, only -7 is handled: it cancels the worker and
     * hides the box. While the message box is visible, every key goes to the box. Otherwise the
     * current screenState decides what each key does.
     */
    public final void keyPressed(int keyCode) {
        if (uploading) {
            switch (keyCode) {
                case -7:
                    uploading = false;
                    messageBox.visible = false;
                    if (connector != null) {
                        connector.cancel();
                    }
                    break;
            }
            return;
        } else if ((messageBox == null) || (messageBox.visible == false)) {
            switch (screenState) {
                case 1:
                    switch (keyCode) {
                        case -1:
                            // Menu selection wraps: up from 0 goes to 3, and down from 3 goes to
                            // 0.
                            selectedIndex = selectedIndex - 1;
                            if (selectedIndex < 0) {
                                selectedIndex = 3;
                            }
                            break;

                        case -2:
                            selectedIndex = selectedIndex + 1;
                            if (selectedIndex > 3) {
                                selectedIndex = 0;
                            }
                            break;

                        case -7:
                        case -11:
                            setScreenState((byte) 0);
                            break;

                        case -5:
                        case -6:
                            // Menu item 0 opens the profile form for editing only, item 1 the rank
                            // list, item 2 the message list and item 3 the text page.
                            if (selectedIndex == 0) {
                                infoForm.submitMode = false;
                                setScreenState((byte) 2);
                            } else if (selectedIndex == 1) {
                                setScreenState((byte) 5);
                            } else if (selectedIndex == 2) {
                                setScreenState((byte) 7);
                            } else if (selectedIndex == 3) {
                                setScreenState((byte) 6);
                            }
                            break;
                    }
                    return;

                case 5:
                    switch (keyCode) {
                        case -1:
                            if (canScrollUp()) {
                                scrollOffset--;
                            }
                            break;

                        case -2:
                            if (canScrollDown()) {
                                scrollOffset++;
                            }
                            break;

                        case -6:
                            // An unregistered player (mode 3 answered userId 0) registers and
                            // uploads the player's own score from the info form.
                            if (uploadMode == 1) {
                                infoForm.submitMode = true;
                                setScreenState((byte) 2);
                            }
                            break;

                        case -7:
                        case -11:
                            // In upload mode 1 the rank list was reached from the score table, so
                            // back goes there; otherwise it returns to the previous state,
                            // normally the menu.
                            if (uploadMode == 1) {
                                setScreenState((byte) 0);
                            } else {
                                restoreState();
                            }
                            break;
                    }
                    return;

                case 2:
                    infoForm.handleKey(keyCode);
                    return;

                case 4:
                    switch (keyCode) {
                        case -1:
                            if (canScrollUp()) {
                                scrollOffset--;
                            }
                            break;

                        case -2:
                            if (canScrollDown()) {
                                scrollOffset++;
                            }
                            break;

                        case -5:
                            // As in drawDetailScreen, only a link that is not blank after trimming
                            // opens.
                            if ((currentEntry.linkUrl != null) && (currentEntry.linkUrl.trim().length() > 0)) {
                                super.screen.openUrl(currentEntry.linkUrl, false);
                            }
                            break;

                        case -6:
                            // The chosen callback object performs the deletion once the player
                            // confirms in the message box.
                            messageBox.show("\u786e\u5b9a\u5220\u9664\uff1f", 1, new DeleteOneConfirm(this));
                            break;

                        case -7:
                            restoreState();
                            break;
                    }
                    return;

                case 6:
                    handleNavKey(keyCode);
                    return;

                case 0:
                    switch (keyCode) {
                        case -1:
                            if (canScrollUp()) {
                                scrollOffset--;
                            }
                            return;

                        case -2:
                            if (canScrollDown()) {
                                scrollOffset++;
                            }
                            return;

                        case -7:
                        case -11:
                            super.screen.setState(super.screen.returnState);
                            return;

                        case -5:
                        case -6:
                            // Confirming in the score table starts a mode 3 request; its response
                            // decides whether the menu or the upload rank list opens.
                            startRequest((byte) 3);
                            return;

                        case -3:
                        case -4:
                        default:
                            return;
                    }
                default:
                    return;

                case 7:
                    if (optionMenu.visible) {
                        // The option menu's return value chooses an action: 0 opens the message, 1
                        // asks to delete the selected one, 2 asks to delete all, and any other
                        // value does nothing.
                        int selection = optionMenu.handleKey(keyCode);

                        if (selection == 0) {
                            if (noticeList.count > 0) {
                                setScreenState((byte) 4);
                            }
                        } else if (selection == 1) {
                            // The entry is captured now so the confirm callback deletes the
                            // message that was selected when the menu was used.
                            currentEntry = (NoticeMessage) noticeList.getSelectedItem();

                            messageBox.show("\u786e\u5b9a\u5220\u9664\uff1f", 1, new DeleteEntryConfirm(this));
                        } else if (selection == 2) {
                            messageBox.show("\u5168\u90e8\u5220\u9664\u6210\u529f\uff1f", 1, new DeleteAllConfirm(this));
                        }
                    } else {
                        switch (keyCode) {
                            case -5:
                                if (noticeList.count > 0) {
                                    setScreenState((byte) 4);
                                }
                                break;

                            case -1:
                                noticeList.moveUp();
                                break;

                            case -2:
                                noticeList.moveDown();
                                break;

                            case -6:
                                if (noticeList.count > 0) {
                                    optionMenu.visible = true;
                                }
                                break;

                            case -7:
                            case -11:
                                // Assigned directly rather than through setScreenState, so
                                // selectedIndex and previousState keep their values.
                                screenState = 1;
                                break;
                        }
                    }

                    return;
            }
        } else {
            messageBox.keyPressed(keyCode);
        }
    }

    /**
     * Switches views, saving the old state for restoreState, and sets the scroll window for the
     * new one. For the detail view it also marks the message read, saves it back to the message
     * store, and wraps its body with the time appended as an extra line. It always resets
     * scrollOffset and tick; for the rank list it then scrolls the player's row into view.
     */
    public final void setScreenState(byte newState) {
        previousState = screenState;
        screenState = newState;

        if (newState == 6) {
            textLines = GraphicsUtil.wrapText("", DramaTables.font, '|', bounds[2] - 20);
            // (288 - 83) / 22 = 9 whole rows fit between listTop and y 288.
            visibleCount = (288 - listTop) / 22;
            rowCount = textLines.length;
        } else if (newState == 1) {
            selectedIndex = 0;
        } else if (newState == 0) {
            visibleCount = (288 - listTop) / 22;
            rowCount = scores.length;
        } else if (newState == 5) {
            visibleCount = 7;
            rowCount = rankRecords.length;
        } else if (newState == 4) {
            visibleCount = (288 - listTop) / 22;
            currentEntry = (NoticeMessage) noticeList.getSelectedItem();

            // Only the first opening of an unread message lowers unreadCount, so reopening it does
            // not count it twice.
            if (currentEntry.read == false) {
                currentEntry.read = true;
                unreadCount--;
            }

            RecordStore store = new RecordStore(Config.carrierName);
            store.addRecord(currentEntry.getId(), currentEntry.serialize());

            // The body breaks at '\n' and wraps to a width of bounds[2] - 12 = 196 pixels.
            String[] bodyLines = GraphicsUtil.wrapText(currentEntry.content, DramaTables.font, '\n', bounds[2] - 12);

            textLines = new String[bodyLines.length + 1];
            System.arraycopy(bodyLines, 0, textLines, 0, bodyLines.length);
            textLines[bodyLines.length] = currentEntry.time;
            rowCount = textLines.length;
            scrollingText = new Slot(this, currentEntry.title);
        } else if (newState == 2) {
            infoForm.focusIndex = 0;
        }

        // Computed after the branches above, so every state that set rowCount and visibleCount
        // gets a matching scroll flag.
        hasScroll = (visibleCount < rowCount);
        scrollOffset = 0;
        tick = 0;

        if (newState == 5) {
            // If the player is not in the list, myRank stays 0 and the list stays at the top.
            int myRank = 0;

            if (rankRecords != null) {
                for (int i = 0; i < rankRecords.length; i++) {
                    if (rankRecords[i].userId == playerInfo.userId) {
                        myRank = i;
                        break;
                    }
                }
            }

            // Example: with 7 visible rows and the player at index 10, scrollOffset becomes 4,
            // showing rows 4 to 10 with the player's row last.
            if (hasScroll && myRank >= visibleCount) {
                scrollOffset = myRank - visibleCount + 1;
            }
        }
    }

    /**
     * Only screenState changes; the scroll fields keep the values set for the view being left.
     */
    public final void restoreState() {
        screenState = previousState;
    }

    /**
     * Advances the animation counter every frame; when a score row is highlighted, it also moves
     * the overlay until its scrollX reaches 208 and updates it.
     */
    public final void tick() {
        tick++;

        if (super.screen.selectedRow == -1) {
            return;
        }

        if (super.screen.overlay.scrollX < 208) {
            super.screen.overlay.move(super.screen.overlay.scrollX, super.screen.overlay.scrollY, false);
        }

        super.screen.overlay.update();
    }

    /**
     * Inserts score into the first 10 rows of table at the first row whose score is strictly
     * lower, so a new score goes below equal ones. The swaps from row 9 down move each lower row
     * down by one, and the old row 9's array ends up at insertIndex, where it is overwritten; the
     * old lowest score is thus dropped. Example: scores 900, 800, ... and a new 850 give
     * insertIndex 1. If no row is lower, nothing is inserted and selectedRow is left unchanged.
     */
    public final void insertScore(int[][] table, int score, int[] entry) {
        int insertIndex = 0;

        for (int i = 0; i < 10; i++) {
            if (table[i][3] < score) {
                insertIndex = i;

                for (int j = 9; j > insertIndex; j--) {
                    int[] temp = table[j];
                    table[j] = table[j - 1];
                    table[j - 1] = temp;
                }

                // Marks the new row for highlighting and for the overlay in the score table.
                super.screen.selectedRow = insertIndex;
                table[insertIndex][0] = entry[0];
                table[insertIndex][1] = entry[1];
                table[insertIndex][2] = entry[2];
                table[insertIndex][3] = score;
                break;
            }
        }

        super.screen.refresh();
    }

    /**
     * Ends the pending request and shows an error message that the player can dismiss.
     */
    public final void onNetworkError(Exception ex) {
        uploading = false;
        LazyInstance.getInstance();
        ex.getMessage();
        messageBox.show("\u8fde\u63a5\u7f51\u7edc\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01", 0, null);
    }

    /**
     * Handles a server reply by uploadMode. Mode 1 reports the rank or failure, opens the rank
     * list and saves playerInfo. Mode 2 reports the save and stores playerInfo. Mode 3 loads the
     * rank list and then opens either the upload rank list or the menu. uploading is cleared only
     * after the reply is handled.
     */
    public final void onUploadResponse(BinaryReader reader) {
        RecordStore store = new RecordStore(Config.imsiPrefix);

        if (uploadMode == 1) {
            ScoreUploader.parseResponse(reader, this);

            // A rank beyond the list length means the score did not make the list.
            if (rank > rankRecords.length) {
                messageBox.show("\u60a8\u6ca1\u80fd\u8fdb\u5165\u6392\u884c\u699c\uff0c\u8bf7\u518d\u63a5\u518d\u5389\u3002", 0, null);
            } else {
                messageBox.show("\u4e0a\u4f20\u6210\u529f\uff0c\u606d\u559c\u60a8\u83b7\u5f97\u6392\u884c\u699c\u7b2c" + rank + "\u540d\uff0c\u7cfb\u7edf\u7ed9\u60a8\u5206\u914d\u7684id\u4e3a\uff1a"
                    + playerInfo.userId, 0, null);
            }

            setScreenState((byte) 5);
            store.addRecord(playerInfo.getRecordId(), playerInfo.encode());
        } else if (uploadMode == 2) {
            ScoreUploader.parseResponse(reader, this);
            messageBox.show("\u4fdd\u5b58\u6210\u529f", 0, null);
            store.addRecord(playerInfo.getRecordId(), playerInfo.encode());
        } else if (uploadMode == 3) {
            ScoreUploader.parseRankList(reader, this);

            // A userId of 0 after the rank list is read means the player has no id yet, so the
            // rank list opens in upload mode 1, where the left key leads to registration.
            if (playerInfo.userId == 0) {
                uploadMode = 1;
                setScreenState((byte) 5);
            } else {
                // This local frame shadows the bounds field and is used only for the message list.
                int[] bounds = { 28, 51, 190, 250 };

                noticeList.initItems(bounds, entries);
                infoForm.clearItems();
                setScreenState((byte) 1);
            }

            // Mode 3 hides the connecting box itself, since it shows no result message.
            messageBox.visible = false;
        }

        uploading = false;
    }

    /**
     * Starts a request to the score server: mode 1 uploads the player's score (and registers), 2
     * saves the profile, 3 logs in and fetches the rank list and new GM messages. Until
     * onUploadResponse or onNetworkError, only the right soft key (cancel) is handled.
     */
    public final void startRequest(byte mode) {
        uploadMode = mode;
        uploading = true;
        messageBox.show("\u6b63\u5728\u8fde\u63a5\u7f51\u7edc\u2026", 0, null);
        connector.request(Config.uploadUrl, ScoreUploader.buildParams(this, mode));
    }

    /**
     * Only prints the signal message to standard output.
     */
    public final void onNetSignal(String msg) {
        System.out.println("\u8054\u7f51\u4fe1\u53f7\uff1a" + msg);
    }

    /**
     * True when a scrollable list is not at its top.
     */
    private boolean canScrollUp() {
        return (hasScroll && (scrollOffset > 0));
    }

    /**
     * True while rows remain below the window; for example, with 9 visible and 12 rows,
     * scrollOffset can go from 0 to 3.
     */
    private boolean canScrollDown() {
        return (hasScroll && ((visibleCount + scrollOffset) < rowCount));
    }

    /**
     * Static access to private fields, used by the confirm callbacks built with this screen.
     */
    static DialogView getMessageBox(RankScreen screen) {
        return screen.messageBox;
    }

    // Removes the current message from the list, the entry vector and its record store.
    static void deleteCurrentEntry(RankScreen screen) {
        // Shifts the list items left over the selected one, clears the freed last slot and calls
        // moveUp so the selection stays in range. It expects currentEntry to be set, and clears it
        // at the end.
        FriendPanel list;
        if ((list = screen.noticeList).count > 0) {
            for (int i = list.selected; i < list.count - 1; i++) {
                list.items[i] = list.items[i + 1];
            }
            list.items[list.count - 1] = null;
            list.count--;
            list.moveUp();
        }
        RecordStore store = new RecordStore(Config.carrierName);
        // A deleted unread message also lowers unreadCount.
        if (!screen.currentEntry.read) {
            screen.unreadCount--;
        }
        screen.entries.removeElement(screen.currentEntry);
        store.deleteRecord(screen.currentEntry.getId());
        screen.currentEntry = null;
    }

    static FriendPanel getNoticeList(RankScreen screen) {
        return screen.noticeList;
    }

    static FriendPanel setNoticeList(RankScreen screen, FriendPanel list) {
        screen.noticeList = list;
        return list;
    }

    /**
     * Draws text in the fake-bold style with anchor 0; the screen argument is not used.
     */
    static void drawShadowTextAt(RankScreen screen, Graphics g, String text, int x, int y, int anchor) {
        drawShadowText(g, text, x, y, 0);
    }
}
