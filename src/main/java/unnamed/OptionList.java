/*
 * Wraps a single ItemGroup in a BaseScreen. addOption appends ToggleItems to the group, and the
 * selection queries and removeAll go straight to it, so the group is the only state this screen
 * keeps.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A list of options in one ItemGroup. Activating an option sends confirmCommand.
 */
public class OptionList extends BaseScreen {

    public static final Command confirmCommand = new Command("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f", Command.OK, 1);

    private final ItemGroup group;

    public OptionList(String title, int type, Style s) {
        super(title, s, true);
        // The group starts with no options and no label, and the type argument is passed on
        // unchanged.
        group = new ItemGroup(null, type, new ToggleItem[0], null);
        group.setSelectCommand(confirmCommand);
        content.addItem(group);
    }

    public void addOption(String text, Image img, Style s) {
        group.addItem(new ToggleItem(text, img, 3, s));
    }

    public int getSelectedIndex() {
        return group.getSelectedIndex();
    }

    public Widget getSelectedItem() {
        return group.getSelectedItem();
    }

    public void removeAll() {
        group.removeAllItems();
    }
}
