/*
 * Builds a choice group on CommandBar from ToggleItems and acts on FIRE at key release: EXCLUSIVE
 * checks the focused item and unchecks the others, MULTIPLE flips it, and IMPLICIT fires the
 * select command on the screen. The constructor checks item 0 of a non-empty EXCLUSIVE group.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A choice group of ToggleItems: EXCLUSIVE keeps one item checked, MULTIPLE toggles each item,
 * IMPLICIT sends the select command for the focused item.
 */
public class ItemGroup extends CommandBar {

    public boolean checkable;
    private final int type;
    private Command selectCommand;

    public ItemGroup(String label, int type, ToggleItem[] items, Style s) {
        this(label, type, items, s, true);
    }

    public ItemGroup(String label, int type, ToggleItem[] items, Style s, boolean focusFirst) {
        super(focusFirst, s);
        this.label = label;
        this.type = type;
        mode = type;
        for (int i = 0; i < items.length; i++) {
            addItem(items[i]);
        }
        if (type == Choice.EXCLUSIVE && items.length > 0) setChecked(0, true);
    }

    public static ToggleItem[] createToggles(String[] texts, Image[] imgs, int type, Style s) {
        ToggleItem[] items = new ToggleItem[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // imgs, when given, must be at least as long as texts.
            items[i] = new ToggleItem(texts[i], imgs == null ? null : imgs[i], type, s);
        }
        return items;
    }

    /**
     * The checked item of an EXCLUSIVE group, otherwise the focused item.
     */
    public int getSelectedIndex() {
        if (type == Choice.EXCLUSIVE) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isChecked(i)) return i;
            }
            // An EXCLUSIVE group whose checked item was cleared reports -1.
            return -1;
        }
        return super.getSelectedIndex();
    }

    public boolean isChecked(int index) {
        return ((ToggleItem) getItem(index)).selected;
    }

    public void setChecked(int index, boolean checked) {
        // Clearing the others first keeps at most one item checked; unchecking leaves none
        // checked.
        if (type == Choice.EXCLUSIVE && checked) {
            for (int i = 0; i < getItemCount(); i++) {
                ((ToggleItem) getItem(i)).setSelected(false);
            }
        }
        ((ToggleItem) getItem(index)).setSelected(checked);
        requestRepaint();
    }

    public void setSelectCommand(Command c) {
        selectCommand = c;
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        // The FIRE press is swallowed, so the focused toggle does not see it; the action happens
        // on release.
        if (gameAction == Canvas.FIRE && focusIndex >= 0) return true;
        return super.handleKeyPress(keyCode, gameAction);
    }

    protected boolean handleKeyRelease(int keyCode, int gameAction) {
        if (gameAction != Canvas.FIRE || focusIndex < 0) return super.handleKeyRelease(keyCode, gameAction);
        if (type == Choice.IMPLICIT) {
            // The select command is sent only when both it and the screen are set, with the screen
            // as its displayable.
            if (selectCommand != null && screen != null) screen.fireCommand(selectCommand);
        } else {
            setChecked(focusIndex, type == Choice.EXCLUSIVE || !isChecked(focusIndex));
        }
        return true;
    }
}
