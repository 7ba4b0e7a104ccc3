/*
 * A full-screen start-up canvas that fills its background colour, then draws an optional image
 * centred and an optional message below it. The first paint starts a thread that asks the MIDlet
 * for the first real screen, sized to this canvas, and switches the display to that screen.
 * setContent replaces the image and message and waits for the repaint, so new content appears at
 * once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import midlet.TehranMetro;

public class SplashCanvas extends Canvas implements Runnable {

    private final Display display;
    private final TehranMetro midlet;
    private final int background;
    /**
     * Ensures that only the first paint starts the loading thread.
     */
    private boolean started;

    private Image image;
    private String message;
    private Displayable nextScreen;

    public SplashCanvas(Display display, int bg, TehranMetro mid) {
        setFullScreenMode(true);
        this.display = display;
        this.midlet = mid;
        this.background = bg;
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        if ( ! started ) {
            started = true;
            new Thread(this).start();
        }

        g.setColor(background);
        g.fillRect(0,0,w,h);

        int top = h / 2;
        if ( image != null ) {
            g.drawImage(image,
                    w / 2,
                    top,
                    Graphics.HCENTER | Graphics.VCENTER);
            // The message starts just below the image: on a 320-pixel-high canvas with a 60-pixel
            // image, top is 160 + 30 = 190.
            top += image.getHeight() / 2;
        }
        if ( message != null ) {
            Font f = Font.getDefaultFont();
            int textWidth = f.stringWidth(message);
            g.setColor(0);
            // An anchor of 0 means TOP|LEFT in MIDP, so x is the left edge of the horizontally
            // centred text.
            g.drawString(message, (w - textWidth) /2, top, 0);
        }
    }

    public void run() {
        try {
            // When no screen comes back, the splash stays up and repaints to show content set
            // meanwhile. An exception is printed and leaves the splash showing.
            nextScreen = midlet.createFirstScreen(getWidth(), getHeight());
            if ( nextScreen != null ) {
                ScreenManager.setCurrent(display, nextScreen);
                return;
            }
            ScreenManager.repaintCanvas(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContent(Image img, String msg) {
        this.message = msg;
        this.image = img;
        ScreenManager.repaintCanvas(this);
        // serviceRepaints blocks until the pending paint has finished, so the new content is drawn
        // before this method returns.
        serviceRepaints();
    }

}
