/*
 * Shows the static message as a title row and a body. The title row holds message.title and a time
 * formatted from message.province. The body is message.city, followed by reply and delete actions.
 * Reply sets the composer's nextState to 16 and moves to state 17; delete puts a SelectDeleteTask
 * confirmation into Game.dialogs[1].
 */
package unnamed;

public final class MessageScreen
        extends MenuScreen {
    public static RankInfo message;
    private DialogContent menu;
    public static byte nextScreen;

    public MessageScreen() {
        try {
            // Blocks the constructing thread for 600 ms; an interrupt only prints its trace, and
            // building continues.
            Thread.sleep(600);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        int y = super.y;
        String title = message.title;
        String timeText = "时间:" +
                Resources.formatTime(message.province);

        ShadedRow titleItem;
        (titleItem = new ShadedRow()).font = DefaultFonts.font;
        titleItem.setBounds(0, y, menuWidth, 25);
        titleItem.circular = false;
        FlushLabel titleText;
        (titleText = new FlushLabel(title, DefaultFonts.font, 10)).height = 25;
        titleText.y = y;
        titleItem.addItem(titleText);
        titleText.x = 10;
        IndentedLabel timeLabel;
        (timeLabel = new IndentedLabel(timeText, DefaultFonts.font, 10)).height = 25;
        timeLabel.y = y;
        titleItem.addItem(timeLabel);
        titleItem.focused = false;
        addItem(titleItem);

        String body = MessageScreen.message.city;

        menu = DialogContent.create(body, width * 10 / 11, 0);
        menu.font = DefaultFonts.font;
        menu.setBounds(super.x, super.y + 25, width, height);  //25为标题栏高度
        Item reply = new Item(4158986, "回复", menu.font);
        menu.add(reply);
        reply.x = width * 3 / 8;
        // The reply action becomes actions index 0 and delete index 1; onAction treats any index
        // other than 0 as delete.
        menu.actions.addElement(menu.entries.lastElement());

        Item delete = new Item(4158986, "删除", menu.font);
        menu.add(delete);
        delete.x += 10;
        menu.actions.addElement(menu.entries.lastElement());

        addItem(menu);
        menu.focused = true;
        menu.selectedIndex = 0;
    }

    public final void handleKey() {
        super.handleKey();
        if (GameCanvas.pressedAction == 98) {
            Game.screen.pendingState = nextScreen;
        }
        else if (GameCanvas.pressedAction == 99) {
            Game.goBack();
        } else if (menu.focused) {
            menu.focused = true;
            menu.handleKey();
        }
    }

    public final void onAction(Object source, int actionId) {
        super.onAction(source, actionId);
        if (source == menu) {
            if (menu.selectedIndex == 0) {

                MessageComposeScreen.nextState = 16;
                Game.screen.pendingState = 17;
                return;
            }
            SelectDeleteTask task = new SelectDeleteTask(this);
            task.showMessage("确认删除?");
            Game.dialogs[1] = task;
        }
    }
}
