package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * The styles of the program, the display and a cache of images. Styles that show Persian text use
 * the bitmap font, which paints right to left.
 */
public final class Resources {

    public static Display display;
    /** The hosted screen shown last. */
    public static BaseScreen pendingScreen;
    public static final Command okCommand = new Command("\ufe97\ufe8e\ufef3\ufef4\ufeaa", Command.OK, 1);

    private static final String FONT = "/persian.fnt";
    private static final int LEFT = 0;
    private static final int RIGHT = 2;
    private static final int CENTER = 3;
    private static final int HIGHLIGHT = 0xA8C8F0;

    private static final Hashtable images = new Hashtable();

    /** Plain text, the content of screens, and the selected tab. */
    public static final Style DEFAULT_STYLE = style(LEFT, 0, 0xFFFFFF, null).set(47, new Integer(0));
    public static final Style screenStyle = DEFAULT_STYLE;
    public static final Style TITLE_STYLE = DEFAULT_STYLE;
    /** A tab that is not selected. */
    public static final Style ITEM_STYLE = style(LEFT, 0, 0xD8D8D8, null);
    public static final Style CLOCK_STYLE = style(LEFT, 2, -1, null);
    public static final Style HEADER_STYLE = style(RIGHT, 3, 0xC8DCF0, null);

    /** Right-aligned text. */
    public static final Style TEXT_STYLE = style(RIGHT, 3, -1, null);
    public static final Style STATION_STYLE = TEXT_STYLE;
    public static final Style HINT_STYLE = TEXT_STYLE;
    public static final Style INFO_STYLE = TEXT_STYLE;
    public static final Style ABOUT_STYLE = TEXT_STYLE;
    public static final Style CREDITS_STYLE = TEXT_STYLE;
    public static final Style LIST_STYLE = TEXT_STYLE;
    public static final Style GROUP_STYLE = TEXT_STYLE;
    public static final Style IMAGE_STYLE = style(RIGHT, 3, -1, null).set(7, new Integer(1));

    /** Rows that take the focus. */
    public static final Style MENU_STYLE = focusable(RIGHT, 3);
    public static final Style OPTION_STYLE = MENU_STYLE;
    public static final Style ACTION_STYLE = MENU_STYLE;
    public static final Style CHECK_STYLE = MENU_STYLE;
    public static final Style TOGGLE_STYLE = MENU_STYLE;
    public static final Style LABEL_STYLE = MENU_STYLE;
    public static final Style FIELD_STYLE = MENU_STYLE;
    public static final Style ROUTE_STYLE = focusable(RIGHT, 3).set(7, new Integer(1));

    /** Typed text is Latin, so it uses the platform font. */
    public static final Style NOTE_STYLE = new Style(null, 0).set(Style.MARGIN, new Integer(3))
            .set(Style.BACKGROUND, new RoundRect(0xF0F0F0, 6, 6))
            .set(Style.FOCUS, new Style(null, 0).set(Style.MARGIN, new Integer(3))
                    .set(Style.BACKGROUND, new RoundRect(HIGHLIGHT, 6, 6)));

    /** The soft-key row, the command menu and its entries. */
    public static final Style menuStyle = style(RIGHT, 2, 0xE4E4E4, style(RIGHT, 2, HIGHLIGHT, null));
    public static final Style leftKeyStyle = style(CENTER, 2, -1, null);
    public static final Style rightKeyStyle = leftKeyStyle;

    private static Style style(int layout, int margin, int background, Style focus) {
        Style s = new Style(null, 0).set(38, FONT).set(Style.LAYOUT, new Integer(layout))
                .set(Style.MARGIN, new Integer(margin)).set(Style.PADDING, new Integer(2))
                .set(Style.GAP, new Integer(4));
        if (background >= 0) s.set(Style.BACKGROUND, new RoundRect(background, 6, 6));
        if (focus != null) s.set(Style.FOCUS, focus);
        return s;
    }

    private static Style focusable(int layout, int margin) {
        return style(layout, margin, -1, style(layout, margin, HIGHLIGHT, null));
    }

    /**
     * Loads a resource image; with cache the image is kept by path.
     */
    public static Image loadImage(String path, Object owner, boolean cache) throws IOException {
        Image img = cache ? (Image) images.get(path) : null;
        if (img == null) {
            img = Image.createImage(path);
            if (cache) images.put(path, img);
        }
        return img;
    }
}
