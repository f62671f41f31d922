/*
 * Refetches the current page of players in the background, replaces the screen's list item with a
 * rebuilt one, focuses it and hides the indicator that reloadPlayers showed.
 */
package unnamed;

/**
 * Background thread to asynchronously reload and rebuild the player list.
 */
final class ReloadPlayersThread extends Thread
{
    private PlayerListScreen owner;

    ReloadPlayersThread(PlayerListScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        PlayerListScreen.loadPlayersFor(this.owner);
        this.owner.items.removeElement(this.owner.playerList);
        PlayerListScreen.buildPlayerListFor(this.owner);
        this.owner.addItem(this.owner.playerList);
        this.owner.playerList.focused = true;
        this.owner.playerList.refresh();
        Game.hideLoading();
    }
}
