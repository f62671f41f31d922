/*
 * Leaderboard with a total tab and a friends tab, each a paged list of players with a challenge
 * action. The lists, page counters and myRank are static, so they outlive the screen. loadLists
 * fetches the total page only while topList or myRank is null, and a RankLoader thread fetches the
 * friend page on the first visit to the friends tab. The pager row at the end of a list steps the
 * page and reloads through Top10Loader or FriendLoader. Choosing any other player row stores its
 * uid in ChallengeSetupScreen.opponentUid and moves to state 32.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import java.util.Vector;

/**
 * 排行榜界面
 */
public final class RankingScreen extends MenuScreen {
	/**
	 * *Page is the page to request and *PageSize the rows per request; TotalPages and CurrentPage
	 * copy Game.totalPages and Game.currentPage after a load and are passed to
	 * Resources.layoutList.
	 */
	private static int friendPage,friendPageSize,friendTotalPages,friendCurrentPage;
	private static int topPage,topPageSize,topTotalPages,topCurrentPage;
	public static Vector friendList,topList;// 好友排行和总排行

	static {
		friendPage = 1;
		friendPageSize = 10;
		topPage = 1;
		topPageSize = 10;
	}
	public ItemTable topTable,friendTable;// 总排行和好友排行表格
	private ItemTable tabBar;// 排行类型选择
	private IconTextRow headerItem;// 头部信息
	/**
	 * Set only when the current user is the first row of the loaded total page; that row is then
	 * moved out of topList.
	 */
	public static UserInfo myRank;// 我的排名
	private int yOffset = 0;// 下一个组件的y坐标

	public RankingScreen() {
		loadLists();// 加载排行列表
		font = DefaultFonts.font;
		
		yOffset = y;
		//创建头部信息
		headerItem = new HighlightRow(yOffset, width);// 用于显示游戏头部信息的容器
		addItem(headerItem);
		headerItem.setIcon(Resources
				.loadImage(Game.bannerPath));
		DialogContent cont = new DialogContent();
		cont.font = DefaultFonts.font;
		cont.spacing = 2;
		cont.addText(Game.titleText, 4158986);
		// The score and rank lines appear only when myRank was found.
		if (myRank != null) {// 显示我的排行信息
			cont.addText("分数:" + myRank.score, 0);
			cont.addText("总排行:" + myRank.rank, 0);
		}
		headerItem.layoutText(cont);
		yOffset += headerItem.height;

		// 排行类型选择
		tabBar = addTabBar("总排名", "好友排名", 25, yOffset);
		tabBar.listener = this;
		tabBar.focused = false;
		// Matches the 25 px height passed to addTabBar.
		yOffset += 25;

		//总排行表
		fillTopTable();// 创建总排行界面
		addItem(topTable);
		topTable.listener = this;
		topTable.focused = true;
		topTable.refresh();
	}

	/**
	 * 创建好友排行界面
	 */
	private void fillFriendTable() {
		int num = 0;
		// Rebuilt from the cached friendList on each friends-tab visit; row j shows friend j,
		// which onAction relies on.
		friendTable = new KeyNavList();// 好友排行界面
		friendTable.setWidth(menuWidth);
		friendTable.scrollable = true;
		friendTable.focused = false;
		friendTable.listener = this;
		friendTable.setBounds(0, yOffset, width, height - (yOffset - y));
		num = friendList.size();
		for (int j = 0; j < num; j++) {
			UserInfo user = (UserInfo) friendList.elementAt(j);// 排行信息
			IconTextRow row = new IconTextRow();// 昵称+排名+最高分
			row.highlighted = true;
			row.width = friendTable.innerWidth;

			row.setIcon(ProfileHeader.selectedHeadImage);// 头像

			DialogContent content = new DialogContent();
			// The byte holds menuWidth / 12 while menuWidth stays below 1536; e.g. menuWidth 240
			// gives 20.
			content.indent = (byte) (menuWidth / 12);// 列宽
			content.columns = 2;
			content.spacing = 2;
			content.font = DefaultFonts.font;
			content.bordered = false;
			row.layoutText(content);
			content.addText(user.userName, 0);// 昵称
			content.addText("排名:" + user.rank,
					0);// 排名
			content.addText("最高分:"
					+ user.score, 0);// 最高分
			content.addText("发起挑战", 4158986);// 挑战按钮
			// Registers the challenge text as the row's only selectable entry.
			content.actions.addElement(content.entries.lastElement());// 添加到可选子项
			row.layoutText(content);
			friendTable.addItem(row);// 添加到好友排行列表里
			row.layoutText(content);// 用于排版
		}
		if (num == 0)// 列表为空，显示提示
			friendTable
					.addItem(Resources.emptyNotice(friendTable.innerWidth,
							(byte) (menuWidth / 40)));
		else
			Resources.layoutList(friendTable, menuWidth,friendTotalPages,friendCurrentPage);// 用于排版
	}

