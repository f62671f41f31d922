/*
 * Builds the achievements screen: a header, a two-tab bar and one list at a time below it. The
 * list is either the player's own achievements or friends' achievement counts. The static vectors
 * are shared by every instance, so the own-achievement split and the friend list are fetched once
 * and reused by later screens. The first switch to the friends tab hands the fetch and table build
 * to FriendAchievementLoader; after that, onAction rebuilds the friend table from the cached list.
 * LEFT/RIGHT keys go to the tab bar, other keys go to the selected tab's table, and picking a
 * friend row moves to state 10.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 成就界面
 *
 */
public final class AchievementScreen
        extends MenuScreen {
    public ItemTable ownTable,//自己的成就列表
            friendTable;//好友成就列表
    /**
     * The constructor fills the two split lists only when either is null, and
     * FriendAchievementLoader fills friendList; this class never clears them.
     */
    public static Vector unlockedList,// 已解锁的成就
            lockedList,// 未解锁的成就
            friendList;//好友的成就列表

    private IconTextRow header;
    private ItemTable tabBar;

    private Image starIcon = null;
    private Image lockOpenIcon = null;
    /**
     * Running y position for stacking components: it starts at the screen's y, grows by the header
     * height and then by the tab bar's 25, and the tables take the remaining height.
     */
    private int yOffset;

    public AchievementScreen() {
        starIcon = Resources.loadImage("/res/star.png");
        lockOpenIcon = Resources.loadImage("/res/lock-open.png");

        // Splits only when a list is missing; entries whose read flag is false go to lockedList,
        // the rest to unlockedList, each keeping the loaded order.
        if (lockedList == null || unlockedList == null) {
            //获取成就列表并按是否解锁分类
            Vector messages = Game.loadAchievementList();
            int len = messages.size();

            lockedList = new Vector();
            unlockedList = new Vector();
            for (int i = 0; i < len; i++) {
                MessageInfo msg = (MessageInfo) messages.elementAt(i);
                if (!msg.read)
                    lockedList.addElement(msg);
                else
                    unlockedList.addElement(msg);
            }

        }
        font = DefaultFonts.font;
        yOffset = y;
        //顶部标题
        header = new HighlightItem(yOffset, width);
        addItem(header);
        header.setIcon(Resources.loadImage(Game.bannerPath));
        DialogContent headerContent = new DialogContent();
        headerContent.font = DefaultFonts.font;
        headerContent.spacing = 20;

        headerContent.addText(Game.titleText,
                4158986);
        header.layoutText(headerContent);
        yOffset += header.height;

        //“我的成就”、“好友成就”选项卡
        tabBar = addTabBar("我的成就", "好友成就", 25, yOffset);
        tabBar.listener = this;
        tabBar.focused = false;
        yOffset += 25;
        //成就列表
        buildOwnTables();
        addItem(ownTable);
        ownTable.focused = true;
        ownTable.refresh();
    }
    /**
     * 显示自己获得的成就列表，包含已解锁成就列表和未解锁成就列表，
     * 点击成就不做响应
     * */
    private void buildOwnTables() {
        ownTable = new ItemTable();
        ownTable.setWidth(menuWidth);
        ownTable.focused = false;
        // The table takes what is left below the tab bar: with y 20, header height 40 and the tab
        // bar's 25, yOffset is 85 and the table height is height - 65.
        ownTable.setBounds(0, yOffset, width, height - (yOffset - y));

        // Unlocked rows are added first, then locked ones; no listener is set on this table.
        int len = unlockedList.size();
        //显示已解锁的成就
        for (int i = 0; i < len; i++) {
            MessageInfo msg = (MessageInfo)unlockedList.elementAt(i);

            IconTextRow row = new IconTextRow();
            row.highlighted = true;
            row.setIcon(ProfileHeader.defaultHeadImage);
            row.width = ownTable.innerWidth;
            DialogContent content = new DialogContent();
            // menuWidth / 40 fits the byte only while the quotient stays below 128; e.g. menuWidth
            // 240 gives an indent of 6.
            content.indent = (byte) (menuWidth / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            // layoutText runs on the still-empty content, again once it is filled, and once more
            // after the row joins the table; every row builder in this class uses this order.
            row.layoutText(content);

            Item titleItem = content.addText(msg.sender,
                    0);
            titleItem.font = DefaultFonts.boldFont;
            // Unlocked rows show a star with msg.type, the wrapped description, then the lock-open
            // icon with the formatted msg.time.
            content.add(new IconItem(0, starIcon));
            content.addText("" + msg.type, 0); //AchievementType
            Resources.addWrappedText(content, msg.text, content.width, 0); //achievement description

            content.add(new IconItem(0, lockOpenIcon));
            content.addText(Resources.formatTime(msg.time), 0);
            content.focused = false;
            content.select(0);
            row.layoutText(content);
            ownTable.addItem(row);
            row.layoutText(content);
        }

        len = lockedList.size();
        //显示未解锁的成就
        for (int i = 0; i < len; i++) {
            MessageInfo msg = (MessageInfo)lockedList.elementAt(i);


            IconTextRow row = new IconTextRow();
            row.highlighted = true;
            // Locked rows use the lock icon and show only the bold title and wrapped description,
            // with no type or time.
            row.setIcon(ProfileHeader.lockIcon);
            row.width = ownTable.innerWidth;
            DialogContent content = new DialogContent();
            content.indent = (byte) (menuWidth / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            row.layoutText(content);

            Item titleItem = content.addText(msg.sender,
                    0);
            titleItem.font = DefaultFonts.boldFont;
            Resources.addWrappedText(content, msg.text, content.width, 0); //achievement description
            row.layoutText(content);
            ownTable.addItem(row);
            row.layoutText(content);
            content.focused = false;
            content.select(0);
        }
    }

    /**
     * Needs friendList to be non-null. Row i shows friend i's bold userName plus a star and
     * gameFeint; the rows keep friendList order, so onAction can index the list by
     * friendTable.selectedIndex.
     */
    void buildFriendTable() {
        friendTable = new ItemTable();
        friendTable.listener = this;
        friendTable.setWidth(menuWidth);
        friendTable.focused = false;
        friendTable.setBounds(0, yOffset, width, height - (yOffset - y));

        int len = friendList.size();
        System.out.println("..........num:"+len);
        for (int i = 0; i < len; i++) {
            UserInfo f = (UserInfo)friendList.elementAt(i);

            IconTextRow row = new IconTextRow();
            row.highlighted = true;
            row.setIcon(ProfileHeader.defaultHeadImage);
            row.width = friendTable.innerWidth;
            DialogContent content = new DialogContent();
            content.indent = (byte) (menuWidth / 40);
            content.columns = 2;
            content.spacing = 2;
            content.font = DefaultFonts.font;
            content.bordered = false;
            row.layoutText(content);

            //显示好友昵称，右侧显示总共获得的成就数
            Item friendName = content.addText(f.userName,
                    0);
            friendName.font = DefaultFonts.boldFont;
            System.out.println(f.userName);

            content.add(new IconItem(0, starIcon));
            content.addText(""+f.gameFeint, 0);
            row.layoutText(content);
            friendTable.addItem(row);
            row.layoutText(content);
            content.focused = false;
            content.select(0);
        }

        //提示空列表
        if (len == 0) {
            friendTable.addItem(Resources.emptyNotice(friendTable.innerWidth,
                    (byte) (menuWidth / 40)));
        }
    }

    public final void handleKey() {
        super.handleKey();
        // LEFT/RIGHT focus the tab bar and pass it the key, and its listener is this screen; the
        // same key then also reaches the selected tab's table below.
        if (GameCanvas.pressedAction == Canvas.RIGHT ||
                GameCanvas.pressedAction == Canvas.LEFT) {
            tabBar.focused = true;
            tabBar.handleKey();
        }
        if (tabBar.selectedIndex == 0) {
            ownTable.handleKey();
        } else if (friendTable != null) {
            // null while the first visit's loader thread is still building it
            friendTable.handleKey();
        }

        // Action 98 sets pendingState 0 and action 99 calls Game.goBack; both run after the key
        // has already gone to the tab bar and table.
        if (GameCanvas.pressedAction == 98) {
            Game.screen.pendingState = 0;
        } else if (GameCanvas.pressedAction == 99) {
            Game.goBack();
        }
    }

    public final void onAction(Object source, int actionId) {
        super.onAction(source, actionId);
        if (source == tabBar) {
            if (tabBar.selectedIndex == 0) {
                // Removing a null friendTable finds nothing; the contains check keeps ownTable
                // from being added twice.
                items.removeElement(friendTable);
                if (!items.contains(ownTable)) {
                    items.addElement(ownTable);
                }
                if (friendTable != null) {
                    friendTable.focused = false;
                }
                ownTable.focused = true;
            }
            else {
            	// First visit: show loading and let FriendAchievementLoader fetch, build and swap
            	// in the friend table on its own thread.
            	if(friendList==null){
            		Game.showLoading();
            		(new FriendAchievementLoader(this)).start();
            	}
            	else{
		            // Drops the old friend table before building a new one, so items never holds
		            // two; the table is rebuilt from the cached friendList on each visit.
		            items.removeElement(friendTable);
		            buildFriendTable();
		            items.removeElement(ownTable);
		            items.addElement(friendTable);
		            friendTable.focused = true;
		            ownTable.focused = false;
		            friendTable.listener = this;
		            friendTable.refresh();
            	}
            }
            // Both tabs hand focus back from the tab bar to the lists.
            tabBar.focused = false;
            return;
        }
        else if (source == friendTable && friendTable.getSelected() instanceof IconTextRow) {
        	//好友的个人成就 (an empty list's only row is the notice)
        	UserInfo achieveInfo = (UserInfo) friendList.elementAt(friendTable.selectedIndex);// 好友成就信息
        	System.out.println("......1");
        	FriendListScreen.achieveKey = achieveInfo.uid;
        	FriendListScreen.userName = achieveInfo.userName;
        	System.out.println("......user");
        	Game.screen.pendingState = 10;
        	return;
        }
    }
}
