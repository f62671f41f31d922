/*
 * Background thread behind the friends tab. It fetches friendList if still null and drops the
 * current user's own entry. It then builds the friend table, swaps it in for ownTable and hides
 * the loading display shown by onAction.
 */
package unnamed;

final class FriendAchievementLoader
        extends Thread {
    private AchievementScreen owner;
    
    FriendAchievementLoader(AchievementScreen owner) {
        this.owner = owner;
    }
    
    public final void run() {
    	
    	if (AchievementScreen.friendList == null) {
    		AchievementScreen.friendList = Game.loadAchievements();
    		System.out.println(".................1");
    		if(AchievementScreen.friendList != null){
    			int n = AchievementScreen.friendList.size();
    			// Removes at most the first entry whose uid matches Game.currentUser, so row
    			// indexes stay aligned with friends.
    			for (int i=0; i< n; i++){
    				UserInfo user = (UserInfo)AchievementScreen.friendList.elementAt(i);
    				if(user.uid.equals(Game.currentUser.uid)){
    					AchievementScreen.friendList.removeElementAt(i);
    					break;
    				}
    			}
    		}
    		System.out.println(".................2");
    	}
        owner.buildFriendTable();
        owner.items.removeElement(owner.ownTable);
        owner.items.addElement(owner.friendTable);
        owner.friendTable.focused = true;
        owner.ownTable.focused = false;
        owner.friendTable.listener = owner;
        owner.friendTable.refresh();
        Game.hideLoading();
    }
}
