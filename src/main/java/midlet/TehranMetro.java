package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Resources;
import unnamed.ScreenLauncher;
import unnamed.SplashCanvas;
import unnamed.TehranMetroController;
import unnamed.TimetableData;

/**
 * The MIDlet. startApp shows the splash, whose first paint calls createFirstScreen from a
 * background thread.
 */
public class TehranMetro extends MIDlet {

    /**
     * The running MIDlet, for code that reads the application properties.
     */
    public static TehranMetro instance;

    private TimetableData data;
    private SplashCanvas splash;

    protected void startApp() {
        // A resume after pauseApp keeps the screens as they are.
        if (splash != null) return;
        instance = this;

        Display display = Display.getDisplay(this);
        ScreenLauncher.display = display;
        Resources.display = display;

        data = new TimetableData();
        splash = new SplashCanvas(display, 0xFFFFFF, this);
        splash.setContent(data.loadSplash(), "\ufedf\ufec4\ufed4\ufe8e \ufebb\ufe92\ufeae \ufedb\ufee8\ufef4\ufeaa...");
        display.setCurrent(splash);
    }

    /**
     * Loads the data and builds the main menu; w and h are the splash size.
     */
    public Displayable createFirstScreen(int w, int h) {
        data.load();
        return TehranMetroController.startApplication(this, data, w, h);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
