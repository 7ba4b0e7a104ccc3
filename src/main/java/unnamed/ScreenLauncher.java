/*
 * Opens a screen on demand: a launcher holds a screen type code and, optionally, a screen that is
 * already built. The first open() builds the screen through the controller factory for that type
 * and keeps it, so later calls reuse it; each call hands the screen, with the shared static
 * display, to ScreenManager. display must be assigned before any open().
 */
package unnamed;

import javax.microedition.lcdui.Display;

public class ScreenLauncher {

    /**
     * Shared by every launcher and passed to ScreenManager.setCurrent on each open().
     */
    public static Display display;
    protected int type;
    protected BaseScreen screen;
    /**
     * Parameters for factories that need them; here only the services case reads them.
     */
    protected ScreenParams settings;

    public ScreenLauncher(int aType, BaseScreen screen, ScreenParams param) {
        this.type = aType;
        this.screen = screen;
        this.settings = param;
    }

    public void open() {
        if ( screen == null ) {
            ScreenLauncher result = null;
            switch (type) {
                case TehranMetroController.SCREEN_MAIN:
                    result = TehranMetroController.createMainMenu();
                    break;
                case TehranMetroController.SCREEN_TIMETABLE_LINES:
                    result = TehranMetroController.createTimetableLineList();
                    break;
                case TehranMetroController.SCREEN_TIMETABLE_MENU:
                    result = TehranMetroController.createTimetableMenu();
                    break;
                case TehranMetroController.PICKER_SERVICES:
                    result = TehranMetroController.createLineListScreen("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e", type);
                    break;
                case TehranMetroController.SCREEN_SERVICES:
                {
                    // SCREEN_SERVICES expects an int array as settings "0"; its first two values
                    // go to the detail screen.
                    int[] stationInfo = (int[])settings.get("0");
                    result = TehranMetroController.createServicesScreen(stationInfo[0], stationInfo[1]);
                    break;
                }
                case TehranMetroController.SCREEN_TICKET_MENU:
                    result = TehranMetroController.createTicketMenu();
                    break;
            }
            screen = result.screen;
        }

        ScreenManager.setCurrent(display, screen);
    }

}
