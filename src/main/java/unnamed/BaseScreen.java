/*
 * Base canvas for the application's screens, laid out again and painted in full on every paint
 * call. layoutScreen stacks the optional title, header and widget from the top, pins the
 * CommandArea's soft-key row to the bottom and gives the content the height between them, storing
 * these bands in public fields that the pointer handlers and subclasses read. Key and pointer
 * input goes first to the CommandArea, then to the subclass hooks, then to the header or content.
 * showNotify starts a 50 ms task on a shared timer whose ticks run update on the event thread and
 * repaint only what changed; hideNotify stops it.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A screen hosted by ScreenManager. From top to bottom it paints its title, a header widget, the
 * shared widget, the content (or the subclass's own painting) and the soft-key row. While shown, a
 * timer runs update() and animate() on the event thread.
 */
public abstract class BaseScreen extends Canvas implements InputListener {

    /**
     * One timer thread serves every screen; each shown screen schedules its own task on it.
     */
    private static final Timer timer = new Timer();

    /** Viewport of the content: full width, from below the title and widget to the soft keys. */
    public int screenX;
    public int screenY;
    public int screenWidth;
    public int screenHeight;
    /** Top of the area below the title, bottom of the content and top of the menu's dimming. */
    public int contentTop;
    public int contentBottom;
    public int backdropTop;

    protected CommandBar content;
    protected Widget header;

    private final CommandArea commandArea;
    private CommandListener listener;
    private String title;
    private TextLabel titleItem;
    private Widget widget;
    private int widgetTop;
    private boolean shown;
    private boolean tickPending;
    private TimerTask ticker;
    private boolean pointerOnKeys;
    private final Bounds dirtyBounds = new Bounds();

    /**
     * Runs on the event thread through callSerially. Clearing tickPending first lets the timer
     * queue the next tick. A full repaint is done when a subclass animates or the spinner shows;
     * otherwise only the union of the areas that update marked is repainted.
     */
    private final Runnable tick = new Runnable() {
        public void run() {
            tickPending = false;
            if (!shown) return;
            dirtyBounds.reset();
            update(System.currentTimeMillis(), dirtyBounds);
            if (animate() || BusyIndicator.busy) {
                ScreenManager.repaintCanvas(BaseScreen.this);
            } else if (dirtyBounds.hasPoints()) {
                ScreenManager.repaintRegion(BaseScreen.this, dirtyBounds.getMinX(), dirtyBounds.getMinY(),
                        dirtyBounds.getWidth(), dirtyBounds.getHeight());
            }
        }
    };

    public BaseScreen(String title, Style style, boolean createContent) {
        commandArea = new CommandArea(this, Resources.menuStyle);
        if (createContent) {
            content = new CommandBar(true, style);
            content.screen = this;
        }
        // The Canvas listener is registered through super because setCommandListener below is
        // overridden to only store the listener that fireCommand calls.
        super.setCommandListener(new CommandRelay(this));
        setTitle(title);
    }

    public void applyAttributes(Style style) {
        if (content != null) content.applyStyle(style);
    }

    public void setTitle(String text) {
        title = text;
        if (text == null) {
            titleItem = null;
        } else if (titleItem == null) {
            titleItem = new TextLabel(null, text, Resources.HEADER_STYLE);
            titleItem.screen = this;
        } else {
            titleItem.setText(text);
        }
        ScreenManager.repaintCanvas(this);
    }

    public String getTitle() {
        return title;
    }

    public void addCommand(Command cmd) {
        commandArea.addCommand(cmd);
    }