	/**
	 * 创建总排行界面
	 */
	private void fillTopTable() {
		int num = 0;
		topTable = new KeyNavList();// 总排行界面
		topTable.setWidth(menuWidth);
		topTable.scrollable = true;
		topTable.focused = false;
		topTable.listener = this;
		topTable.setBounds(0, yOffset, width, height - (yOffset - y));
		//将总排行的详细信息映射到Item组件中
		num = topList.size();
		for (int j = 0; j < num; j++) {
			UserInfo user = (UserInfo) topList.elementAt(j);// 排行信息
			IconTextRow row = new IconTextRow();// 昵称+排名+最高分
			row.highlighted = true;
			row.width = topTable.innerWidth;
			row.setIcon(ProfileHeader.selectedHeadImage);// 头像

			DialogContent content = new DialogContent();
			content.indent = (byte) (menuWidth / 12);// 列宽
			content.columns = 2;
			content.spacing = 2;
			content.font = DefaultFonts.font;
			content.bordered = false;
			row.layoutText(content);
			// A blank or null name is replaced in the shared UserInfo itself, so the fourth row (j
			// 3) becomes "游客3" and keeps that name in topList.
			if(user.userName==null || user.userName.length()==0)
				user.userName = "游客"+j;
			content.addText(user.userName, 0);// 昵称
			content.addText("排名:" + user.rank,
					0);// 排名
			content.addText("最高分:"
					+ user.score, 0);// 最高分
			content.addText("发起挑战", 4158986);// 挑战按钮
			content.actions.addElement(content.entries.lastElement());// 添加到可选子项
			row.layoutText(content);
			topTable.addItem(row);// 添加到总排行列表里
			row.layoutText(content);// 用于排版
		}
		if (num == 0)// 列表为空，显示提示
			topTable
					.addItem(Resources.emptyNotice(topTable.innerWidth,
							(byte) (menuWidth / 40)));
		else
			// 用于排版
			Resources.layoutList(topTable, menuWidth,topTotalPages,topCurrentPage);
	}

	/**
	 * 加载总排行列表
	 */
	private static void loadLists() {
		// Fetches only when a list or myRank is missing; if the current user is not first, myRank
		// stays null and each new screen fetches again.
		if (topList == null || myRank == null) {
			topList = Game.loadTop10(topPage,topPageSize);
			topTotalPages = Game.totalPages;
			// topPage takes the page Game reports, so the next page step starts from the page
			// actually loaded.
			topCurrentPage = topPage = Game.currentPage;
			if (topList.size() > 0) {
				UserInfo user = (UserInfo) topList.elementAt(0);
				if (user.uid.equals(Game.currentUser.uid)) {
					myRank = user;
					// Removing the user's row keeps list indexes equal to table row indexes.
					topList.removeElementAt(0);
				}
			}
		}
	}
	
	/**
	 * 当排行类型、总排行、好友排行被选中时的事件响应
	 */
	public final void onAction(Object source, int actionId) {
		super.onAction(source, actionId);
		if (source == tabBar) {// 排行列表类型选择当前按钮时的响应
			System.out.println("tab...");
			if (tabBar.selectedIndex == 0) {
				if (friendTable != null)
					items.removeElement(friendTable);
				items.addElement(topTable);
				if (friendTable != null)
					friendTable.focused = false;// 好友排行模块取消焦点
				topTable.focused = true;// 总排行模块获得焦点
				// select(-1) leaves no row selected in the newly shown list.
				topTable.select(-1);
			} else {
				// With no friend page yet, RankLoader does the fetch and table build while loading
				// is shown.
				if (friendList == null) {// 好友排行列表为空
					Game.showLoading();
					(new RankLoader(this)).start();
				} else {// 好友排行列表不为空
					fillFriendTable();
					items.removeElement(topTable);
					items.addElement(friendTable);
					friendTable.focused = true;// 好友排行模块获得焦点
					topTable.focused = false;// 总排行模块取消焦点
					friendTable.select(-1);
				}
			}
		} else if (source == friendTable) {// 点击好友排行项时的响应
			Item r = friendTable.getSelected();
			// Only the last row can be the pager. Its selected action is read by label: "上一页"
			// steps back, any other label steps forward, and then the list reloads.
			if (friendTable.selectedIndex == friendTable.items.size() - 1 && r instanceof PagerRow) {
				MoreItem mitem = (MoreItem) r;
				Item selected = (Item) mitem.content.actions.elementAt(mitem.content.selectedIndex);
				if(selected.label.equals("上一页")){
					System.out.println("...prePage friends");
					friendPage--;
					refreshFriendPage();
				}
				else{
					System.out.println("...nextPage friends");
					friendPage++;
					refreshFriendPage();
				}
			} 
			else{		
				if (r instanceof IconTextRow) {
					// The row index doubles as the list index because the current user's row was
					// removed before the table was built.
					ChallengeSetupScreen.opponentUid = ((UserInfo) RankingScreen.friendList.elementAt(friendTable.selectedIndex)).uid;	//传被挑战者id
					Game.screen.pendingState = 32;
				}
			}
		} else if (source == topTable) {
			Item r = topTable.getSelected();
			if (topTable.selectedIndex == topTable.items.size() - 1 && r instanceof PagerRow) {
				MoreItem mitem = (MoreItem) r;
				Item selected = (Item) mitem.content.actions.elementAt(mitem.content.selectedIndex);
				if(selected.label.equals("上一页")){
					System.out.println("...prePage top10");
					topPage--;
					refreshTopPage();
				}
				else{
					System.out.println("...nextPage top10");
					topPage++;
					refreshTopPage();
				}
			} 
			else{		
				if (r instanceof IconTextRow) {
					ChallengeSetupScreen.opponentUid = ((UserInfo) RankingScreen.topList.elementAt(topTable.selectedIndex)).uid;	//传被挑战者id
					Game.screen.pendingState = 32;
				}
			}
		}
	
		
	}

