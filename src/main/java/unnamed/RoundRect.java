package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a rectangle with only its top corners rounded. The lower half is covered with a plain
 * rectangle of the same color.
 */
public class RoundRect extends Drawable {

    private int color;
    private int arcWidth;
    private int arcHeight;

    public RoundRect(int color, int arcWidth, int arcHeight) {
	this.color = color;
	this.arcWidth = arcWidth;
	this.arcHeight = arcHeight;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
	int h2;
	g.setColor(color);
	g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	y = y + (height / 2);
	// Odd heights round the lower half up, so the plain fill reaches the bottom edge. Example:
	// height 7 starts at y+3 and fills 4 rows.
	if ((height & 0x1) == 1)
	    h2 = (height / 2) + 1;
	else
	    h2 = height / 2;

	g.fillRect(x, y, width, h2);
    }

    public RoundRect() {}
}
