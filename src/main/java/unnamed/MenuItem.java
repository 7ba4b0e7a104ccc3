package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A command entry of the pop-up menu, and a soft-key button.
 */
public class MenuItem extends TitledImageItem {

    public Command command;
    /** Keeps the entry in the menu when it is the last one left. */
    public boolean stayInMenu;
    private final CommandArea owner;

    public MenuItem(Command c, CommandArea owner, Style s) {
        super(c.getLabel(), (Image) null, s);
        this.command = c;
        this.owner = owner;
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        if (gameAction != Canvas.FIRE) return false;
        press();
        return true;
    }

    /**
     * Closes the menu first, so the command runs with the menu collapsed.
     */
    protected boolean handleKeyRelease(int keyCode, int gameAction) {
        if (gameAction != Canvas.FIRE) return false;
        release();
        owner.setActive(false);
        owner.screen.fireCommand(command);
        return true;
    }
}
