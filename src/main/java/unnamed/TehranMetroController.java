/*
 * Runs the navigation of a MIDP screen stack on one worker thread. startApplication sets up the
 * shared static state, makes the main menu current and starts the thread. commandAction and
 * handleCommand pass one command at a time to run through a shared lock, and drop any command that
 * arrives while another is pending. run switches on the current ScreenLauncher's type code and
 * either pushes a launcher built by one of the create factories, pops back to the launcher below,
 * or shows an alert. Station pickers write their choice into the parent form's ScreenParams and
 * label before popping, and later form actions read those values back. All of this lives in static
 * fields, so startApplication must run before any factory or command.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;

import midlet.TehranMetro;

/**
 * startApplication creates the object kept in instance and starts it as the worker thread. The
 * factories register that same object as the command listener, so commands from every screen built
 * here end up in its single run loop and are handled one after another.
 */
public class TehranMetroController extends Thread implements CommandHandler, CommandListener {
    /**
     * The shared commands are matched in run by reference, not by label or type. A screen must add
     * this exact object for a back branch to fire. A new Command with the same label goes to the
     * else branch instead, which is how the forms' own action commands reach their compute paths.
     */
    public static final Command backCommand = new Command("\ufe91\ufe8e\ufeaf\ufb94\ufeb8\ufe96", Command.BACK, 1);
    /**
     * Set on the station labels of the route and ticket forms. In run it marks a label press, and
     * pendingTarget tells the source label from the destination label.
     */
    public static final Command selectCommand = new Command("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9", Command.ITEM, 3);
    /**
     * Only the update screen adds this command. The SCREEN_INFO branch removes it once pressed, so
     * the progress step cannot be started twice from that screen.
     */
    public static final Command infoCommand = new Command("\ufe91\ufeae\ufeed\ufeaf\ufead\ufeb3\ufe8e\ufee7\ufef2", Command.ITEM, 1);
    /**
     * Distinct screen type codes, switch keys of run() and ScreenLauncher.open(). Each factory tags
     * its ScreenLauncher with one of them.
     */
    static final byte SCREEN_MAIN = 0;
    static final byte SCREEN_TIMETABLE_LINES = 1;
    static final byte SCREEN_TIMETABLE_MENU = 3;
    private static final byte SCREEN_TIMETABLE = 4;
    private static final byte SCREEN_SAVE_FAVORITES = 5;
    private static final byte SCREEN_MAP = 6;
    /**
     * Picker codes are not tied to a screen class. createLineListScreen tags a plain line list
     * with whichever code it is given, and run then routes that list's commands by the code.
     */
    static final byte PICKER_SERVICES = 7;
    static final byte SCREEN_SERVICES = 8;
    private static final byte SCREEN_SERVICE_INFO = 9;
    private static final byte SCREEN_ROUTE_FORM = 10;
    static final byte SCREEN_TICKET_MENU = 11;
    private static final byte SCREEN_TICKET_FORM = 12;
    /**
     * The four station pickers differ only in the ScreenParams key ("1" to "4") and the form label
     * (item 0 or 1) they update before popping back to their form.
     */
    private static final byte PICKER_TICKET_FROM = 13;
    private static final byte PICKER_ROUTE_FROM = 14;
    private static final byte PICKER_TICKET_TO = 15;
    private static final byte PICKER_ROUTE_TO = 16;
    private static final byte SCREEN_ROUTE_RESULT = 17;
    private static final byte SCREEN_ROUTE_DETAIL = 18;
    private static final byte SCREEN_TICKET_RESULT = 19;
    private static final byte SCREEN_TICKET_TYPES = 20;
    private static final byte SCREEN_NOTE = 21;
    private static final byte SCREEN_INFO = 22;
    /**
     * A single clock widget, built lazily by createMainMenu and attached in turn to the main menu
     * and the timetable menu through setWidget.
     */
    private static ClockWidget clock;
    private static TehranMetro midlet;
    /**
     * The launcher whose type run switches on. screenStack holds the launchers beneath it, and the
     * pickers read the top of that stack as their parent form.
     */
    private static ScreenLauncher currentScreen;
    private static Stack screenStack;
    /**
     * Monitor that guards pendingCommand and pendingTarget and carries the wait/notify hand-off
     * between the listener callbacks and run.
     */
    private static Object lock;
    public static TehranMetroController instance = null;
    /**
     * Source of names, timetables, services, ticket data and stored favourites. Set by
     * startApplication before any factory reads it.
     */
    public static TimetableData stationData;
    private static boolean running = true;
    /**
     * Single-slot hand-off. It is non-null from the moment a listener stores a command until run's
     * finally block clears it, and any command arriving in between is dropped rather than queued.
     */
    private static Command pendingCommand;
    /**
     * Written only by handleCommand. commandAction leaves it as it is, and run reads it only when
     * selectCommand is pending on the route or ticket form.
     */
    private static Widget pendingTarget;
    /**
     * Set by the SCREEN_NOTE and SCREEN_INFO branches. It is cleared on back from SCREEN_INFO and
     * in handleError, and showProgress reads it.
     */
    private ProgressIndicator progressIndicator;
    
    /**
     * The order of steps matters. stationData and instance must exist before createMainMenu, which
     * registers instance as listener, and lock must exist before start because run synchronizes on
     * it straight away. The main menu's displayable is returned for the caller to show;
     * ScreenLauncher.open is not called for it.
     */
    public static Displayable startApplication(TehranMetro midlet, TimetableData dataProvider, int screenWidth, int screenHeight) {
        stationData = dataProvider;
        instance = new TehranMetroController();
        // Launchers open their screens through this display, so it is set before any launcher
        // exists.
        ScreenLauncher.display = Display.getDisplay(midlet);
        TehranMetroController.midlet = midlet;
        lock = new Object();
        BusyIndicator.setStyle(RmsStore.defaultStyle());
        BusyIndicator.setBusy(false);
        // The shifts bind after the subtraction. A 176 by 208 screen gives (176-32)>>1 = 72 and
        // (208-32)>>1 = 88, which centres a 32 by 32 area.
        BusyIndicator.setPosition(screenWidth-32>>1, screenHeight-32>>1);
        screenStack = new Stack();
        ScreenLauncher mainScreen = createMainMenu();
        currentScreen = mainScreen;
        // The main launcher is both current and on the stack. After later screens pop back to it,
        // one entry still remains beneath it.
        screenStack.push(mainScreen);
        // Maximum priority lets command handling run ahead of the application's other threads.
        instance.setPriority(Thread.MAX_PRIORITY);
        instance.start();
        return mainScreen.screen;
    }
    
    /**
     * A null launcher is ignored, so factories can return null after showing an error alert and
     * the current screen stays in place. With keepCurrent false the current displayable is dropped
     * before the launcher is stacked. Forms therefore push their pickers with true, because the
     * picker branches read the form's screen and settings from the top of the stack.
     */
    public static void pushScreen(ScreenLauncher launcher, boolean keepCurrent) {
        if(launcher == null) { return; }
        if(currentScreen != null) {
            if(!keepCurrent) { currentScreen.screen = null; }
            screenStack.push(currentScreen);
        }
        currentScreen = launcher;
        // The new launcher is made current before open, so run and the callbacks already see it
        // while its screen is being shown.
        launcher.open();
    }
    
    /**
     * Reopens the launcher below the current one. An empty stack makes Stack.pop throw
     * EmptyStackException, which run's catch prints when the call comes from run.
     */
    public static void popScreen() {
        currentScreen = (ScreenLauncher)screenStack.pop();
        currentScreen.open();
    }
    
    /**
     * lcdui delivers screen commands here. The command is only recorded and the worker is woken,
     * so the calling thread is not held up while screens are built.
     */
    public void commandAction(Command cmd, Displayable screen) {
        synchronized(lock) {
            if(pendingCommand != null) { return; }
            pendingCommand = cmd;
            lock.notify();
        }
    }
    
    /**
     * Entry point for widget-level commands such as the station labels' selectCommand. The target
     * is stored so run can compare it with the form's items.
     */
    public void handleCommand(Command cmd, Widget target) {
        synchronized(lock) {
            if(pendingCommand != null) { return; }
            pendingCommand = cmd;
            pendingTarget = target;
            lock.notify();
        }
    }
    
