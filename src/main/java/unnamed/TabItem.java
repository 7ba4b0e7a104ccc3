/*
 * Passes label, text, image and style to TitledImageItem, then sets flags to the given layout.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A tab of a TabStrip.
 */
public class TabItem extends TitledImageItem {

    public TabItem(String label, Image img, int layout, String text, Style s) {
        super(label, text, img, s);
        flags = layout;
    }
}
