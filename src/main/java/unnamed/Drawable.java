package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Background painter of a widget's box.
 */
public abstract class Drawable {

    public abstract void paint(int x, int y, int width, int height, Graphics g);
}