    /**
     * Handles one command per pass. The wait is skipped when a command is already pending, for
     * example one posted right after the previous pass cleared the slot. Each branch reads the
     * widgets of currentScreen and then pushes, pops or alerts.
     */
    public void run() {
        while(running) {
            try {
                synchronized(lock) {
                    if(pendingCommand == null) { lock.wait(); }
                }
                // The busy indicator stays on for the whole dispatch. The finally block turns it
                // off even when a branch throws.
                BusyIndicator.setBusy(true);
                // Dispatch follows the current launcher's type, not the Displayable passed to
                // commandAction. A launcher can therefore have its screen replaced without
                // changing how its commands are handled.
                switch(currentScreen.type) {
                    case SCREEN_MAIN:
                        // EXIT is recognised by type because the exit command is created inline in
                        // createMainMenu. Any other command opens the entry at the selected index,
                        // and the indices follow the addOption order there.
                        if(pendingCommand.getCommandType() == Command.EXIT) {
                            midlet.notifyDestroyed();
                        } else {
                            OptionList mainMenu = (OptionList)currentScreen.screen;
                            switch(mainMenu.getSelectedIndex()) {
                                case 0:
                                    pushScreen(createTimetableMenu(), true);
                                    break;
                                case 1:
                                    pushScreen(createMapScreen(), true);
                                    break;
                                case 2:
                                    pushScreen(createLineListScreen("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e", PICKER_SERVICES), true);
                                    break;
                                case 3:
                                    pushScreen(createRouteForm(0, 0, 0, 0), true);
                                    break;
                                case 4:
                                    pushScreen(createTicketMenu(), true);
                                    break;
                                case 5:
                                    pushScreen(createNoteScreen(), true);
                                    break;
                                case 6:
                                    // The main menu's displayable is released, and the caches and
                                    // pooled screens are reset only after the update screen is
                                    // open. Returning to the main menu later calls
                                    // ScreenLauncher.open on a launcher whose screen is null.
                                    pushScreen(createUpdateScreen(), false);
                                    stationData.clearCache();
                                    ScreenFactory.reset();
                                    System.gc();
                                    break;
                                case 7:
                                    pushScreen(createAboutScreen(), true);
                                    break;
                            }
                        }
                        break;
                    
                    case SCREEN_TIMETABLE_LINES:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            ItemList lineList = (ItemList)currentScreen.screen;
                            ItemGroup stations = (ItemGroup)lineList.getSelectedGroup();
                            // encodeCell turns the row and toggle index into the same two-byte
                            // form that the favourites store uses, and the two bytes become the
                            // line and station arguments of createTimetableScreen.
                            byte[] coord = RmsStore.encodeCell(lineList.getSelectedRow(), stations.getSelectedIndex());
                            pushScreen(createTimetableScreen(coord[0], coord[1]), false);
                        }
                        break;
                    
                    case SCREEN_TIMETABLE_MENU:
                        // Back gives the shared clock to the launcher below, the main menu,
                        // because createTimetableMenu attached the same widget to its own list.
                        if(pendingCommand == backCommand) {
                            ((ScreenLauncher)screenStack.lastElement()).screen.setWidget(clock);
                            popScreen();
                        } else {
                            OptionList selectMenu = (OptionList)currentScreen.screen;
                            switch(selectMenu.getSelectedIndex()) {
                                case 0:
                                    // Both choices release the timetable menu's displayable
                                    // (keepCurrent false), so returning to it goes through
                                    // ScreenLauncher.open with a null screen.
                                    pushScreen(createTimetableLineList(), false);
                                    break;
                                case 1:
                                    pushScreen(createFavoritesScreen(), false);
                                    break;
                            }
                        }
                        break;
                    
                    case SCREEN_TIMETABLE:
                        // The timetable screen adds only backCommand, so any command returns.
                        popScreen();
                        break;
                    
                    case SCREEN_SAVE_FAVORITES:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // Any non-back command, here the OK command added by
                            // createFavoritesScreen, collects every checked toggle as a two-byte
                            // cell. For example, checks at row 0 index 3 and row 2 index 1 write
                            // encodeCell(0,3) and then encodeCell(2,1), four bytes in all, in
                            // row-major order.
                            ItemList lineList = (ItemList)currentScreen.screen;
                            int rows = lineList.getCount();
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                            int selected = 0;
                            for(int x=0; x<rows; x++) {
                                ItemGroup row;
                                // Each row of the list holds its ItemGroup at column 0, as
                                // buildLineList places it.
                                row = (ItemGroup)lineList.getItem(x, 0);
                                int columns = row.getItemCount();
                                for(int y=0; y<columns; y++) {
                                    if(row.isChecked(y)) {
                                        try {
                                            buffer.write(RmsStore.encodeCell(x, y));
                                            // ByteArrayOutputStream.write(byte[]) is inherited
                                            // from OutputStream and so declares IOException, which
                                            // this catch satisfies.
                                            selected++;
                                        } catch (IOException ex) { }
                                    }
                                }
                            }
                            // at most ten stations can be stored in the quick list
                            if(selected > 10) {
                                // With eleven stations checked, for example, this alert is shown
                                // and nothing is stored. The favourites screen stays current with
                                // its checks intact.
                                String limit = RmsStore.formatNumber(10, -1);
                                RmsStore.showAlert("\ufe97\ufecc\ufeaa\ufe8d\ufea9 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e\ufef1 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufeb7\ufeaa\ufee9 \ufee7\ufe92\ufe8e\ufef3\ufeaa \ufe91\ufef4\ufeb8\ufe98\ufeae \ufe8d\ufeaf " + limit + " \ufecb\ufeaa\ufea9 \ufe91\ufe8e\ufeb7\ufeaa.", null, currentScreen.screen, AlertType.ERROR);
                            } else {
                                // createFavoritesScreen reads these bytes back two at a time
                                // through decodePair, so both sides must use the same pair layout.
                                stationData.saveStoredData(buffer.toByteArray());
                                if (clock != null) clock.reset();
                                popScreen();
                            }
                        }
                        break;
                        
                    case SCREEN_MAP:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // getSelectionCoords returns four values. In range mode, indices 0 and
                            // 1 are the source and indices 2 and 3 the destination; otherwise only
                            // the first pair is used.
                            MapScreen overviewScreen = (MapScreen)currentScreen.screen;
                            int[] stationCoord = overviewScreen.getSelectionCoords();
                            if(overviewScreen.rangeMode) {
                                // Equal coordinates show an alert and push nothing, because
                                // createRouteDetailScreen does no checks of its own.
                                if(stationCoord[0] == stationCoord[2] && stationCoord[1] == stationCoord[3]) {
                                    RmsStore.showAlert("\ufee3\ufeb4\ufef4\ufeae\ufef1 \ufee3\ufeb8\ufea8\ufeba \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.", null, currentScreen.screen, AlertType.ERROR);
                                } else {
                                    pushScreen(createRouteDetailScreen(stationCoord[0], stationCoord[1], stationCoord[2], stationCoord[3]), true);
                                }
                            } else { 
                                // The map stays on the stack (keepCurrent true), so back returns
                                // to the same map view.
                                pushScreen(createServicesScreen(stationCoord[0], stationCoord[1]), true);
                            }
                        }
                        break;
                    
                    case PICKER_SERVICES:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            ItemList lineList = (ItemList)currentScreen.screen;
                            ItemGroup stations = (ItemGroup)lineList.getSelectedGroup();
                            pushScreen(createServicesScreen(lineList.getSelectedRow()+1, stations.getSelectedIndex()+1), false);
                        }
                        break;
                        
