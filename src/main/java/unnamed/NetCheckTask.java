package unnamed;

/**
 * Background task for checking network connectivity.
 * Attempts to establish a connection and updates the game's offline status.
 */
final class NetCheckTask implements Runnable
{
    private final TitleMenuScreen owner;

    NetCheckTask(TitleMenuScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        GameContext.checking = true;
        AppLauncher.connect();
        // Within 1.5 s of owner.lastTickMillis, a successful connect clears offline. At 1.5 s or
        // later, timedOut is set. busy is cleared once connect returns.
        if (System.currentTimeMillis() - this.owner.lastTickMillis < 1500L && AppLauncher.isConnected())
        {
        	GameContext.offline = false;
        }
        else if (System.currentTimeMillis() - this.owner.lastTickMillis >= 1500L)
        {
        	GameContext.offline = false;
        	GameContext.timedOut = true;
        }
        GameContext.busy = false;
    }
}
