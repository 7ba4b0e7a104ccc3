/*
 * Lays out, paints and routes input for a vertical list of widgets, used as screen content, a tab
 * page or a nested group. Items sit at offsetY in a content space; scrollY shifts that space
 * inside a viewport capped by maxHeight, and paintContent draws only the items that cross it.
 * focusIndex names one item that wears its style's FOCUS variant and gets keys first, while UP and
 * DOWN move the focus or scroll by half a view. Changes clear the dirty flag, and a parent
 * CommandBar that finds an item with dirty cleared lays its items out again when it next paints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Container that stacks its items vertically, keeps one of them focused and scrolls them within
 * an optional maximum height. It is the content of a screen and the pop-up command menu.
 */
public class CommandBar extends Widget {

    public int focusIndex = -1;
    /**
     * Offset of the viewport into the items, kept between 0 and contentHeight minus height by
     * scrollBy.
     */
    public int scrollY;

    private final CommandList items = new CommandList();
    private final boolean focusFirst;
    private int maxHeight;
    private int contentHeight;
    private int lastWidth;
    /**
     * The style that enterFocus returned, handed back to exitFocus when the focus leaves that
     * item.
     */
    private Style savedStyle;

    /**
     * @param focusFirst the first focusable item takes the focus whenever none has it
     */
    public CommandBar(boolean focusFirst, Style s) {
        super(s);
        this.focusFirst = focusFirst;
    }

    public void addItem(Widget w) {
        insertItem(items.size(), w);
    }

    public void insertItem(int index, Widget w) {
        w.parent = this;
        // Nested bars pass the screen on to all their descendants, so items added to a bar before
        // it was attached still reach the screen.
        attach(w, screen);
        items.insertAt(index, w);
        // Inserting at or before the focused index shifts it so the same item keeps the focus:
        // with focus 2, an insert at 1 gives focus 3. The first focusable item inserted into an
        // unfocused focusFirst bar takes the focus.
        if (focusIndex >= index) focusIndex++;
        if (focusIndex < 0 && focusFirst && w.getMode() != 0) setSelectedIndex(index);
        dirty = false;
    }

    private static void attach(Widget w, BaseScreen screen) {
        w.screen = screen;
        if (w instanceof CommandBar) {
            CommandBar bar = (CommandBar) w;
            for (int i = 0; i < bar.items.size(); i++) {
                attach(bar.getItem(i), screen);
            }
        }
    }

    public void removeItem(int index) {
        // Removing the focused item clears the focus; removing one above it moves the index down
        // so it follows its item.
        if (index == focusIndex) setSelectedIndex(-1);
        else if (index < focusIndex) focusIndex--;
        ((Widget) items.removeAt(index)).parent = null;
        dirty = false;
    }

    public void removeAllItems() {
        setSelectedIndex(-1);
        items.clear();
        scrollY = 0;
    }