                    case SCREEN_SERVICES:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            OptionList servicesList = (OptionList)currentScreen.screen;
                            // The info screen's title joins the list title and the selected
                            // service's text, and reuses the option's image as its icon.
                            ToggleItem serviceItem = (ToggleItem)servicesList.getSelectedItem();
                            String serviceName = serviceItem.getText();
                            ScreenParams params = (ScreenParams)currentScreen.settings;
                            // Key "0" holds the {line, station} stored by
                            // createServicesScreen. The selected option index is passed on as
                            // the service argument.
                            int[] stationCoord = (int[])params.get("0");
                            pushScreen(createServiceInfoScreen(servicesList.getTitle() + ": " + serviceName, serviceItem.getImage(), stationCoord[0], stationCoord[1], servicesList.getSelectedIndex()), false);
                        }
                        break;
                    
                    case SCREEN_SERVICE_INFO:
                        popScreen();
                        break;
                        
                    case SCREEN_ROUTE_FORM:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // A selectCommand comes from a station label through handleCommand.
                            // Any other non-back command, here the form's own action command,
                            // computes the route.
                            if(pendingCommand == selectCommand) {
                                // Item 0 is the source label, following the addItem order in
                                // createRouteForm. Any other sender of selectCommand is
                                // treated as the destination label.
                                if(((ButtonPanel)currentScreen.screen).getItem(0) == pendingTarget) {
                                    // The form is kept (keepCurrent true) because the picker
                                    // branch writes into its settings and its source label.
                                    pushScreen(createLineListScreen("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d", PICKER_ROUTE_FROM), true);
                                } else {
                                    pushScreen(createLineListScreen("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa", PICKER_ROUTE_TO), true);
                                }
                            } else {
                                // Keys "1" and "2" exist only once a station has been picked or
                                // was preset in createRouteForm.
                                ScreenParams params = (ScreenParams)currentScreen.settings;
                                int[] fromStation = (int[])params.get("1");
                                int[] toStation = (int[])params.get("2");
                                if(fromStation == null) { fromStation = new int[] {0, 0}; }
                                if(toStation == null) { toStation = new int[] {0, 0}; }
                                ButtonPanel inputForm = (ButtonPanel)currentScreen.screen;
                                // Items 2 and 3 are the arrival time and the day type, in the
                                // order createRouteForm adds them. Reordering the form
                                // breaks these casts.
                                int[] arrivalTime = ((InfoItem)inputForm.getItem(2)).getTime();
                                int dayType = ((ItemGroup)inputForm.getItem(3)).getSelectedIndex();
                                // The form is kept, so after the result or an error alert the
                                // chosen stations, time and day type are still shown. A null from
                                // createRouteScreen, returned after its alert, leaves the form
                                // current.
                                pushScreen(createRouteScreen(fromStation[0], fromStation[1], toStation[0], toStation[1], arrivalTime, dayType), true);
                            }
                        }
                        break;
                        
                    case SCREEN_TICKET_MENU:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // The indices follow the addOption order in createTicketMenu.
                            switch(((OptionList)currentScreen.screen).getSelectedIndex()) {
                                case 0:
                                    pushScreen(createTicketTypesScreen(), false);
                                    break;
                                case 1:
                                    // The ticket menu is released, and the form starts with no
                                    // stations chosen.
                                    pushScreen(createTicketForm(0, 0, 0, 0), false); 
                                    break;
                            }
                        }
                        break;
                        
                    case SCREEN_TICKET_FORM:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // This mirrors the route form. Item 0 is the source label, and any
                            // other label sender is treated as the destination.
                            if(pendingCommand == selectCommand) {
                                if(((ButtonPanel)currentScreen.screen).getItem(0) == pendingTarget) {
                                    pushScreen(createLineListScreen("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d", PICKER_TICKET_FROM), true);
                                } else {
                                    pushScreen(createLineListScreen("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa", PICKER_TICKET_TO), true);
                                }
                            } else {
                                ScreenParams params = (ScreenParams)currentScreen.settings;
                                int[] fromStation = (int[])params.get("3");
                                int[] toStation = (int[])params.get("4");
                                if(fromStation == null) { fromStation = new int[] {0, 0}; }
                                if(toStation == null) { toStation = new int[] {0, 0}; }
                                ButtonPanel inputForm = (ButtonPanel)currentScreen.screen;
                                // Item 2 is the trip count. Its value 0 is rejected in
                                // createTicketResultScreen, and 30 days are passed on.
                                int trips = ((InfoItem)inputForm.getItem(2)).getValue();
                                // A null from createTicketResultScreen, returned after its alert,
                                // leaves the form current with its values.
                                pushScreen(createTicketResultScreen(fromStation[0], fromStation[1], toStation[0], toStation[1], trips, 30), true);
                            }
                        }
                        break;
                    
                    case PICKER_TICKET_FROM:
                        // Only the confirm command set by buildLineList changes the form. Back and
                        // any other command just pop.
                        if(pendingCommand == OptionList.confirmCommand) {
                            int[] stationCoord = RmsStore.pickCoords((ItemList)currentScreen.screen);
                            // The top of the stack is the ticket form, pushed with keepCurrent
                            // true when this picker opened, so its screen and settings are still
                            // present.
                            ScreenLauncher parentLauncher = (ScreenLauncher)screenStack.lastElement();
                            ScreenParams params = (ScreenParams)parentLauncher.settings;
                            params.remove("3");
                            // The label text is refreshed from the same coordinates, so what the
                            // form shows matches what its action will read from key "3".
                            params.put("3", stationCoord);
                            ((TextLabel)((ButtonPanel)parentLauncher.screen).getItem(0)).setText(stationData.getEntryName(stationCoord[0], stationCoord[1]));
                        }
                        // The pop happens in both cases, so every command returns to the form.
                        popScreen();
                        break;
                        
                    case PICKER_ROUTE_FROM:
                        if(pendingCommand == OptionList.confirmCommand) {
                            int[] stationCoord = RmsStore.pickCoords((ItemList)currentScreen.screen);
                            // Route form keys are "1" for source and "2" for destination, matching
                            // createRouteForm.
                            ScreenLauncher formLauncher = (ScreenLauncher)screenStack.lastElement();
                            // The form launcher is the top of the stack, kept with keepCurrent
                            // true when the picker opened.
                            ScreenParams params = (ScreenParams)formLauncher.settings;
                            params.remove("1");
                            params.put("1", stationCoord);
                            ((TextLabel)((ButtonPanel)formLauncher.screen).getItem(0)).setText(stationData.getEntryName(stationCoord[0], stationCoord[1]));
                        }
                        // Back and confirm both return to the route form.
                        popScreen();
                        break;
                        
                    case PICKER_TICKET_TO:
                        if(pendingCommand == OptionList.confirmCommand) {
                            int[] stationCoord = RmsStore.pickCoords((ItemList)currentScreen.screen);
                            // Destination pickers update item 1, the destination label, and the
                            // keys "4" or "2".
                            ScreenLauncher formLauncher = (ScreenLauncher)screenStack.lastElement();
                            ScreenParams params = (ScreenParams)formLauncher.settings;
                            params.remove("4");
                            params.put("4", stationCoord);
                            ((TextLabel)((ButtonPanel)formLauncher.screen).getItem(1)).setText(stationData.getEntryName(stationCoord[0], stationCoord[1]));
                        }
                        // Back and confirm both return to the ticket form.
                        popScreen();
                        break;
                        
                    case PICKER_ROUTE_TO:
                        if(pendingCommand == OptionList.confirmCommand) {
                            int[] stationCoord = RmsStore.pickCoords((ItemList)currentScreen.screen);
                            // Same pattern as the route source picker, but with key "2" and label
                            // item 1.
                            ScreenLauncher formLauncher = (ScreenLauncher)screenStack.lastElement();
                            ScreenParams params = (ScreenParams)formLauncher.settings;
                            params.remove("2");
                            params.put("2", stationCoord);
                            ((TextLabel)((ButtonPanel)formLauncher.screen).getItem(1)).setText(stationData.getEntryName(stationCoord[0], stationCoord[1]));
                        }
                        popScreen();
                        break;
                        
                    // These result screens add only backCommand, so any command returns.
                    case SCREEN_ROUTE_RESULT:
                    case SCREEN_ROUTE_DETAIL:
                    case SCREEN_TICKET_RESULT:
                    case SCREEN_TICKET_TYPES:
                        popScreen();
                        break;
                        
                    case SCREEN_NOTE:
                        if(pendingCommand == backCommand) { popScreen(); } else {
                            // The note text is read before popping, because the pop makes the
                            // screen below current.
                            ButtonPanel noteScreen = (ButtonPanel)currentScreen.screen;
                            String note = ((NoteField)noteScreen.getItem(0)).getText();
                            popScreen();
                            // The indicator is created after the pop, so while it exists
                            // currentScreen is already the launcher below the note screen.
                            progressIndicator = new ProgressIndicator(ProgressIndicator.STYLE_TEXT, note);
                        }
                        break;
                    
                    case SCREEN_INFO:
                        // SCREEN_INFO is shared by the about screen and the update screen. Back
                        // dismisses any running indicator before returning.
                        if(pendingCommand == backCommand) {
                            if(progressIndicator != null) {
                                progressIndicator.dismiss();
                                progressIndicator = null;
                            }
                            popScreen();
                        } else {
                            // infoCommand is removed before the status text is set and the
                            // indicator starts, so the step cannot be triggered again from this
                            // screen.
                            currentScreen.screen.removeCommand(infoCommand);
                            ((TextLabel)((ButtonPanel)currentScreen.screen).getItem(0)).setText("\ufea9\ufead \ufea3\ufe8e\ufedd \ufe91\ufeae\ufed7\ufeae\ufe8d\ufead\ufef1 \ufe8d\ufead\ufe97\ufe92\ufe8e\ufec1...");
                            // From here on, showProgress, saveAndExit and handleError act on
                            // currentScreen, so they expect this update screen to still be
                            // current.
                            progressIndicator = new ProgressIndicator(ProgressIndicator.STYLE_PLAIN);
                        }
                        break;
                }
            } catch(Throwable t){
                // Catching Throwable keeps the worker alive. A failing branch is printed and the
                // loop waits for the next command.
                t.printStackTrace();
            } finally {
                BusyIndicator.setBusy(false);
                // The slot is cleared only after handling, which is why commands that arrive
                // during a dispatch are dropped.
                synchronized(lock) {
                    pendingCommand = null;
                }
            }
        }
    }
    
    /**
     * Also used to rebuild the main menu. The clock is created once and reused, and the option
     * order must match the index switch in run's SCREEN_MAIN branch.
     */
    public static ScreenLauncher createMainMenu() {
        if(clock == null) {
            clock = new ClockWidget(Resources.CLOCK_STYLE);
        }
        OptionList mainMenu = new OptionList(null, 3, Resources.DEFAULT_STYLE);
        mainMenu.addOption("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea \ufea3\ufeae\ufedb\ufe96 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufee7\ufed8\ufeb8\ufeea", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9\ufeeb\ufe8e", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufead\ufef3\ufeb0\ufef1 \ufea3\ufeae\ufedb\ufe96", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufebb\ufee8\ufeaa\ufeed\ufed5", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufe91\ufeae\ufeed\ufeaf \ufead\ufeb3\ufe8e\ufee7\ufef2", null, Resources.MENU_STYLE);
        mainMenu.addOption("\ufea9\ufead\ufe91\ufe8e\ufead\ufee9\ufef1 \ufee3\ufe8e", null, Resources.MENU_STYLE);
        // This exit command is a fresh object, so run recognises it by its EXIT type rather than
        // by reference.
        mainMenu.addCommand(new Command("\ufea7\ufeae\ufeed\ufe9d", Command.EXIT, 1));
        mainMenu.setCommandListener(instance);
        // The clock starts on the main menu. The timetable menu takes it over, and back from that
        // menu hands it back.
        mainMenu.setWidget(clock);
        return new ScreenLauncher(SCREEN_MAIN, mainMenu, null);
    }
    
    /**
     * Mode 1 lists both travel directions of every line, which the SCREEN_TIMETABLE_LINES branch
     * encodes with encodeCell.
     */
    public static ScreenLauncher createTimetableLineList() {
        ItemList lineList = buildLineList("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufef1 \ufea3\ufeae\ufedb\ufe96 \ufed7\ufec4\ufe8e\ufead\ufeeb\ufe8e", 1);
        return new ScreenLauncher(SCREEN_TIMETABLE_LINES, lineList, null);
    }
    
     public static ScreenLauncher createTimetableMenu() {
        // Adding the shared clock here takes it over for this menu until the back branch in run
        // returns it to the main menu.
        OptionList selectMenu = ScreenFactory.getList();
        selectMenu.setWidget(clock);
        selectMenu.addOption("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea \ufedb\ufe8e\ufee3\ufede", null, Resources.OPTION_STYLE);
        selectMenu.addOption("\ufe97\ufee8\ufec8\ufef4\ufee2 \ufedf\ufef4\ufeb4\ufe96 \ufed3\ufeee\ufead\ufef1", null, Resources.OPTION_STYLE);
        selectMenu.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_TIMETABLE_MENU, selectMenu, null);
    }
    
    /**
     * One entry per day-type name from getNames, each filled with formatTimetable for that day
     * index, so the number of names sets the number of entries.
     */
    public static ScreenLauncher createTimetableScreen(int line, int station) {
        String[] dayTypes = stationData.getNames();
        ItemList timetableScreen = new ItemList(null, dayTypes, null, Resources.DEFAULT_STYLE);
        timetableScreen.setHeading("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufef1 \ufea3\ufeae\ufedb\ufe96 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 " + stationData.getEntryName(line, station));
        for(int x=0; x<dayTypes.length; x++) {
            String times = stationData.formatTimetable(line, station, x);
            timetableScreen.setItem(x, new TextLabel(null, times, Resources.STATION_STYLE));
        }
        timetableScreen.addCommand(backCommand);
        timetableScreen.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_TIMETABLE, timetableScreen, null);
    }
    
    /**
     * Mode 2 gives check boxes. Each stored byte pair is decoded into {row, toggle index} and that
     * toggle is pre-checked, so the screen opens with the current favourites. An empty stored
     * array leaves every box unchecked.
     */
    public static ScreenLauncher createFavoritesScreen() {
        ItemList lineScreen = buildLineList("\ufe97\ufee8\ufec8\ufef4\ufee2 \ufedf\ufef4\ufeb4\ufe96 \ufed3\ufeee\ufead\ufef1", 2);
        byte[] stored = stationData.readStoredData();
        for(int z=0; z<stored.length; z+=2) {
            int[] cell = RmsStore.decodePair(stored[z], stored[z+1]);
            ItemGroup lineGroup;
            lineGroup = (ItemGroup)lineScreen.getItem(cell[0], 0);
            lineGroup.setChecked(cell[1], true);
        }
        // A fresh OK command. run treats any non-back command on this screen as save.
        lineScreen.addCommand(new Command("\ufe97\ufe8e\ufef3\ufef4\ufeaa", Command.OK, 1));
        return new ScreenLauncher(SCREEN_SAVE_FAVORITES, lineScreen, null);
    }
    
    public static ScreenLauncher createMapScreen() {
        BaseScreen mapScreen = new MapScreen(Resources.DEFAULT_STYLE);
        // The map's commands go straight to instance. Its coordinates are read through
        // getSelectionCoords in run.
        mapScreen.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_MAP, mapScreen, null);
    }
    
    /**
     * When getServiceNames returns null, the screen shows the alternate title with no options.
     * Otherwise serviceIcons is read in parallel and needs at least as many entries.
     */
    public static ScreenLauncher createServicesScreen(int line, int station) {
        // serviceNames and serviceIcons are indexed together below, so the option index chosen
        // later is also the service index passed to createServiceInfoScreen.
        String[] serviceNames = stationData.getServiceNames(line, station);
        Image[] serviceIcons = stationData.getServiceIcons(line, station);
        OptionList servicesScreen = ScreenFactory.getList();
        String stationName = stationData.getEntryName(line, station);
        // The station title is set first and replaced when the station has no services.
        servicesScreen.setTitle("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 " + stationName + "");
        if(serviceNames == null) {
            servicesScreen.setTitle("\ufea7\ufeaa\ufee3\ufe8e\ufe95 \ufea9\ufead\ufe9d \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96");
        } else {
            for(int x=0; x<serviceNames.length; x++) {
                servicesScreen.addOption(serviceNames[x], serviceIcons[x], Resources.ROUTE_STYLE);
            }
        }
        servicesScreen.addCommand(backCommand);
        ScreenParams params = new ScreenParams();
        // Key "0" is read back by the SCREEN_SERVICES branch of run().
        params.put("0", new int[] {line, station});
        // The launcher keeps the params, so run can read key "0" after the user picks a service.
        return new ScreenLauncher(SCREEN_SERVICES, servicesScreen, params);
    }
    
    /**
     * service is the option index from the services list and selects the description for that
     * station.
     */
    public static ScreenLauncher createServiceInfoScreen(String title, Image icon, int line, int station, int service) {
        String description = stationData.getDescription(line, station, service);
        ToggleItem titleBar = new ToggleItem(title, icon, 3, Resources.HEADER_STYLE);
        ButtonPanel infoScreen = ScreenFactory.getDialog();
        infoScreen.setHeader(titleBar);
        infoScreen.addItem(new TextLabel(null, description, Resources.HINT_STYLE));
        infoScreen.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_SERVICE_INFO, infoScreen, null);
    }
    
    public static ScreenLauncher createRouteForm(int sourceLine, int sourceStation, int destLine, int destStation) {
        ScreenParams params = new ScreenParams();
        String stationName;
        if(sourceLine > 0) {
            stationName = stationData.getEntryName(sourceLine, sourceStation);
            params.put("1", new int[] {sourceLine, sourceStation});
        } else {
            stationName = "\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufedb\ufee8\ufef4\ufeaa";
        }
        String destName;
        if(destLine > 0) {
            destName = stationData.getEntryName(destLine, destStation);
            params.put("2", new int[] {destLine, destStation});
        } else {
            destName = "\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufedb\ufee8\ufef4\ufeaa";
        }
        String[] dayTypes = stationData.getNames();
        // One toggle per day-type name. Its selected index reaches createRouteScreen as dayType.
        ToggleItem[] dayTypeItems = ItemGroup.createToggles(dayTypes, null, 1, Resources.TOGGLE_STYLE);
        ItemGroup dayTypeGroup = new ItemGroup("\ufee7\ufeee\ufec9 \ufead\ufeed\ufeaf:", 1, dayTypeItems, Resources.GROUP_STYLE);
        InfoItem arrivalItem = new InfoItem("\ufeaf\ufee3\ufe8e\ufee5 \ufea3\ufec0\ufeee\ufead \ufea9\ufead \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa:", 0, Resources.LABEL_STYLE);
        TextLabel sourceLabel = new TextLabel("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d:", stationName, 2, Resources.LABEL_STYLE);
        TextLabel destLabel = new TextLabel("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa:", destName, 2, Resources.LABEL_STYLE);
        // Both labels send the same selectCommand, and run tells them apart by comparing
        // pendingTarget with item 0.
        sourceLabel.setCommand(selectCommand);
        destLabel.setCommand(selectCommand);
        sourceLabel.setCommandListener(instance);
        destLabel.setCommandListener(instance);
        ButtonPanel routeScreen;
        routeScreen = new ButtonPanel("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufead\ufef3\ufeb0\ufef1 \ufea3\ufeae\ufedb\ufe96", Resources.DEFAULT_STYLE);
        // Item order is significant: 0 source, 1 destination, 2 arrival time, 3 day type, as
        // read by run() and the picker branches.
        routeScreen.addItem(sourceLabel);
        routeScreen.addItem(destLabel);
        routeScreen.addItem(arrivalItem);
        routeScreen.addItem(dayTypeGroup);
        routeScreen.addCommand(backCommand);
        // A fresh command, so run sends it to the route computation rather than to the select or
        // back branches.
        routeScreen.addCommand(new Command("\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea \ufead\ufef3\ufeb0\ufef1", Command.ITEM, 2));
        routeScreen.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_ROUTE_FORM, routeScreen, params);
    }
    
    /**
     * This screen uses the SCREEN_INFO type shared with the update screen. It has no infoCommand,
     * so only the back path of that branch applies.
     */
    public static ScreenLauncher createAboutScreen() {
        ButtonPanel aboutScreen = ScreenFactory.getDialog();
        aboutScreen.setTitle("\ufea9\ufead\ufe91\ufe8e\ufead\ufee9\ufef1");
        String aboutText = "\ufead\ufe8d\ufeeb\ufee8\ufee4\ufe8e\ufef1 " +
                "\ufee3\ufe98\ufeae\ufeed\ufef1 \ufe97\ufeec\ufeae\ufe8d\ufee5 " +
                "\ufea3\ufe8e\ufebb\ufede \ufe97\ufee0\ufe8e\ufeb5 \ufb94\ufeae\ufeed\ufeeb\ufef2 \ufe8d\ufeaf " +
                "\ufea9\ufe8d\ufee7\ufeb8\ufea0\ufeee\ufef3\ufe8e\ufee5 \ufea9\ufe8d\ufee7\ufeb8\ufb95\ufe8e\ufee9 " +
                "\ufe97\ufeec\ufeae\ufe8d\ufee5 \ufee3\ufef2\ufe91\ufe8e\ufeb7\ufeaa. " +
                "\ufe8d\ufec3\ufee0\ufe8e\ufecb\ufe8e\ufe95 \ufee3\ufeee\ufe9f\ufeee\ufea9 \ufea9\ufead \ufee7\ufeae\ufee1\ufe8d\ufed3\ufeb0\ufe8d\ufead \ufea3\ufe8e\ufebb\ufede " +
                "\ufe8d\ufea9\ufead\ufe8d\ufedb\ufe8e\ufe95 \ufe97\ufea0\ufeae\ufe91\ufef2 \ufee3\ufeb4\ufe8e\ufed3\ufeae\ufe8d\ufee5 \ufe91\ufeee\ufea9\ufee9 " +
                "\ufeed \ufe8d\ufeb3\ufe98\ufed4\ufe8e\ufea9\ufee9 \ufe8d\ufeaf \ufee7\ufe8e\ufee1 \ufee3\ufe98\ufeae\ufeed\ufef1 \ufe97\ufeec\ufeae\ufe8d\ufee5 " +
                "\ufea9\ufead \ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea \ufea9\ufedf\ufe8e\ufedf\ufe96 \ufe91\ufeae \ufeb3\ufef4\ufeb4\ufe98\ufee2 \ufea3\ufee4\ufede\ufeed\ufee7\ufed8\ufede " +
                "\ufed7\ufec4\ufe8e\ufead\ufef1 \ufe97\ufeec\ufeae\ufe8d\ufee5 \ufea9\ufe8d\ufeb7\ufe98\ufeea \ufeed " +
                " \ufe8d\ufeb7\ufe8e\ufead\ufee9 \ufe91\ufeea\ufee7\ufe8e\ufee1 \ufeb3\ufe8e\ufeaf\ufee3\ufe8e\ufee5 \ufef3\ufe8e \ufe8d\ufead\ufb94\ufe8e\ufee7\ufef2 " +
                "\ufee7\ufeaa\ufe8d\ufead\ufea9.";
        aboutScreen.setDescription(aboutText, Resources.ABOUT_STYLE);
        TextLabel titleLabel = new TextLabel(null, "team.example");
        titleLabel.setMode(3);
        aboutScreen.addItem(titleLabel);
        aboutScreen.setDescription("\ufee3\ufeaa\ufef3\ufeae \ufb58\ufeae\ufeed\ufb8a\ufee9:" + "\n" +
                    "Developer One" + "\n\n" +
                    "\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufee7\ufeee\ufef3\ufeb4\ufef2 " +
                    "\ufee3\ufeee\ufe91\ufe8e\ufef3\ufede:" + "\n" +
                    "Developer Two" + "\n" + 
                    "Developer One" + "\n\n" +
                    "\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufee7\ufeee\ufef3\ufeb4\ufef2 \ufead\ufe8d\ufef3\ufe8e\ufee7\ufeea\ufe8d\ufef1:" + 
                "\n" + "Developer Three" + "\n" + "\n" +
                    "\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufee7\ufeee\ufef3\ufeb4\ufef2 " +
                    "\ufeb3\ufeae\ufeed\ufead:" + "\n" +
                    "Developer Four" + "\n\n" +
                    "\ufb94\ufeae\ufe8d\ufed3\ufef4\ufeb4\ufe96:" + "\n" +
                    "Developer Five", Resources.CREDITS_STYLE);
        aboutScreen.addCommand(backCommand);
        aboutScreen.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_INFO, aboutScreen, null);
    }
    
    /**
     * The option order, list first and then form, matches the index switch in run's
     * SCREEN_TICKET_MENU branch.
     */
    public static ScreenLauncher createTicketMenu() {
        OptionList ticketMenu = ScreenFactory.getList();
        ticketMenu.setTitle("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96");
        ticketMenu.addOption("\ufee3\ufecc\ufeae\ufed3\ufef2 \ufe8d\ufee7\ufeee\ufe8d\ufec9 \ufe91\ufee0\ufef4\ufe96", null, Resources.ACTION_STYLE);
        ticketMenu.addOption("\ufead\ufe8d\ufeeb\ufee8\ufee4\ufe8e\ufef1 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96", null, Resources.ACTION_STYLE);
        ticketMenu.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_TICKET_MENU, ticketMenu, null);
    }
    
    /**
     * Same layout as createRouteForm, but with keys "3" and "4" so the ticket pickers and the
     * ticket action read their own entries.
     */
    public static ScreenLauncher createTicketForm(int fromLine, int fromStation, int toLine, int toStation) {
        ScreenParams params = new ScreenParams();
        String sourceName;
        if(fromLine > 0) {
            sourceName = stationData.getEntryName(fromLine, fromStation);
            params.put("3", new int[] {fromLine, fromStation});
        } else {
            sourceName = "\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufedb\ufee8\ufef4\ufeaa";
        }
        String destName;
        if(toLine > 0) {
            destName = stationData.getEntryName(toLine, toStation);
            params.put("4", new int[] {toLine, toStation});
        } else {
            destName = "\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufedb\ufee8\ufef4\ufeaa";
        }
        TextLabel sourceLabel = new TextLabel("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d:", sourceName, 2, Resources.FIELD_STYLE);
        TextLabel destLabel = new TextLabel("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa:", destName, 2, Resources.FIELD_STYLE);
        sourceLabel.setCommand(selectCommand);
        destLabel.setCommand(selectCommand);
        sourceLabel.setCommandListener(instance);
        destLabel.setCommandListener(instance);
        ButtonPanel fromtoForm;
        fromtoForm = new ButtonPanel("\ufead\ufe8d\ufeeb\ufee8\ufee4\ufe8e\ufef1 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96", Resources.DEFAULT_STYLE);
        // The trip count starts at 1. A value of 0 reaches createTicketResultScreen and is
        // reported there.
        InfoItem tripsItem = new InfoItem("\ufe91\ufec4\ufeee\ufead \ufee3\ufe98\ufeee\ufeb3\ufec2 \ufee3\ufe8e\ufeeb\ufe8e\ufee7\ufeea \ufb7c\ufee8\ufeaa \ufe91\ufe8e\ufead \ufea9\ufead \ufe8d\ufef3\ufee6 \ufee3\ufeb4\ufef4\ufeae \ufead\ufed3\ufe96 \ufeed \ufe81\ufee3\ufeaa \ufee3\ufef2 \ufedb\ufee8\ufef4\ufeaa\u061f", 1, Resources.FIELD_STYLE);
        // Item order is significant: 0 source, 1 destination, 2 trip count, as read by run()
        // and the picker branches.
        fromtoForm.addItem(sourceLabel);
        fromtoForm.addItem(destLabel);
        fromtoForm.addItem(tripsItem);
        fromtoForm.addCommand(backCommand);
        fromtoForm.addCommand(new Command("\ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96", Command.ITEM, 2));
        fromtoForm.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_TICKET_FORM, fromtoForm, params);
    }
    
    /**
     * Both commands are added to the note field itself, not the dialog. run reads the field as
     * item 0 when the command arrives.
     */
    public static ScreenLauncher createNoteScreen() {
        ButtonPanel noteScreen = ScreenFactory.getDialog();
        noteScreen.setTitle("\ufe8d\ufee7\ufe98\ufed8\ufe8e\ufea9\ufe8d\ufe95 \ufeed \ufb58\ufef4\ufeb8\ufee8\ufeec\ufe8e\ufea9\ufe8d\ufe95");
        NoteField notePad = new NoteField("", "", 120, 0, Resources.NOTE_STYLE);
        noteScreen.addItem(notePad);
        notePad.addCommand(backCommand);
        notePad.addCommand(new Command("\ufe8d\ufead\ufeb3\ufe8e\ufedd", Command.ITEM, 1));
        return new ScreenLauncher(SCREEN_NOTE, noteScreen, null);
    }
    
    /**
     * Tagged SCREEN_INFO. infoCommand starts the progress step and back dismisses it, both handled
     * in run.
     */
    public static ScreenLauncher createUpdateScreen() {
        ButtonPanel updateScreen = new ButtonPanel("\ufe91\ufeae\ufeed\ufeaf\ufead\ufeb3\ufe8e\ufee7\ufef2", Resources.TITLE_STYLE);
        updateScreen.addItem(new TextLabel(null, "\ufedf\ufec4\ufed4\ufe8e \ufeb7\ufeae\ufeed\ufec9 \ufe91\ufeae\ufeed\ufeaf " + "\ufead\ufeb3\ufe8e\ufee7\ufef2 \ufead\ufe8d \ufe97\ufe8e\ufef3\ufef4\ufeaa \ufedb\ufee8\ufef4\ufeaa...", Resources.INFO_STYLE));
        updateScreen.addCommand(infoCommand);
        updateScreen.addCommand(backCommand);
        updateScreen.setCommandListener(instance);
        return new ScreenLauncher(SCREEN_INFO, updateScreen, null);
    }
    
    /**
     * Mode 0 lists the stations of each line as they are. The given code becomes the launcher
     * type, so run sends the list's commands to the matching picker or services branch.
     */
    public static ScreenLauncher createLineListScreen(String title, int nextScreen) {
        ItemList lineScreen = buildLineList(title, 0);
        return new ScreenLauncher(nextScreen, lineScreen, null);
    }
    
    /**
     * Validation gathers every problem into one alert, one line each. With both stations unchosen
     * the alert has two lines, and the same-station check runs only when both are set. A null
     * return after any alert leaves the form current.
     */
    public static ScreenLauncher createRouteScreen(int sourceLine, int sourceStation, int destLine, int destStation, int[] time, int dayType) {
        StringBuffer errMsg = new StringBuffer();
        boolean hasErr = false;
        if(sourceLine == 0) {
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d \ufee3\ufeb8\ufea8\ufeba \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.");
            hasErr = true;
        }
        if(destLine == 0) {
            if(hasErr) { errMsg.append('\n'); }
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa \ufee3\ufeb8\ufea8\ufeba \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.");
            hasErr = true;
        }
        if(!hasErr && RmsStore.isSameStation(sourceLine, sourceStation, destLine, destStation)) {
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d \ufeed \ufee3\ufed8\ufebc\ufeaa " +
                    "\ufef3\ufedc\ufeb4\ufe8e\ufee5 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufeb7\ufeaa\ufee9\ufe8d\ufee7\ufeaa.");
            hasErr = true;
        }
        if(hasErr) {
            RmsStore.showAlert(errMsg.toString(), null, currentScreen.screen, AlertType.ERROR);
            return null;
        }
        // findRoutes returns null when no route exists, and this shows its own alert.
        Vector routes = RmsStore.findRoutes(sourceLine, sourceStation, destLine, destStation);
        if(routes == null) {
            RmsStore.showAlert("\ufee3\ufeb4\ufef4\ufeae\ufef1 \ufef3\ufe8e\ufed3\ufe96 \ufee7\ufeb8\ufeaa!", null, currentScreen.screen, AlertType.ERROR);
            return null;
        }
        // each route segment is stored as a pair of points
        Enumeration rides = routes.elements();
        // Points are taken two at a time, end first and then start. Each pair passes start.x,
        // start.y and end.y to findPrevTime.
        while(rides.hasMoreElements()) {
            Point rideEnd = (Point)rides.nextElement();
            Point rideStart = (Point)rides.nextElement();
            // time is threaded through every segment: each findPrevTime result is the input time
            // for the next segment. A null from any segment aborts the whole screen with an alert.
            time = stationData.findPrevTime(rideStart.x, rideStart.y, rideEnd.y, time[0], time[1], dayType);
            // Walking this segment gave no time, so the alert replaces the result and the partly
            // threaded time is discarded.
            if(time == null) {
                RmsStore.showAlert("\ufe8d\ufee3\ufedc\ufe8e\ufee5 \ufeb3\ufed4\ufeae \ufea9\ufead \ufef3\ufeda \ufead\ufeed\ufeaf" + " \ufeed\ufe9f\ufeee\ufea9 \ufee7\ufeaa\ufe8d\ufead\ufea9. " + 
                                "\ufedf\ufec4\ufed4\ufe8e \ufeaf\ufee3\ufe8e\ufee5 \ufead\ufe8d \ufea9\ufead\ufeb3\ufe96 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufee7\ufee4\ufe8e\ufef3\ufef4\ufeaa.", null, currentScreen.screen, AlertType.ERROR);
                return null;
            }
        }
        StringBuffer infoText = new StringBuffer();
        String desTitle = stationData.getEntryName(destLine, destStation);
        // time[1] is printed before the colon and time[0] after it, so time = {5, 9} is shown as 9
        // and 5 around the colon, each formatted with width 2.
        String desTime = new StringBuffer().append(RmsStore.formatNumber(time[1], 2)).append(':').append(RmsStore.formatNumber(time[0], 2))
