package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless mode, with the SMS stand-in,
 * and drives it by keys as a user does.
 */
final class App {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static DisplayAccess access;

    static synchronized void start() throws Exception {
        if (access != null) return;
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "SmsCentre",
                "midlet.TehranMetro", "--propertiesjad", "TehranMetro.jad"});
        access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor(OptionList.class);
    }

    static Displayable current() {
        return ScreenManager.instance == null ? null : ScreenManager.instance.currentDisplayable;
    }

    /** Presses and releases each key; a key code >= 0 is a typed character. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            access.keyPressed(code);
            settle();
            access.keyReleased(code);
            settle();
        }
    }

    static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) keys(text.charAt(i));
    }

    /** Waits until the event queue is empty and the controller has handled its command. */
    static void settle() throws Exception {
        flush();
        Field pending = TehranMetroController.class.getDeclaredField("pendingCommand");
        pending.setAccessible(true);
        for (int i = 0; i < 500 && pending.get(null) != null; i++) Thread.sleep(10);
        flush();
    }

    /** Runs the queued events, then paints the screen as the display would. */
    private static void flush() throws InterruptedException {
        onEventThread(new Runnable() {
            public void run() {
                if (ScreenManager.instance != null) {
                    access.paint(Image.createImage(ScreenManager.getScreenWidth(), ScreenManager.getScreenHeight()).getGraphics());
                }
            }
        });
    }

    /** Runs r on the event thread, where the host's own events run, and waits for it. */
    static void onEventThread(final Runnable r) throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = {false};
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                r.run();
                synchronized (done) {
                    ran[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            if (!ran[0]) done.wait(5000);
        }
    }

    /** Waits up to 10 s for a screen of the class and returns it. */
    static <T> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) Thread.sleep(50);
        settle();
        return type.cast(current());
    }

    /** The type code of the controller's current screen. */
    static int screenType() throws Exception {
        Field f = TehranMetroController.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        return ((ScreenLauncher) f.get(null)).type;
    }

    /** Waits for an alert, reads its text and dismisses it. */
    static String alertText() throws Exception {
        AlertScreen alert = waitFor(AlertScreen.class);
        String text = ((TextLabel) alert.content.getItem(0)).getText();
        keys(LEFT_SOFT);
        return text;
    }

    /** The text of item i of the current form. */
    static String text(int i) {
        return ((TextLabel) ((BaseScreen) current()).content.getItem(i)).getText();
    }

    /** Goes back to the main menu, dismissing alerts, and focuses its first option. */
    static void home() throws Exception {
        for (int i = 0; i < 10 && !(screenType() == 0 && current() instanceof OptionList); i++) {
            keys(current() instanceof AlertScreen ? LEFT_SOFT : RIGHT_SOFT);
        }
        while (((OptionList) current()).getSelectedIndex() > 0) keys(UP);
    }
}
