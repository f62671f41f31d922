/*
 * Confirmation box for MessageScreen's delete. When it closes with result 1, it calls
 * Game.deleteMessage with the title; only if that returns true does it remove the message from
 * MessageListScreen and move to state 6.
 */
package unnamed;

final class SelectDeleteTask
        extends MessageBox {
    private MessageScreen owner;

    SelectDeleteTask(MessageScreen owner) {
        this.owner = owner;
    }

    public final void onClosed() {
        if (this.result == 1) {
            if (Game.deleteMessage(MessageScreen.message.title)) {    
                MessageListScreen.removeMessage(MessageScreen.message);
                Game.screen.pendingState = 6;
            }
        }
    }
}
