/*
 * Fills a rectangle with one ARGB color through Graphics.drawRGB. Normally it uses a single row of
 * pixels with a zero stride, so that row repeats down the whole area. If the native call throws,
 * it switches for good to a full width×height buffer drawn by PixelRenderer. The buffers are
 * rebuilt only when the requested size changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PixelBlock extends Drawable {

    private int color;
    private transient int[] pixels;
    private transient int bufferWidth;
    private int bufferHeight;
    private boolean fallback;

    public PixelBlock(int c) {
	color = c;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
	int i;

	// In fallback mode the whole area needs its own pixels, so any size change reallocates
	// width*height entries.
	if (fallback && (width != bufferWidth || height != bufferHeight)) {
	    bufferWidth = width;
	    bufferHeight = height;

	    int[] buffer = new int[width * height];
	    for (i = buffer.length - 1; i >= 0; --i) {
		buffer[i] = color;
	    }
	    pixels = buffer;
	}

	if (width != bufferWidth) {
	    bufferWidth = width;

	    int[] buffer = new int[width];
	    for (i = buffer.length - 1; i >= 0; --i) {
		buffer[i] = color;
	    }
	    pixels = buffer;
	}

	if (fallback) {
	    PixelRenderer.drawRGB(pixels, x, y, width, height, true, g);
	    return;
	}

	// Negative origins are cut off. Because the offset is 0 and the stride is 0, only the size
	// shrinks. Example: x=-3 with width 10 becomes x=0 with width 7.
	if (x < 0) {
	    width = width + x;
	    x = 0;
	}
	if (width <= 0) return;

	if (y < 0) {
	    height = height + y;
	    y = 0;
	}
	if (height <= 0) return;

	try {
	    // Try native implementation
	    g.drawRGB(pixels, 0 /* offset */, 0 /* stride */, x, y, width, height, true);
	} catch (Exception e) {
	    e.printStackTrace();

	    // Enable fallback
	    fallback = true;
	    // The sizes are recorded so the fallback check at the top reuses this buffer until the
	    // size changes.
	    bufferWidth = width;
	    bufferHeight = height;

	    // Allocate full buffer
	    int[] buffer = new int[width * height];
	    for (i = buffer.length - 1; i >= 0; --i) {
		buffer[i] = color;
	    }
	    pixels = buffer;

	    PixelRenderer.drawRGB(buffer, x, y, width, height, true, g);
	}
    }

    /**
     * The next paint reallocates because bufferWidth no longer matches any positive width.
     */
    public void clear() {
	// Null the pixels buffer
	pixels = null;
	bufferWidth = 0;
    }

    public PixelBlock() {}
}
