/*
 * Shows a message, with an optional image, on a BaseScreen hosted by ScreenManager, and switches
 * back to the screen it covered once it is dismissed. That return screen is recorded by show, by
 * ScreenManager.setCurrent, or on showNotify, whichever runs first while it is still null. Each
 * update checks the optional timeout and fires the dismiss command itself. The default dismiss
 * command stays attached only while no other commands are present.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class AlertScreen extends BaseScreen implements CommandListener {

    /**
     * Fired both by the user and by the timeout in update; commandAction switches back whichever
     * command arrives.
     */
    public static final Command dismissCommand = Resources.okCommand;

    private int timeoutMillis = Alert.FOREVER;
    private long shownAt;
    private TitledImageItem bodyItem;
    private Widget extraItem;

    protected Displayable returnScreen;

    /**
     * Counts commands added through addCommand, so removeCommand knows when to bring the default
     * command back.
     */
    private int commandCount;
    private Style attributes;

    public AlertScreen(String title, String text, Image img, AlertType type, Style attributes) {
	super(title, attributes, true);

	if (text != null || img != null) {
	    createBody(text, img, null);
	}

	super.addCommand(dismissCommand);
	super.setCommandListener(this);
    }

    /**
     * The first added command replaces the default one. With two or more commands the timeout is
     * turned off, so the alert waits for the user to pick one.
     */
    public void addCommand(Command cmd) {
	super.removeCommand(dismissCommand);
	super.addCommand(cmd);
	commandCount++;
	if (commandCount > 1) {
	    timeoutMillis = Alert.FOREVER;
	}
    }

    public void removeCommand(Command cmd) {
	super.removeCommand(cmd);
	commandCount--;
	if (commandCount == 0) {
	    // No commands, append default dismiss command
	    super.addCommand(dismissCommand);
	}
    }

    /**
     * A null listener reinstalls the alert itself, so dismissal still returns to the covered
     * screen.
     */
    public void setCommandListener(CommandListener listener) {
	if (listener == null) {
	    super.setCommandListener(this);
	} else {
	    super.setCommandListener(listener);
	}
    }

    /**
     * A null style gives the body the default style. Margin is zeroed so the body sits flush in
     * the content area.
     */
    private void createBody(String text, Image img, Style attributes) {
	if (attributes == null) {
	    bodyItem = new TitledImageItem(text, img, Resources.DEFAULT_STYLE);
	} else {
	    bodyItem = new TitledImageItem(text, img, attributes);
	}
	bodyItem.margin = 0;

	content.addItem(bodyItem);
    }

    public void setTimeout(int millis) {
	timeoutMillis = millis;
    }

    public void setText(String text) {
	setText(text, null);
    }

    /**
     * A null style falls back to the attributes field. The body is created on first use. Otherwise
     * the style is reapplied only when one is given, and the text is set in every case.
     */
    public void setText(String text, Style attributes) {
	if (attributes == null) {
	    attributes = this.attributes;
	}

	if (bodyItem == null) {
	    createBody(text, null, attributes);
	} else if (attributes != null) {
	    bodyItem.applyStyle(attributes);
	}

	bodyItem.setText(text);
    }

    public void update(long time, Bounds dirty) {
	super.update(time, dirty);

	if (bodyItem != null) bodyItem.update(time, dirty);
	if (extraItem != null) extraItem.update(time, dirty);

	// Example: with a 3000 ms timeout and shownAt 10000, an update at time 13001 passes 3001 >
	// 3000 and dismisses the alert.
	if (timeoutMillis != Alert.FOREVER &&
		(time - shownAt) > timeoutMillis) {
	    commandAction(dismissCommand, this);
	}
    }

    // CommandListener
    public void commandAction(Command c, Displayable d) {
	if (returnScreen == null) return;

	// returnScreen is cleared before switching, so a second dismissal, such as the timer firing on
	// a later update, does nothing.
	Displayable current = returnScreen;
	returnScreen = null;
	ScreenManager.setCurrent(Resources.display, current);
    }

    public void showNotify() {
	shownAt = System.currentTimeMillis();

	// If there is no body, we should push the title to the body and clear it
	if (bodyItem == null && getTitle() != null) {
	    setText(getTitle());
	    setTitle(null);
	}

	// An explicit return screen is kept. Otherwise the displayable being covered is taken, but
	// never the alert itself.
	if (returnScreen == null) {
	    Displayable current = ScreenManager.currentDisplayable(Resources.display);

	    if (current != this && current != null) {
		returnScreen = current;
	    }
	}

	super.showNotify();
    }

    /**
     * Overrides any earlier return screen. A null current means the screen currently hosted by
     * ScreenManager.
     */
    public static void show(Display display, AlertScreen screen, Displayable current) {
	if (current == null) {
	    current = ScreenManager.currentDisplayable(display);
	}
	screen.returnScreen = current;
	ScreenManager.setCurrent(display, screen);
    }

    public void applyAttributes(Style attributes) {
	super.applyAttributes(attributes);
    }
}