.toString();
        // The result uses the names of both endpoints and the single time that is left after all
        // segments.
        String sourceTitle = stationData.getEntryName(sourceLine, sourceStation);
        infoText.append("\ufe91\ufeae\ufe8d\ufef1 \ufea3\ufec0\ufeee\ufead \ufe91\ufee4\ufeee\ufed7\ufeca \ufea9\ufead \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 " + desTitle + " \ufe91\ufe8e\ufef3\ufeaa \ufe8d\ufeaf \ufed7\ufec4\ufe8e\ufead ");
        infoText.append("" + desTime + " \ufea9\ufead \ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 ");
        infoText.append("" + sourceTitle + " \ufe8d\ufeb3\ufe98\ufed4\ufe8e\ufea9\ufee9 \ufedb\ufee8\ufef4\ufeaa.");
        StringBuffer lineText = new StringBuffer();
        // The route steps are written into their own label, separate from the summary sentence.
        RmsStore.appendSteps(lineText, routes, 5);
        ButtonPanel summaryScreen = ScreenFactory.getDialog();
        summaryScreen.setTitle("\ufee7\ufe98\ufef4\ufea0\ufeea\ufef1 " + "\ufe91\ufeae\ufee7\ufe8e\ufee3\ufeea\ufead\ufef3\ufeb0\ufef1 \ufeb3\ufed4\ufeae");
        TextLabel infoItem = new TextLabel(null, infoText.toString(), Resources.TEXT_STYLE);
        TextLabel lineItem = new TextLabel(null, lineText.toString(), Resources.TEXT_STYLE);
        summaryScreen.addItem(infoItem);
        summaryScreen.addItem(lineItem);
        summaryScreen.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_ROUTE_RESULT, summaryScreen, null);
    }
    
    /**
     * Performs none of createRouteScreen's validation. The map branch rejects equal coordinates
     * before calling it, and no timing is computed here.
     */
    public static ScreenLauncher createRouteDetailScreen(int sourceLine, int sourceStation, int destLine, int destStation) {
        Vector routes = RmsStore.findRoutes(sourceLine, sourceStation, destLine, destStation);
        ButtonPanel routeScreen = ScreenFactory.getDialog();
        routeScreen.setTitle(new StringBuffer().append("\ufead\ufe8d\ufeeb\ufee8\ufee4\ufe8e\ufef1 \ufee3\ufeb4\ufef4\ufeae ").append(stationData.getEntryName(sourceLine, sourceStation)).append('-').append(stationData.getEntryName(destLine, destStation)).toString());
        StringBuffer lineText = new StringBuffer(200);
        RmsStore.appendSteps(lineText, routes, 7);
        routeScreen.addItem(new TextLabel(null, lineText.toString(), Resources.TEXT_STYLE));
        routeScreen.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_ROUTE_DETAIL, routeScreen, null);
    }
    
    /**
     * Besides the route checks, a zero trip count is reported as an error in the
     * same alert.
     */
    public static ScreenLauncher createTicketResultScreen(int sourceLine, int sourceStation, int destLine, int destStation, int trips, int days) {
        // The error collection works as in createRouteScreen, with the zero trip count as a fourth
        // possible line.
        ButtonPanel results;
        StringBuffer errMsg = new StringBuffer();
        boolean hasErr = false;
        if(sourceLine == 0) {
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d \ufee3\ufeb8\ufea8\ufeba \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.");
            hasErr = true;
        }
        if(destLine == 0) {
            if(hasErr) { errMsg.append('\n'); }
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufed8\ufebc\ufeaa \ufee3\ufeb8\ufea8\ufeba \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.");
            hasErr = true;
        }
        if(!hasErr && RmsStore.isSameStation(sourceLine, sourceStation, destLine, destStation)) {
            errMsg.append("-\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufee9 \ufee3\ufe92\ufeaa\ufe8d \ufeed \ufee3\ufed8\ufebc\ufeaa " +
                          "\ufef3\ufedc\ufeb4\ufe8e\ufee5 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufeb7\ufeaa\ufee9\ufe8d\ufee7\ufeaa.");
            hasErr = true;
        }
        if(trips == 0) {
            if(hasErr) { errMsg.append('\n'); }
            errMsg.append("-\ufe97\ufecc\ufeaa\ufe8d\ufea9 \ufeb3\ufed4\ufeae\ufeeb\ufe8e \ufeed\ufe8d\ufead\ufea9 \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96.");
            hasErr = true;
        }
        if(hasErr) {
            RmsStore.showAlert(errMsg.toString(), null, currentScreen.screen, AlertType.ERROR);
            return null;
        }
        // Only reached after validation passed. A null here means no route and gives its own
        // alert.
        Vector routes = RmsStore.findRoutes(sourceLine, sourceStation, destLine, destStation);
        if(routes == null) {
            RmsStore.showAlert(
                "\ufee3\ufeb4\ufef4\ufeae\ufef1 \ufef3\ufe8e\ufed3\ufe96 \ufee7\ufeb8\ufeaa!", null, currentScreen.screen, AlertType.ERROR);
            return null;
        }
        // The travel time is summed over the segment pairs. Segments giving 3 and 5 produce time 8
        // for every ticket candidate.
        int time = 0;
        Enumeration rides = routes.elements();
        while(rides.hasMoreElements()) {
            Point rideEnd = (Point)rides.nextElement();
            Point rideStart = (Point)rides.nextElement();
            // Travel time is the sum of sumSlice over all segments, getTicketCost's last
            // argument of every candidate.
            time = time + stationData.sumSlice(rideStart.x, rideStart.y, rideEnd.y);
        }
        results = ScreenFactory.getDialog();
        results.setTitle("\ufee7\ufe98\ufef4\ufea0\ufeea\ufef1 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufe91\ufee0\ufef4\ufe96");
        int ticketCount = stationData.getTicketCount();
        int lowestValue = 0;
        int ticket = -1;
        // pick the entry with the lowest value
        for(int id=0; id<ticketCount; id++) {
            // The id == 0 test seeds the minimum with the first cost, so the starting value 0
            // never wins by itself. Ties keep the earlier id: costs {7, 3, 3} select id 1 with
            // value 3.
            int val = stationData.getTicketCost(id, days, trips, time);
            if(val <lowestValue|| id == 0) {
                lowestValue = val;
                ticket = id;
            }
        }
        // A negative minimum shows the second message instead of a result. With values {4, -1},
        // lowestValue is -1 and no title, label or icon is looked up.
        if(lowestValue >= 0) {
            // Title, label and icon all come from the chosen id. The title goes into the sentence
            // and the label and icon into the image item.
            String title = stationData.getTicketTitle(ticket);
            String label = stationData.getTicketLabel(ticket);
            Image icon = stationData.getTicketIcon(ticket);
            TitledImageItem ticketItem = new TitledImageItem(label, icon, Resources.IMAGE_STYLE);
            ticketItem.setMode(0);
            results.addItem(new TextLabel(null, 
                    "\ufe91\ufe8e " + 
                    "\ufe97\ufeee\ufe9f\ufeea \ufe91\ufeea \ufe97\ufecc\ufeaa\ufe8d\ufea9 \ufeed " + 
                    "\ufee7\ufeee\ufec9 \ufeb3\ufed4\ufeae \ufe91\ufeec\ufe98\ufeae\ufef3\ufee6 \ufb94\ufeb0\ufef3\ufee8\ufeea " + 
                    "\ufe91\ufeae\ufe8d\ufef1 \ufeb7\ufee4\ufe8e \ufe8d\ufeb3\ufe98\ufed4\ufe8e\ufea9\ufee9 \ufe8d\ufeaf \ufe91\ufee0\ufef4\ufe96 " + 
                    title + " \ufee3\ufef2\ufe91\ufe8e\ufeb7\ufeaa.", Resources.IMAGE_STYLE));
            results.addItem(ticketItem);
        } else {
            results.addItem(new TextLabel(null, 
                    "\ufe91\ufee0\ufef4\ufe96 \ufee3\ufee8\ufe8e\ufeb3\ufe90 " +
                    "\ufef3\ufe8e\ufed3\ufe96 \ufee7\ufeb8\ufeaa.", 
                    Resources.DEFAULT_STYLE));
        }
        results.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_TICKET_RESULT, results, null);
    }
    
    /**
     * Lists title and label for every id from 0 to getTicketCount()-1.
     */
    public static ScreenLauncher createTicketTypesScreen() {
        // The ids run from 0 to getTicketCount()-1, the same range createTicketResultScreen
        // searches.
        ButtonPanel ticketsScreen = ScreenFactory.getDialog();
        ticketsScreen.setTitle("\ufee3\ufecc\ufeae\ufed3\ufef2 \ufe8d\ufee7\ufeee\ufe8d\ufec9 \ufe91\ufee0\ufef4\ufe96");
        int ticketCount = stationData.getTicketCount();
        for(int z=0; z<ticketCount; z++) {
            String title = stationData.getTicketTitle(z);
            String label = stationData.getTicketLabel(z);
            // Title and label are joined by a newline into one item, with no icon.
            TitledImageItem ticketItem = new TitledImageItem(title + '\n' + label, null, Resources.LIST_STYLE);
            ticketItem.setMode(0);
            ticketsScreen.addItem(ticketItem);
        }
        ticketsScreen.addCommand(backCommand);
        return new ScreenLauncher(SCREEN_TICKET_TYPES, ticketsScreen, null);
    }
    
    // modes 1 and 2 list both directions of every line; mode 2 shows check boxes instead of a select command
    public static ItemList buildLineList(String title, int mode) {
        // Line names come from getItemNames, and the stations of row x are fetched as line x+1,
        // matching the one-based numbering used elsewhere.
        String[] lineNames = stationData.getItemNames();
        ItemList listScreen = ScreenFactory.getForm(lineNames.length);
        listScreen.setHeading(title);
        for(int x=0; x<lineNames.length; x++) {
            String[] stationNames = stationData.getGroupNames(x+1);
            // stations is the index of the last name, so a line has stations gaps between
            // consecutive stops.
            int stations = stationNames.length-1;
            if(mode == 1 || mode == 2) {
                String[] names = new String[stations<<1];
                for(int y=0; y<stations; y++) {
                    // Each gap yields two entries, one towards the last stop and one towards the
                    // first. With names {A, B, C}, stations is 2 and the list becomes A-C, B-A,
                    // B-C, C-A, which is 2*(3-1) entries.
                    names[y<<1] = new StringBuffer().append(stationNames[y]).append('-').append(stationNames[stations]).toString();
                    names[(y<<1)+1] = new StringBuffer().append(stationNames[y+1]).append('-').append(stationNames[0]).toString();
                }
                stationNames = names;
            }
            ItemGroup stationsList;
            if(mode == 2) {
                // Mode 2 gives check boxes with no select command, so the user can tick several
                // stations. The other modes set confirmCommand as the select command, which the
                // picker branches test for.
                ToggleItem[] checkList = ItemGroup.createToggles(stationNames, null, 2, Resources.CHECK_STYLE);
                stationsList = new ItemGroup(null, 2, checkList, null, true);
            } else {
                ToggleItem[] imageList = ItemGroup.createToggles(stationNames, null, 3, Resources.CHECK_STYLE);
                stationsList = new ItemGroup(null, 3, imageList, null, true);
                stationsList.setSelectCommand(OptionList.confirmCommand);
            }
            // Each line becomes one row, labelled with its name and holding its station group at
            // column 0.
            listScreen.setItemLabel(x, lineNames[x]);
            listScreen.setItem(x, stationsList);
            stationsList.checkable = true;
        }
        listScreen.addCommand(backCommand);
        listScreen.setSelectedIndex(0);
        // Many temporary strings are built above, so garbage collection is requested before the
        // list is shown.
        System.gc();
        return listScreen;
    }
    
    /**
     * Writes the indicator's percentage into item 0 of the current screen. The update screen must
     * still be current and progressIndicator must be set.
     */
    public void showProgress() {
        int percent = progressIndicator.getProgress();
        String percentText = RmsStore.formatNumber(percent, -1);
        ((TextLabel)((ButtonPanel)currentScreen.screen).getItem(0)).setText("" + percentText + " \ufea9\ufead\ufebb\ufeaa " + 
                        "\ufea9\ufe8d\ufee7\ufee0\ufeee\ufea9 \ufeb7\ufeaa\ufee9 \ufe8d\ufeb3\ufe96. " + 
                        "\ufedf\ufec4\ufed4\ufe8e \ufe97\ufe8e " + 
                        "\ufb58\ufe8e\ufef3\ufe8e\ufee5 \ufe91\ufeae\ufeed\ufeaf\ufead\ufeb3\ufe8e\ufee7\ufef2 \ufebb\ufe92\ufeae " +
                        "\ufedb\ufee8\ufef4\ufeaa.");
    }
    
    /**
     * The update screen is popped before the data is reloaded and the alert is shown, so the alert
     * appears over the launcher below. The main menu's screen was released when the update screen
     * opened.
     */
    public void saveAndExit() {
        if (clock != null) clock.reset();
        popScreen();
        stationData.load();
        RmsStore.showAlert("\ufe97\ufee4\ufe8e\ufee3\ufef2 \ufe8d\ufec3\ufee0\ufe8e\ufecb\ufe8e\ufe95 \ufe91\ufeae\ufeed\ufeaf \ufead\ufeb3\ufe8e\ufee7\ufef2 \ufeb7\ufeaa.",
                null, currentScreen.screen, AlertType.INFO);
    }

    /**
     * Codes 0 and 2 pop the update screen and show their alert over the screen below. Any other
     * code, for example 1, leaves the screen as it is. In every case the indicator reference is
     * cleared.
     */
    public void handleError(int code) {
        switch (code) {
            case 0:
                popScreen();
                RmsStore.showAlert(
                        "\ufe8d\ufead\ufe97\ufe92\ufe8e\ufec1 \ufe91\ufeae\ufed7\ufeae\ufe8d\ufead \ufee7\ufef4\ufeb4\ufe96.",
                        null, currentScreen.screen, AlertType.ERROR);
                break;
            case 2:
                popScreen();
                RmsStore.showAlert(
                        "\ufe8d\ufee3\ufedc\ufe8e\ufee5 " +
                                "\ufe91\ufeae\ufeed\ufeaf\ufead\ufeb3\ufe8e\ufee7\ufef2 \ufeed\ufe9f\ufeee\ufea9 " +
                                "\ufee7\ufeaa\ufe8d\ufead\ufea9. " +
                                "\ufedf\ufec4\ufed4\ufe8e \ufe81\ufea7\ufeae\ufef3\ufee6 \ufee7\ufeb4\ufea8\ufeea \ufef1 \ufee7\ufeae\ufee1 \ufe8d\ufed3\ufeb0\ufe8d\ufead \ufead\ufe8d" +
                                " \ufe8d\ufeaf \ufeed\ufe8f \ufeb3\ufe8e\ufef3\ufe96" +
                                " \ufee3\ufe98\ufeae\ufeed \ufea9\ufe8d\ufee7\ufee0\ufeee\ufea9" +
                                " \ufee7\ufee4\ufe8e\ufef3\ufef4\ufeaa.",
                        null, currentScreen.screen, AlertType.ERROR);
                break;
        }
        progressIndicator = null;
    }

    /**
     * The alert is shown over whatever screen is current when the callback arrives.
     */
    public void onMessageSent(Message message) {
        RmsStore.showAlert("\ufb58\ufef4\ufe8e\ufee1 \ufeb7\ufee4\ufe8e \ufe8d\ufead\ufeb3\ufe8e\ufedd \ufeb7\ufeaa.", null,
                currentScreen.screen, AlertType.INFO);
    }

    /**
     * This failure alert also goes over the current screen. No screen is popped and
     * progressIndicator is not touched.
     */
    public void onNetworkError() {
        RmsStore.showAlert(
                "\ufb58\ufef4\ufe8e\ufee1 " +
                        "\ufeb7\ufee4\ufe8e " +
                        "\ufe8d\ufead\ufeb3\ufe8e\ufedd " +
                        "\ufee7\ufeb8\ufeaa. " +
                        "\ufedf\ufec4\ufed4\ufe8e " +
                        "\ufee3\ufea0\ufeaa\ufea9\ufe8d " +
                        "\ufe8d\ufee3\ufe98\ufea4\ufe8e\ufee5 " +
                        "\ufedb\ufee8\ufef4\ufeaa.",
                null, currentScreen.screen, AlertType.ERROR);
    }
}
