/*
 * Receives a command together with the widget it came from.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandHandler {

    public void handleCommand(Command cmd, Widget source);
}
