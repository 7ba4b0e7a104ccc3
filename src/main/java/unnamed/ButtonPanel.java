package unnamed;

/**
 * A form: items stacked in the content, in the order they were added.
 */
public class ButtonPanel extends BaseScreen {

    public ButtonPanel(String title, Style s) {
        super(title, s, true);
    }

    public void addItem(Widget w) {
        content.addItem(w);
    }

    public Widget getItem(int i) {
        return content.getItem(i);
    }

    /**
     * Shows the item as the title bar, below the title if there is one.
     */
    public void setHeader(Widget w) {
        header = w;
        w.screen = this;
    }

    /**
     * Appends a text item.
     */
    public void setDescription(String text, Style s) {
        addItem(new TextLabel(null, text, s));
    }
}
