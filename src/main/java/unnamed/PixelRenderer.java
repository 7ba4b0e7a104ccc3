package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws an ARGB buffer with fillRect, for runtimes whose drawRGB fails.
 */
public class PixelRenderer {

    /**
     * Runs of equal colour in a row are filled at once. With alpha, pixels under half opacity are
     * skipped.
     */
    public static void drawRGB(int[] argb, int x, int y, int w, int h, boolean alpha, Graphics g) {
        for (int row = 0; row < h; row++) {
            int start = row * w;
            int col = 0;
            while (col < w) {
                int c = argb[start + col];
                int end = col + 1;
                while (end < w && argb[start + end] == c) end++;
                if (!alpha || (c >>> 24) >= 0x80) {
                    g.setColor(c & 0xFFFFFF);
                    g.fillRect(x + col, y + row, end - col, 1);
                }
                col = end;
            }
        }
    }
}
