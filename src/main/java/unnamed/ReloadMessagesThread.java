/*
 * Reloads the message list off the caller's thread. It clears the cached list so that loadMessages
 * fetches again, swaps the old list item for a rebuilt one, focuses it and hides the loading
 * indicator.
 */
package unnamed;

/**
 * Background thread to reload the message list.
 */
final class ReloadMessagesThread extends Thread
{
    private MessageListScreen owner;

    ReloadMessagesThread(MessageListScreen owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        MessageListScreen.messages = null;
        MessageListScreen.initMessages();
        MessageListScreen.removeListEntry(this.owner);
        MessageListScreen.rebuildList(this.owner);
        this.owner.addItem(this.owner.pageList);
        this.owner.header.text.focused = false;
        this.owner.pageList.focused = true;
        this.owner.pageList.refresh();
        Game.hideLoading();
    }
}
