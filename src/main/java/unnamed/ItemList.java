/*
 * Keeps a Vector of CommandBars parallel to the TabStrip's items and makes the selected one the
 * BaseScreen content, so layout, painting and input follow the current tab. The tab strip is the
 * header and is put back after resetState. Adding or deleting a tab changes both the strip and the
 * Vector.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A tabbed screen: a TabStrip below the title and one item container per tab, of which the
 * selected one is the content. LEFT and RIGHT switch tabs.
 */
public class ItemList extends BaseScreen {

    private final TabStrip tabStrip;
    private final Vector tabs = new Vector();
    private final Style style;
    private int selected;

    public ItemList(String title, String[] tabNames, Image[] tabImages, Style s) {
        super(title, s, false);
        style = s;
        tabStrip = new TabStrip(tabNames, tabImages, s);
        tabStrip.screen = this;
        header = tabStrip;
        // The tab count comes from the names, or from the images when names are null; tab 0
        // becomes the content, so at least one tab is needed.
        int n = tabNames != null ? tabNames.length : tabImages.length;
        for (int i = 0; i < n; i++) {
            tabs.addElement(newTab());
        }
        content = getTab(0);
    }

    private CommandBar newTab() {
        CommandBar tab = new CommandBar(true, style);
        tab.screen = this;
        return tab;
    }

    private CommandBar getTab(int i) {
        return (CommandBar) tabs.elementAt(i);
    }

    public int getCount() {
        return tabs.size();
    }

    public void setSelectedIndex(int i) {
        tabStrip.setSelectedIndex(i);
        selected = i;
        content = getTab(i);
        ScreenManager.repaintCanvas(this);
    }

    public void delete(int i) {
        tabStrip.removeItem(i);
        tabs.removeElementAt(i);
        // If selected now points past the end, it moves to the new last tab.
        if (selected >= tabs.size()) selected = tabs.size() - 1;
        content = getTab(selected);
    }

    public void resetItem(int i) {
        getTab(i).removeAllItems();
    }

    public void append(String name, Image img, Style s) {
        tabStrip.addStyledItem(name, img, s);
        tabs.addElement(newTab());
    }

    public void setItemLabel(int i, String s) {
        tabStrip.setItemText(i, s);
    }

    public void setItem(int i, Widget w) {
        getTab(i).addItem(w);
    }

    public Widget getItem(int tab, int i) {
        return getTab(tab).getItem(i);
    }

    public Widget getSelectedGroup() {
        return content.getSelectedItem();
    }

    public int getSelectedRow() {
        return selected;
    }

    /**
     * The tab strip stays as the header.
     */
    public void resetState() {
        super.resetState();
        // super.resetState clears the header, so the tab strip is set again.
        header = tabStrip;
    }

    public void setHeading(String s) {
        setTitle(s);
        // The tab strip is given the heading as well as the screen title.
        tabStrip.title = s;
    }

    /**
     * LEFT and RIGHT move to the neighbouring tab when the strip allows it.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        if ((gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) && tabStrip.handleKeyPress(keyCode, gameAction)) {
            int n = getCount();
            // Wraps around: with 3 tabs, LEFT from tab 0 gives (0 - 1 + 3) % 3 = 2. The switch
            // happens only when the strip accepts the key.
            setSelectedIndex((selected + (gameAction == Canvas.RIGHT ? 1 : -1) + n) % n);
            return true;
        }
        return false;
    }
}