    public void removeCommand(Command cmd) {
        commandArea.removeCommand(cmd);
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public void fireCommand(Command cmd) {
        if (listener != null) listener.commandAction(cmd, this);
    }

    public boolean isLeftSoftKey(int keyCode, int gameAction) {
        return keyCode == -6;
    }

    public boolean isRightSoftKey(int keyCode, int gameAction) {
        return keyCode == -7;
    }

    /**
     * Attaches the shared widget, shown above the content.
     */
    public void setWidget(Widget w) {
        // A widget is only shown while its screen is shown, so the old one is hidden and the new
        // one shown just when the screen is visible, matching showNotify and hideNotify.
        if (w == widget) return;
        if (shown && widget != null) widget.hide();
        widget = w;
        if (w != null) {
            w.screen = this;
            if (shown) w.show();
        }
        ScreenManager.repaintCanvas(this);
    }

    /**
     * Blanks a pooled screen for reuse: title, header, widget, scroll position and commands.
     */
    public void resetState() {
        setTitle(null);
        header = null;
        setWidget(null);
        if (content != null) content.scrollY = 0;
        commandArea.reset();
    }

    public void removeAll() {
        content.removeAllItems();
    }

    public void setFocus(Widget w) {
        // Ends with the index of the last matching item, or -1 when w is not in the content, which
        // clears the focus.
        int index = -1;
        for (int i = 0; i < content.getItemCount(); i++) {
            if (content.getItem(i) == w) index = i;
        }
        content.setSelectedIndex(index);
    }

    /**
     * Each part adds the areas it changed to b, and the tick repaints their union.
     */
    public void update(long time, Bounds b) {
        if (content != null) content.update(time, b);
        if (widget != null) widget.update(time, b);
        commandArea.update(time, b);
    }

    /** Called on every tick; true asks for a full repaint. */
    protected boolean animate() {
        return false;
    }

    /** Custom painting of screens without content. */
    protected void paintMap(Graphics g) {
    }

    /** Key press after the soft keys had it. */
    protected boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    /** Key repeat. */
    protected boolean handleKeyRepeat(int keyCode, int gameAction) {
        return false;
    }

    /** Pointer press outside the soft keys. */
    protected boolean startDrag(int x, int y) {
        return false;
    }

    /** Pointer release outside the soft keys. */
    protected boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * Recomputes all bands from the current size. Example: h 320 with title 20, header 30, widget
     * 40 and soft keys 30 gives contentTop 50, screenY 90, contentBottom 290 and screenHeight 200.
     */
    private void layoutScreen(int w, int h) {
        int y = 0;
        if (titleItem != null) {
            y += titleItem.measure(w, w);
            titleItem.itemWidth = w;
        }
        if (header != null) {
            header.offsetY = y;
            y += header.measure(w, w);
            header.itemWidth = w;
        }
        contentTop = y;
        backdropTop = y;
        if (widget != null) {
            widgetTop = y;
            y += widget.measure(w, w);
        }
        screenX = 0;
        screenY = y;
        screenWidth = w;
        // The open menu lays itself out against contentBottom, so the last row height sets it
        // before the soft-key row is measured again.
        contentBottom = h - commandArea.itemHeight;
        contentBottom = h - commandArea.measure(w, w);
        screenHeight = contentBottom - screenY;
        if (content != null) {
            content.setMaxHeight(screenHeight);
            content.measure(w, w);
        }
    }

    public void paint(Graphics g) {
        int w = ScreenManager.getScreenWidth();
        int h = ScreenManager.getScreenHeight();
        // A zero width from ScreenManager falls back to this canvas's own size.
        if (w == 0) {
            w = getWidth();
            h = getHeight();
        }
        layoutScreen(w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        if (titleItem != null) titleItem.paint(0, 0, 0, w, g);
        if (header != null) header.paint(0, header.offsetY, 0, w, g);
        if (widget != null) widget.paint(0, widgetTop, 0, w, g);
        if (content != null) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // The content is clipped to its viewport so scrolled items never cover the widget or
            // the soft keys; the caller's clip is restored afterwards for the later layers.
            g.clipRect(0, screenY, w, screenHeight);
            content.paint(0, screenY, 0, w, g);
            g.setClip(cx, cy, cw, ch);
        }
        // paintMap runs after the content and before the soft keys, so the soft-key row and the
        // spinner stay on top of custom painting.
        paintMap(g);
        commandArea.paint(0, contentBottom, 0, w, g);
        BusyIndicator.paint(g);
    }

    /**
     * Key codes without a game action make getGameAction throw; those are treated as 0.
     */
    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    public void keyPressed(int keyCode) {
        int ga = gameAction(keyCode);
        // The command area gets a key first, then the subclass, then the content; each later one
        // only sees keys the earlier ones declined.
        if (!commandArea.handleKeyPress(keyCode, ga) && !handleKey(keyCode, ga) && content != null) {
            content.handleKeyPress(keyCode, ga);
        }
        ScreenManager.repaintCanvas(this);
    }

    public void keyRepeated(int keyCode) {
        int ga = gameAction(keyCode);
        // Repeats only reach the content for UP and DOWN, and are dropped while the command menu
        // is open.
        if (!commandArea.active && !handleKeyRepeat(keyCode, ga) && content != null
                && (ga == Canvas.UP || ga == Canvas.DOWN)) {
            content.handleKeyPress(keyCode, ga);
        }
        ScreenManager.repaintCanvas(this);
    }

    public void keyReleased(int keyCode) {
        int ga = gameAction(keyCode);
        if (!commandArea.handleKeyRelease(keyCode, ga) && content != null) {
            content.handleKeyRelease(keyCode, ga);
        }
        ScreenManager.repaintCanvas(this);
    }

    public void pointerPressed(int x, int y) {
        // Remembered so the release goes to the same target as the press; an open menu takes every
        // press, wherever it lands.
        pointerOnKeys = commandArea.active || y >= contentBottom;
        if (pointerOnKeys) {
            // Coordinates are made relative to the soft-key row's inner box, below contentBottom
            // and inside its margin.
            commandArea.handlePointerPress(x - commandArea.margin, y - contentBottom - commandArea.margin);
        } else if (!startDrag(x, y)) {
            // Above contentTop the header gets coordinates relative to its own top; from screenY
            // down the content gets them relative to the viewport. Presses on the widget band
            // between reach neither.
            if (header != null && y < contentTop) {
                header.handlePointerPress(x, y - header.offsetY);
            } else if (content != null && y >= screenY) {
                content.handlePointerPress(x, y - screenY);
            }
        }
        ScreenManager.repaintCanvas(this);
    }

    public void pointerReleased(int x, int y) {
        if (pointerOnKeys) {
            commandArea.handlePointerRelease(x - commandArea.margin, y - contentBottom - commandArea.margin);
        } else if (!handlePointer(x, y)) {
            if (header != null && y < contentTop) {
                header.handlePointerRelease(x, y - header.offsetY);
            } else if (content != null && y >= screenY) {
                content.handlePointerRelease(x, y - screenY);
            }
        }
        ScreenManager.repaintCanvas(this);
    }

    public void pointerDragged(int x, int y) {
    }

    public void showNotify() {
        shown = true;
        Resources.pendingScreen = this;
        if (widget != null) widget.show();
        // Cancelling first keeps a single task per screen if showNotify comes twice. The task only
        // queues a tick once the previous one has run, so a slow event thread builds no backlog; a
        // 50 ms delay and period give about 20 ticks a second.
        if (ticker != null) ticker.cancel();
        ticker = new TimerTask() {
            public void run() {
                if (tickPending) return;
                tickPending = true;
                Resources.display.callSerially(tick);
            }
        };
        timer.schedule(ticker, 50, 50);
    }

    public void hideNotify() {
        // A tick that is already queued then returns at once because shown is false.
        shown = false;
        if (widget != null) widget.hide();
        if (ticker != null) ticker.cancel();
        ticker = null;
    }

    public void sizeChanged(int w, int h) {
        ScreenManager.repaintCanvas(this);
    }
}