    public Widget getItem(int index) {
        return (Widget) items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getSelectedIndex() {
        return focusIndex;
    }

    public Widget getSelectedItem() {
        return focusIndex >= 0 && focusIndex < items.size() ? getItem(focusIndex) : null;
    }

    /**
     * Moves the focus; -1 leaves no item focused. The focused item wears the FOCUS variant of its
     * style.
     */
    public void setSelectedIndex(int index) {
        Widget old = getSelectedItem();
        if (old != null) old.exitFocus(savedStyle);
        focusIndex = index;
        Widget w = getSelectedItem();
        if (w != null) {
            // An item without a style gets null as its focus style.
            savedStyle = w.enterFocus(w.style == null ? null : (Style) w.style.getObject(Style.FOCUS), 0);
            scrollToFocus();
        }
        dirty = false;
        requestRepaint();
    }

    public void setMaxHeight(int h) {
        if (h != maxHeight) {
            maxHeight = h;
            dirty = false;
        }
    }

    public void expand() {
        scrollY = 0;
        dirty = false;
    }

    public void collapse() {
        dirty = false;
    }

    public String resolveImagePath(String path, Widget child) {
        return path;
    }

    protected void layout(int firstLineWidth, int lineWidth) {
        lastWidth = lineWidth;
        int y = 0;
        int max = 0;
        int n = items.size();
        for (int i = 0; i < n; i++) {
            Widget w = getItem(i);
            w.offsetX = 0;
            w.offsetY = y;
            y += w.measure(lineWidth, lineWidth);
            if (w.itemWidth > max) max = w.itemWidth;
        }
        // SHRINK makes the bar as wide as its widest item; items always span the bar.
        width = (flags & 1024) != 0 ? max : lineWidth;
        for (int i = 0; i < n; i++) {
            getItem(i).itemWidth = width;
        }
        contentHeight = y;
        // Example: three 40-pixel items with maxHeight 100 give contentHeight 120 and height 100,
        // so scrollY may run from 0 to 20.
        height = maxHeight > 0 && y > maxHeight ? maxHeight : y;
        // nextFocusable returns n when no item is focusable, and the focus then stays at -1.
        if (focusIndex < 0 && focusFirst) {
            int next = nextFocusable(-1, 1);
            if (next < n) setSelectedIndex(next);
        }
        scrollBy(0);
    }

    private int nextFocusable(int from, int step) {
        int i = from + step;
        // Items of mode 0 are skipped as unfocusable; the result is -1 or size() when the search
        // runs off an end.
        while (i >= 0 && i < items.size() && getItem(i).getMode() == 0) {
            i += step;
        }
        return i;
    }

    /**
     * Scrolls so that the focused item, or the focused item inside a focused container, shows.
     */
    private void scrollToFocus() {
        Widget w = getSelectedItem();
        if (w != null && maxHeight > 0) {
            int top = w.offsetY;
            int bottom = top + w.itemHeight;
            if (w instanceof CommandBar) {
                CommandBar bar = (CommandBar) w;
                Widget inner = bar.getSelectedItem();
                if (inner != null) {
                    // For a focused nested bar, the band of its box above its item area
                    // (itemHeight minus height minus margin), plus the inner item's offset, minus
                    // that bar's scroll gives the inner item's top in this bar's space.
                    top += w.itemHeight - w.height - w.margin + inner.offsetY - bar.scrollY;
                    bottom = top + inner.itemHeight;
                }
            }
            // The bottom is applied first and the top last, so an item taller than the view shows
            // from its top.
            if (bottom > scrollY + maxHeight) scrollY = bottom - maxHeight;
            if (top < scrollY) scrollY = top;
        }
        scrollBy(0);
    }

    private void scrollBy(int dy) {
        scrollY += dy;
        // When the items fit, contentHeight minus height is 0 or less, and scrollY ends at 0.
        if (scrollY > contentHeight - height) scrollY = contentHeight - height;
        if (scrollY < 0) scrollY = 0;
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            // One item with dirty cleared makes all items lay out again, at the width of the last
            // layout.
            if (!getItem(i).dirty) {
                layout(lastWidth, lastWidth);
                break;
            }
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, width, height);
        for (int i = 0; i < n; i++) {
            Widget w = getItem(i);
            int top = y + w.offsetY - scrollY;
            if (top < y + height && top + w.itemHeight > y) {
                w.paint(x + w.offsetX, top, x, x + width, g);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }

    public void update(long time, Bounds dirtyRegion) {
        for (int i = 0; i < items.size(); i++) {
            getItem(i).update(time, dirtyRegion);
        }
    }

    /**
     * The focused item gets the key first. UP and DOWN then move the focus, or scroll when the
     * next focusable item is out of sight and content is hidden in that direction.
     */
    protected boolean handleKeyPress(int keyCode, int gameAction) {
        if (focusIndex < 0 && focusFirst) {
            int first = nextFocusable(-1, 1);
            if (first < items.size()) setSelectedIndex(first);
        }
        Widget w = getSelectedItem();
        if (w != null && w.handleKeyPress(keyCode, gameAction)) {
            scrollToFocus();
            return true;
        }
        if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) return false;
        int step = gameAction == Canvas.UP ? -1 : 1;
        int next = nextFocusable(focusIndex, step);
        boolean found = next >= 0 && next < items.size();
        // Example: with view 100, scrollY 0, contentHeight 300 and the next item ending at 180,
        // beyond 0 + 100 + 50, the bar scrolls down 50 instead of moving the focus; a next item
        // ending at 140 takes the focus.
        int view = height > 0 ? height : contentHeight;
        if (step > 0 && scrollY + view < contentHeight
                && (!found || getItem(next).offsetY + getItem(next).itemHeight > scrollY + view + view / 2)) {
            scrollBy(view / 2);
            return true;
        }
        if (step < 0 && scrollY > 0 && (!found || getItem(next).offsetY < scrollY - view / 2)) {
            scrollBy(-view / 2);
            return true;
        }
        if (found) {
            setSelectedIndex(next);
            return true;
        }
        return false;
    }

    protected boolean handleKeyRelease(int keyCode, int gameAction) {
        Widget w = getSelectedItem();
        return w != null && w.handleKeyRelease(keyCode, gameAction);
    }

    private int indexAt(int y) {
        for (int i = 0; i < items.size(); i++) {
            Widget w = getItem(i);
            if (y >= w.offsetY && y < w.offsetY + w.itemHeight) return i;
        }
        return -1;
    }

    /**
     * A press focuses the item under it; x and y are relative to the outer box.
     */
    protected boolean handlePointerPress(int x, int y) {
        x -= margin;
        // Converts from the outer box to the items' space: the margin comes off x, and y loses the
        // band above the items and gains the scroll.
        y += scrollY - (itemHeight - height - margin);
        int i = indexAt(y);
        if (i < 0) return false;
        Widget w = getItem(i);
        if (w.getMode() != 0 && i != focusIndex) setSelectedIndex(i);
        w.handlePointerPress(x - w.offsetX, y - w.offsetY);
        return true;
    }

    /**
     * A release on the focused item acts as FIRE on it, unless the item handles it itself.
     */
    protected boolean handlePointerRelease(int x, int y) {
        x -= margin;
        y += scrollY - (itemHeight - height - margin);
        int i = indexAt(y);
        // Only a release on the item the press focused counts. That item gets it first; otherwise
        // a FIRE press and release with key code 0 are sent through this bar.
        if (i < 0 || i != focusIndex) return false;
        Widget w = getItem(i);
        if (w.handlePointerRelease(x - w.offsetX, y - w.offsetY)) return true;
        handleKeyPress(0, Canvas.FIRE);
        return handleKeyRelease(0, Canvas.FIRE);
    }
}
