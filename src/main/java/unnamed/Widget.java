package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item. The content box (width, height) sits inside the outer box (itemWidth,
 * itemHeight), below the optional label and inset by the margin. The style is applied lazily,
 * before the first layout, so that subclass fields set after super() are seen.
 */
public abstract class Widget {

    public BaseScreen screen;
    public Widget parent;
    public Style style;
    /** True while the layout is current; set false to force a new layout. */
    public boolean dirty;
    public int width;
    public int height;
    public int itemWidth;
    public int itemHeight;
    public int offsetX;
    public int offsetY;
    /** Item.LAYOUT_* bits. */
    public int flags;
    public boolean hCenter;
    public boolean alignRight;
    /** Interaction mode; 0 leaves the item inert. */
    public int mode;
    public int spacing;
    public int gap;
    public int margin;
    public boolean visible;
    /** True while the item is the focused one of its container. */
    public boolean keepsSelection;
    public int state;

    protected String label;
    private TextLabel labelItem;
    private Drawable background;
    private boolean styled;
    private boolean pressed;
    private int lastFirstWidth;
    private int lastLineWidth;
    private int contentX;
    private int contentY;
    private Command command;
    private Vector commands;
    private CommandHandler handler;

    public Widget(String label, int layout, int mode, Style style) {
        this.label = label;
        this.flags = layout;
        this.mode = mode;
        this.style = style;
    }

    public Widget(Style style) {
        this(null, 0, 0, style);
    }

    /**
     * Computes width and height of the content for the given first-line and line widths.
     */
    protected abstract void layout(int firstLineWidth, int lineWidth);

    protected abstract void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g);

    /**
     * Lays out when needed and returns the outer height.
     */
    public int measure(int firstLineWidth, int lineWidth) {
        applyStyleOnce();
        int inset = margin << 1;
        int labelHeight = 0;
        if (label != null && label.length() > 0) {
            if (labelItem == null) {
                // The label shares the item's box, so it paints no background of its own.
                labelItem = new TextLabel(null, label, 0, style);
                if (style != null) labelItem.applyStyle(style);
                ((Widget) labelItem).background = null;
            }
            labelHeight = labelItem.measure(lineWidth - inset, lineWidth - inset);
        }
        if (!dirty || firstLineWidth != lastFirstWidth || lineWidth != lastLineWidth) {
            lastFirstWidth = firstLineWidth;
            lastLineWidth = lineWidth;
            dirty = true;
            layout(firstLineWidth - inset, lineWidth - inset);
        }
        itemWidth = width + inset;
        if (labelItem != null && labelItem.itemWidth + inset > itemWidth) itemWidth = labelItem.itemWidth + inset;
        itemHeight = height + inset + labelHeight;
        return itemHeight;
    }

    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (!dirty) measure(lastFirstWidth, lastLineWidth);
        paintBackdrop(x, y, itemWidth, itemHeight, g);
        if (pressed) {
            g.setColor(0x808080);
            g.drawRect(x, y, itemWidth - 1, itemHeight - 1);
        }
        x += margin;
        y += margin;
        leftBorder += margin;
        rightBorder -= margin;
        if (labelItem != null) {
            labelItem.paint(x, y, leftBorder, rightBorder, g);
            y += labelItem.itemHeight;
        }
        contentX = x;
        contentY = y;
        paintContent(x, y, leftBorder, rightBorder, g);
    }

    protected void paintBackdrop(int x, int y, int w, int h, Graphics g) {
        if (background != null) background.paint(x, y, w, h, g);
    }

    /**
     * Reads the common keys; an absent key gives 0 or no background.
     */
    public void applyStyle(Style s) {
        style = s;
        styled = true;
        flags = intValue(s, Style.LAYOUT);
        spacing = intValue(s, Style.PADDING);
        gap = intValue(s, Style.GAP);
        margin = intValue(s, Style.MARGIN);
        background = s == null ? null : (Drawable) s.getObject(Style.BACKGROUND);
        hCenter = (flags & 3) == 3;
        alignRight = (flags & 3) == 2;
        dirty = false;
    }

    private void applyStyleOnce() {
        if (!styled) {
            styled = true;
            if (style != null) applyStyle(style);
        }
    }

    private static int intValue(Style s, int key) {
        Integer i = s == null ? null : s.getInteger(key);
        return i == null ? 0 : i.intValue();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Forces a new layout of this widget and of every container above it.
     */
    public void invalidateLayout() {
        for (Widget w = this; w != null; w = w.parent) {
            w.dirty = false;
        }
        requestRepaint();
    }

    public void requestRepaint() {
        if (screen != null) ScreenManager.repaintCanvas(screen);
    }

    public void update(long time, Bounds dirtyRegion) {
    }

    /**
     * Adds a rectangle given relative to the content origin of the last paint.
     */
    public void markDirty(Bounds b, int x, int y, int w, int h) {
        b.include(contentX + x, contentY + y, w, h);
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    /**
     * Applies the focused style, shows the item's commands on the screen and returns the style
     * to restore.
     */
    protected Style enterFocus(Style focused, int direction) {
        applyStyleOnce();
        Style original = style;
        if (focused != null) applyStyle(focused);
        keepsSelection = true;
        for (int i = 0; commands != null && screen != null && i < commands.size(); i++) {
            screen.addCommand((Command) commands.elementAt(i));
        }
        return original;
    }

    protected void exitFocus(Style original) {
        if (original != null && original != style) applyStyle(original);
        keepsSelection = false;
        for (int i = 0; commands != null && screen != null && i < commands.size(); i++) {
            screen.removeCommand((Command) commands.elementAt(i));
        }
    }

    /**
     * Key press. FIRE on an item with a command shows it pressed.
     */
    protected boolean handleKeyPress(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE && command != null) {
            press();
            return true;
        }
        return false;
    }

    /**
     * Key release. FIRE on an item with a command sends it to the item's handler, or to the
     * screen without one.
     */
    protected boolean handleKeyRelease(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE && command != null) {
            release();
            if (handler != null) {
                handler.handleCommand(command, this);
            } else if (screen != null) {
                screen.fireCommand(command);
            }
            return true;
        }
        return false;
    }

    /**
     * Pointer press, relative to the outer box.
     */
    protected boolean handlePointerPress(int x, int y) {
        if (containsPoint(x, y)) {
            press();
            return true;
        }
        return false;
    }

    /**
     * Pointer release; false lets the container treat the tap as FIRE.
     */
    protected boolean handlePointerRelease(int x, int y) {
        release();
        return false;
    }

    public boolean containsPoint(int x, int y) {
        return x >= 0 && x < itemWidth && y >= 0 && y < itemHeight;
    }

    public void press() {
        pressed = true;
        requestRepaint();
    }

    public void release() {
        pressed = false;
        requestRepaint();
    }

    public void setCommand(Command c) {
        command = c;
    }

    /**
     * An item command shows among the screen's commands while the item has the focus.
     */
    public void addCommand(Command c) {
        if (commands == null) commands = new Vector();
        commands.addElement(c);
        if (keepsSelection && screen != null) screen.addCommand(c);
    }

    public void setCommandListener(CommandHandler h) {
        handler = h;
    }
}
