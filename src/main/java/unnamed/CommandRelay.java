package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Forwards every command event from the platform to its owning BaseScreen's fireCommand, ignoring
 * which displayable reported it.
 */
class CommandRelay implements CommandListener {

    private final BaseScreen owner;

    CommandRelay(BaseScreen owner) {
	this.owner = owner;
    }

    public void commandAction(Command cmd, Displayable display) {
	owner.fireCommand(cmd);
    }
}
