/*
 * Paints a white disc with a filled 45-degree wedge that steps round once every 800 ms while busy
 * is set. setBusy repaints the current screen, and BaseScreen's tick keeps repainting for as long
 * as it stays set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A 32x32 spinner painted over the current screen while a command runs.
 */
public final class BusyIndicator {

    static boolean busy;
    private static Style style;
    private static int x;
    private static int y;

    public static void setStyle(Style s) {
        style = s;
    }

    public static void setBusy(boolean b) {
        busy = b;
        if (ScreenManager.instance != null) ScreenManager.instance.repaint();
    }

    public static void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    static void paint(Graphics g) {
        if (!busy) return;
        // Example: 12345 ms gives 123 % 8 = 3, so a 135-degree step.
        int angle = (int) (System.currentTimeMillis() / 100 % 8) * 45;
        g.setColor(0xFFFFFF);
        g.fillArc(x, y, 32, 32, 0, 360);
        g.setColor(style != null ? style.getColor() : 0);
        g.drawArc(x, y, 31, 31, 0, 360);
        g.fillArc(x, y, 32, 32, -angle, 45);
    }
}
