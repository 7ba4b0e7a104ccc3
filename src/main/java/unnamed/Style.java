package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Font, colour and a table of values by integer key.
 */
public class Style {

    /** Item.LAYOUT_* bits (Integer). */
    public static final int LAYOUT = 1;
    /** Line gap and default image padding (Integer). */
    public static final int PADDING = 2;
    /** Horizontal gap between image and text (Integer). */
    public static final int GAP = 3;
    /** Outer margin on every side (Integer). */
    public static final int MARGIN = 4;
    /** Background of the box (Drawable). */
    public static final int BACKGROUND = 5;
    /** The style a container applies while the item has the focus (Style). */
    public static final int FOCUS = 8;

    public Font font;
    private final int color;
    private final Hashtable values = new Hashtable();

    public Style(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public Style set(int key, Object value) {
        values.put(new Integer(key), value);
        return this;
    }

    public int getColor() {
        return color;
    }

    public String getString(int key) {
        return (String) getObject(key);
    }

    public Integer getInteger(int key) {
        return (Integer) getObject(key);
    }

    public Boolean getBoolean(int key) {
        return (Boolean) getObject(key);
    }

    public Object getObject(int key) {
        return values.get(new Integer(key));
    }
}
