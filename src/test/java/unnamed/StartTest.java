/*
 * Starts the shared MIDlet and checks that the main menu has eight options, that two DOWN presses
 * focus the third, and that the clock is visible with a three-part date; RIGHT_SOFT on the menu
 * must then leave no TehranMetro as the current MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void mainMenuShowsWithClockAndExitEndsTheMidlet() throws Exception {
        App.start();
        OptionList menu = (OptionList) App.current();
        assertEquals(8, ((ItemGroup) menu.content.getItem(0)).getItemCount());
        App.keys(App.DOWN, App.DOWN);
        assertEquals(2, menu.getSelectedIndex());
        java.lang.reflect.Field f = TehranMetroController.class.getDeclaredField("clock");
        f.setAccessible(true);
        ClockWidget clock = (ClockWidget) f.get(null);
        assertTrue(clock.visible);
        assertEquals(3, clock.currentDate.length);
        App.keys(App.RIGHT_SOFT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof midlet.TehranMetro);
    }
}
