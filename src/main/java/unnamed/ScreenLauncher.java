package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Opens a screen. On the first open the screen is built from the type code, and later opens reuse
 * the same instance.
 */
public class ScreenLauncher {

    /**
     * Must be set before any open() call.
     */
    public static Display display;
    protected int type;
    protected BaseScreen screen;
    protected ScreenParams settings;

    public ScreenLauncher(int aType, BaseScreen screen, ScreenParams param) {
        this.type = aType;
        this.screen = screen;
        this.settings = param;
    }

    public void open() {
        final ScreenLauncher laun;
        if ( screen == null ) {
            ScreenLauncher result = null;
            // The type codes handled here are 0, 1, 3, 7, 8 and 11.
            switch (type) {
                case 0:
                    result = TehranMetroController.createMainMenu();
                    break;
                case 1:
                    result = TehranMetroController.createTimetableLineList();
                    break;
                case 3:
                    result = TehranMetroController.createTimetableMenu();
                    break;
                case 7:
                    result = TehranMetroController.createLineListScreen("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e", type);
                    break;
                case 8:
                {
                    // Type 8 expects settings entry "0" to hold an int array. Its first two values
                    // go to the detail screen.
                    int[] stationInfo = (int[])settings.get("0");
                    result = TehranMetroController.createServicesScreen(stationInfo[0], stationInfo[1]);
                    break;
                }
                case 11:
                    result = TehranMetroController.createTicketMenu();
                    break;
            }
            laun = result;
            screen = laun.screen;
        }

        ScreenManager.setCurrent(display, screen);
    }

}
