/*
 * Handles the OK and Cancel commands of an InfoForm's edit box. OK copies the edited text into the
 * rank screen's player info. Both commands then show the form's previous screen and close the
 * form. Any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

//输入框的命令事件
final class DialogCommandListener implements CommandListener {
    private final InfoForm owner;

    DialogCommandListener(InfoForm owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.owner.okCommand) {
            if (this.owner.focusIndex == 3) {
                // The phone row's editor: its digits are the phone number.
                this.owner.rankScreen.playerInfo.phoneNum = this.owner.editField.getString();
            } else {
                // Any other focused row is taken as the name row. A null string from the field is
                // stored as empty, so this path never leaves userName null.
                this.owner.rankScreen.playerInfo.userName = ((this.owner.editField.getString() == null) ? "" : this.owner.editField.getString());
            }

            // The display switches back before close runs, and both branches keep this order.
            GameContext.showDisplay(this.owner.previousScreen);

            InfoForm.close(this.owner);
        } else if (command == this.owner.cancelCommand) {
            GameContext.showDisplay(this.owner.previousScreen);

            InfoForm.close(this.owner);
        }
    }
}
