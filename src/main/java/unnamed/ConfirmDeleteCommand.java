/*
 * Asks the player to confirm a delete; when the dialog closes with result 1, it deletes the
 * selected message from the owning list screen.
 */
package unnamed;

/**
 * Dialog for confirming message deletion.
 */
final class ConfirmDeleteCommand extends MessageBox
{
    private MessageListScreen owner;

    ConfirmDeleteCommand(MessageListScreen owner)
    {
        this.owner = owner;
    }

    public final void onClosed()
    {
        if (this.result == 1)
            MessageListScreen.deleteSelected(this.owner);
    }
}
