/*
 * Provides one full-screen Canvas that hosts every screen implementing InputListener and forwards
 * visibility, size, key, pointer and paint events to the hosted screen. setCurrent is the single
 * entry point for switching screens. Hosted screens are swapped inside the canvas, while any other
 * displayable is handed straight to the Display after the hosted screen is told it is hidden. The
 * last reported size is cached so that newly hosted screens are told their size immediately. A
 * flag swallows the repeat and release of the key that caused a screen switch.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ScreenManager extends Canvas {

    public static ScreenManager instance;

    protected InputListener currentScreen;
    protected Displayable currentDisplayable;

    private int width;
    private int height;

    /**
     * Set on every screen switch and cleared by the next keyPressed, so a key held across a switch
     * does not reach the new screen.
     */
    private boolean suppressNextKey;

    /**
     * Created lazily by setCurrent the first time an InputListener screen is shown.
     */
    private ScreenManager() {
	super.setFullScreenMode(true);
    }

    protected void hideNotify() {
	if (currentScreen != null)
	    currentScreen.hideNotify();
    }

    protected void showNotify() {
	setFullScreenMode(true);

	if (currentScreen != null) {
	    currentScreen.showNotify();
	    // Zero means no sizeChanged has arrived yet, so there is no cached size to pass on.
	    if (height != 0)
		currentScreen.sizeChanged(width, height);
	}
    }

    protected void keyPressed(int keyCode) {
	suppressNextKey = false;
	if (currentScreen != null)
	    currentScreen.keyPressed(keyCode);
    }

    protected void keyRepeated(int keyCode) {
	if (currentScreen != null) {
	    if (suppressNextKey) {
		return;
	    } else {
		currentScreen.keyRepeated(keyCode);
	    }
	}
    }

    protected void keyReleased(int keyCode) {
	if (currentScreen != null) {
	    if (suppressNextKey) {
		suppressNextKey = false;
		return;
	    } else {
		currentScreen.keyReleased(keyCode);
	    }
	}
    }

    protected void pointerPressed(int x, int y) {
	if (currentScreen != null) {
	    currentScreen.pointerPressed(x, y);
	}
    }

    protected void pointerReleased(int x, int y) {
	if (currentScreen != null) {
	    currentScreen.pointerReleased(x, y);
	}
    }

    protected void pointerDragged(int x, int y) {
	if (currentScreen != null) {
	    currentScreen.pointerDragged(x, y);
	}
    }

    protected void sizeChanged(int width, int height) {
	this.height = height;
	this.width = width;
	if (currentScreen != null)
	    currentScreen.sizeChanged(width, height);
    }

    /**
     * Prefers the size from the last sizeChanged call and falls back to the canvas's own height.
     * It returns 0 before any manager exists.
     */
    public static int getScreenHeight() {
	int h = 0;
	if (instance != null) {
	    h = instance.height;
	    if (h == 0) {
		h = instance.getHeight();
	    }
	}

	return h;
    }

    public static int getScreenWidth() {
	int h = 0;
	if (instance != null) {
	    h = instance.width;
	    if (h == 0) {
		h = instance.getWidth();
	    }
	}

	return h;
    }

    protected void paint(Graphics g) {
	if (currentScreen != null)
	    currentScreen.paint(g);
    }

    public static void setCurrent(Display display,
	    Displayable current) {
        if (current == null) {
            display.setCurrent(null);
            return;
        }

        // Showing the screen that is already hosted only repaints it.
        if (instance != null && instance.currentScreen == current) {
            instance.repaint();
            return;
        }

        if (!(current instanceof InputListener)) {
    	    // A plain displayable replaces the canvas, so the hosted screen is hidden and dropped
    	    // unless it is that same displayable.
    	    if (instance != null && instance.currentScreen != null
    		    && instance.currentDisplayable != current) {
                instance.currentScreen.hideNotify();
                instance.currentScreen = null;
                instance.currentDisplayable = null;
            }

            display.setCurrent(current);
            return;
        }

        InputListener lastScreen = null;

        if (instance == null) {
            instance = new ScreenManager();
        } else {
            lastScreen = instance.currentScreen;
        }

        InputListener screen = (InputListener)current;

        // A fresh alert returns to the screen it covers, or to whatever the Display shows when
        // nothing is hosted yet.
        if (current instanceof AlertScreen) {
            // Set returnScreen for the alert items
            if (instance.currentDisplayable != current) {
                AlertScreen alert = (AlertScreen)current;
                if (alert.returnScreen == null) {
                    alert.returnScreen = instance.currentDisplayable != null
                        ? instance.currentDisplayable
                        : display.getCurrent();
                }
            }
        }

        // The new screen is notified before the old one hides. When the canvas is not yet shown,
        // showNotify comes later through the canvas's own showNotify.
        if (instance.isShown()) {
            screen.showNotify();
            if (instance.height != 0) {
                screen.sizeChanged(instance.width, instance.height);
            }
        }
        instance.currentScreen = screen;
        instance.currentDisplayable = current;

        // Notify previous screen
        if (lastScreen != null) {
            lastScreen.hideNotify();
        }

        // Resources.pendingScreen is kept when it is the screen being shown, or when that screen
        // is a BaseScreen.
        if (Resources.pendingScreen != current
    	    && !(current instanceof BaseScreen)) {
            // Clear the pending screen
            Resources.pendingScreen = null;
        }

        instance.suppressNextKey = true;
        if (!instance.isShown()) {
            // ScreenManager is not yet active
            display.setCurrent(instance);
        } else {
            // Invokes the refresh methods
            instance.repaint();
        }
    }

    /**
     * Before any InputListener screen has been shown, the Display's current displayable is
     * returned instead.
     */
    public static Displayable currentDisplayable(Display display) {
	if (instance != null) {
	    return instance.currentDisplayable;
	}
	return display.getCurrent();
    }

    /**
     * Hosted screens are not themselves on the Display, so their repaints go through the manager
     * canvas.
     */
    public static void repaintCanvas(Canvas canvas) {
	if (canvas == null) return;

	if (!(canvas instanceof InputListener)) {
	    canvas.repaint();
	} else {
	    if (instance != null) {
		instance.repaint();
	    } else {
		canvas.repaint();
	    }
	}
    }

    public static void repaintRegion(Canvas canvas, int x, int y, int width, int height) {
	if (canvas == null) return;

	if (!(canvas instanceof InputListener)) {
	    canvas.repaint(x, y, width, height);
	} else {
	    if (instance != null) {
		instance.repaint(x, y, width, height);
	    } else {
		canvas.repaint(x, y, width, height);
	    }
	}
    }

    /**
     * While the canvas is showing, only the hosted displayable counts as current.
     */
    public static boolean isCurrent(Displayable displayable) {
        if (instance != null && instance.isShown()) {
            return displayable == instance.currentDisplayable;
        }

        return displayable.isShown();
    }
}
