package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The color is read from the source on the first paint and cached. Later changes in the source are
 * not seen. Made without a source, it paints black.
 */
public class SolidFill extends Drawable {

    private int color;
    private ColorSource colorSource;
    private boolean colorResolved;

    public SolidFill(ColorSource colorSource) {
	this.colorSource = colorSource;
	this.colorResolved = false;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
	if (!colorResolved) {
	    color = colorSource.getColor();
	    colorResolved = true;
	    colorSource = null;
	}

	g.setColor(color);
	g.fillRect(x, y, width, height);
    }

    public SolidFill() {
	colorResolved = true;
    }
}