	/**
	 * Both refresh methods show loading and leave the fetch and rebuild to a loader thread.
	 */
	private void refreshTopPage(){
		Game.showLoading();
		(new Top10Loader(this)).start();
	}
	private void refreshFriendPage(){
		Game.showLoading();
		(new FriendLoader(this)).start();
	}
	/**
	 * 按键响应
	 * 
	 */
	public final void handleKey() {
		super.handleKey();
		if (tabBar.focused) {// 排行列表类型选择栏获得焦点
			// When the tab bar has focus, LEFT and RIGHT go to it. DOWN moves focus into the
			// list that matches the selected tab.
			switch (GameCanvas.pressedAction) {
			case Canvas.LEFT:
			case Canvas.RIGHT:
				tabBar.handleKey();
				break;
			case Canvas.DOWN:// 焦点转到当前选中的排行列表
				if (tabBar.selectedIndex == 0) {
					tabBar.focused = false;
					topTable.focused = true;
					topTable.refresh();
				} else
				if (tabBar.selectedIndex == 1) {
					tabBar.focused = false;
					friendTable.focused = true;
					friendTable.refresh();
				}
				break;
			}
		} else if (topTable.focused) {// 总排行界面获得焦点
			// 选中第一项时，焦点返回排行列表类型选择栏
			if (GameCanvas.pressedAction == Canvas.UP
					&& topTable.selectedIndex == 0) {
				if (topTable.getSelected() instanceof IconTextRow) {
					IconTextRow r = (IconTextRow) topTable.getSelected();
					r.text.focused = false;
					r.text.select(-1);
				}
				tabBar.focused = true;
				topTable.focused = false;
				topTable.select(-1);
			} else {
				topTable.handleKey();
			}
		} else if (friendTable.focused) {// 好友排行界面获得焦点
			// 选中第一项时，焦点返回排行列表类型选择栏
			if (GameCanvas.pressedAction == Canvas.UP
					&& friendTable.selectedIndex == 0) {
				System.out.println("..............friendList.hasFocus");
				if (friendTable.getSelected() instanceof IconTextRow) {
					IconTextRow r = (IconTextRow) friendTable
							.getSelected();
					r.text.focused = false;
					r.text.select(-1);
				}
				tabBar.focused = true;
				friendTable.focused = false;
				friendTable
						.select(-1);
			} else {
				friendTable.handleKey();
			}
		}
		// Actions 98 and 99 are checked after the focused part has handled the key.
		if (GameCanvas.pressedAction == 98)
			Game.screen.pendingState = 0;
		else if (GameCanvas.pressedAction == 99)
			Game.goBack();
	}

	/**
	 * Static accessors let the loader threads reach the private builders.
	 */
	static void loadTopList(RankingScreen rank) {
		loadLists();
	}

	static void fillTopTableFor(RankingScreen rank) {
		rank.fillTopTable();
	}

	static void fillFriendTableFor(RankingScreen rank) {
		rank.fillFriendTable();
	}

	// 加载好友排行列表
	static void loadFriendList(RankingScreen rank){
		// Fetches only while friendList is null, otherwise keeping the cached list; a current-user
		// row is dropped only from the head.
		if(friendList==null){
			friendList = Game.loadFriends(friendPage,friendPageSize);
			friendTotalPages = Game.totalPages;
    		friendCurrentPage = friendPage = Game.currentPage;
    		if (friendList.size() > 0) {
    			UserInfo user = (UserInfo) friendList.elementAt(0);// 排行信息
    			if (user.uid.equals(Game.currentUser.uid))
    				friendList.removeElementAt(0);
			}
		}
	}
}
