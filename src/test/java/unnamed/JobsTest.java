/*
 * Runs each main-menu job end to end on the one headless MIDlet that App starts, pressing keys as
 * a user would and comparing the screens with values computed directly from the loaded
 * TimetableData and the RmsStore helpers. Before each test, start launches the host only on its
 * first call in the JVM, and home backs out to the main menu with its first option focused, so
 * every key run here counts menu positions from the top. All tests share the running MIDlet and
 * the controller's static state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.App.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/**
 * One test a job, each driven by keys from the main menu.
 */
public class JobsTest {

    /**
     * The controller's own station data, read after start so that expected texts come from the
     * same instance the screens use rather than being hard-coded.
     */
    private TimetableData data;

    @Before
    public void toMainMenu() throws Exception {
        start();
        home();
        data = TehranMetroController.stationData;
    }

    /**
     * Builds a time string the way the screens do, by giving RmsStore.appendTime minutes since
     * midnight; time(7, 5) passes 425.
     */
    private static String time(int hour, int minute) {
        StringBuffer sb = new StringBuffer();
        RmsStore.appendTime(sb, hour * 60 + minute);
        return sb.toString();
    }

    @Test
    public void timetableShowsEveryDayType() throws Exception {
        // The first page of the timetable must match what formatTimetable(-1, 2, 0) builds from
        // the same data.
        keys(FIRE, FIRE, DOWN, FIRE);
        assertEquals(data.formatTimetable(-1, 2, 0), text(0));
        // RIGHT moves to the next tab, whose text holds one departure per line: 56 of them, the
        // first at 07:05.
        keys(RIGHT);
        String[] times = text(0).split("\n");
        assertEquals(56, times.length);
        assertEquals(time(7, 5), times[0]);
    }

    @Test
    public void quickListStoresUpToTenStations() throws Exception {
        // After two stations are marked and saved with LEFT_SOFT, the stored record holds two byte
        // pairs, 1,1 and -1,2.
        keys(FIRE, DOWN, FIRE, FIRE, DOWN, FIRE, LEFT_SOFT);
        assertArrayEquals(new byte[] {1, 1, -1, 2}, data.readStoredData());
        // The clock's private labels array, reached by reflection through the controller's static
        // clock, must have length 2 after the save.
        Field f = ClockWidget.class.getDeclaredField("labels");
        f.setAccessible(true);
        Field clock = TehranMetroController.class.getDeclaredField("clock");
        clock.setAccessible(true);
        assertEquals(2, ((String[]) f.get(clock.get(null))).length);
        // These two key runs mark more stations than the limit allows; saving then raises an alert
        // containing 10, and the stored record must be left as it was.
        keys(DOWN, FIRE, DOWN, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, RIGHT);
        keys(FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE, LEFT_SOFT);
        assertTrue(alertText().contains(RmsStore.formatNumber(10, -1)));
        assertArrayEquals(new byte[] {1, 1, -1, 2}, data.readStoredData());
    }

    @Test
    public void mapShowsServicesAndRoutes() throws Exception {
        // FIRE starts a selection on the map; RIGHT is pressed until the fourth selection
        // coordinate reaches 2, at most ten times, with a pause after each press.
        keys(DOWN, FIRE);
        MapScreen map = waitFor(MapScreen.class);
        keys(FIRE);
        for (int i = 0; i < 10 && map.getSelectionCoords()[3] != 2; i++) {
            keys(RIGHT);
            Thread.sleep(250);
        }
        // The expected route text is appendSteps over findRoutes(1, 1, 1, 2) with 7 as its last
        // argument.
        keys(LEFT_SOFT);
        StringBuffer steps = new StringBuffer();
        RmsStore.appendSteps(steps, RmsStore.findRoutes(1, 1, 1, 2), 7);
        assertEquals(steps.toString(), text(0));
        // This run ends on a list whose focused item must be the first service name of (1, 2); the
        // next run ends in an alert, and after it is dismissed the same map object must be on top
        // again.
        keys(RIGHT_SOFT, FIRE, LEFT_SOFT);
        assertEquals(data.getServiceNames(1, 2)[0], ((TextLabel) ((OptionList) current()).getSelectedItem()).getText());
        keys(RIGHT_SOFT, FIRE, LEFT_SOFT);
        assertNotNull(alertText());
        assertSame(map, current());
    }

    @Test
    public void servicesOfAStationAndTheirDescription() throws Exception {
        keys(DOWN, DOWN, FIRE, DOWN, DOWN, FIRE);
        OptionList services = (OptionList) current();
        // The services list opens focused on the first service of (1, 3), and its second entry
        // opens the description with index 1.
        assertEquals(data.getServiceNames(1, 3)[0], ((TextLabel) services.getSelectedItem()).getText());
        keys(DOWN, FIRE);
        assertEquals(data.getDescription(1, 3, 1), text(0));
    }

    /** Picks the source and destination of the form on top, each from its line-list picker. */
    private static void pickStations(int... destKeys) throws Exception {
        // The first run sets the source to the first entry of the first line; destKeys then choose
        // the destination before the last FIRE, DOWN.
        keys(FIRE, FIRE, DOWN, FIRE);
        keys(destKeys);
        keys(FIRE, DOWN);
    }

    @Test
    public void tripPlannerGivesTheDepartureAtTheSource() throws Exception {
        // Saving the empty planner form must give an alert whose text has two lines.
        keys(DOWN, DOWN, DOWN, FIRE, LEFT_SOFT);
        assertEquals(2, alertText().split("\n").length);
        // RIGHT, DOWN, DOWN, DOWN make the destination entry (2, 4), shown in item 1 under the
        // source (1, 1).
        pickStations(RIGHT, DOWN, DOWN, DOWN);
        assertEquals(data.getEntryName(1, 1), text(0));
        assertEquals(data.getEntryName(2, 4), text(1));
        // A time of 03:00 must give an alert; with 08:00 the result shows 07:40 and, in item 1,
        // the steps of the route from (1, 1) to (2, 4).
        type("0300");
        keys(LEFT_SOFT);
        assertNotNull(alertText());
        type("0800");
        keys(LEFT_SOFT);
        assertTrue(text(0).contains(time(7, 40)));
        StringBuffer steps = new StringBuffer();
        RmsStore.appendSteps(steps, RmsStore.findRoutes(1, 1, 2, 4), 5);
        assertEquals(steps.toString(), text(1));
    }

    @Test
    public void ticketTypesAreListed() throws Exception {
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        // One item per ticket type; item 1 joins the title and label of ticket 1 with a newline.
        assertEquals(data.getTicketCount(), ((BaseScreen) current()).content.getItemCount());
        assertEquals(data.getTicketTitle(1) + '\n' + data.getTicketLabel(1), text(1));
    }

    @Test
    public void ticketAdvisorPicksTheCheapest() throws Exception {
        // Saving the empty advisor form must give a three-line alert; with the same stations and
        // 50 typed, the result names ticket 1.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, LEFT_SOFT);
        assertEquals(3, alertText().split("\n").length);
        pickStations(RIGHT, DOWN, DOWN, DOWN);
        type("50");
        keys(LEFT_SOFT);
        assertTrue(text(0).contains(data.getTicketTitle(1)));
        // RIGHT_SOFT returns to the form, two DOWNs move focus on, and character codes 8, 8 then
        // '9' change the entry before saving, after which ticket 0 is named with its label in item
        // 1.
        keys(RIGHT_SOFT, DOWN, DOWN, 8, 8, '9', LEFT_SOFT);
        assertTrue(text(0).contains(data.getTicketTitle(0)));
        assertEquals(data.getTicketLabel(0), text(1));
    }

    @Test
    public void feedbackIsSentAsSms() throws Exception {
        // System.out is swapped for a buffer because the SmsCentre outbox prints each sent message
        // there; the finally block puts it back even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
            type("late train");
            keys(LEFT_SOFT);
            assertNotNull(alertText());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("SMS to sms://+15550100: late train"));
    }

    @Test
    public void aboutScreenOpens() throws Exception {
        // The eighth main-menu option opens a screen of three items with a title.
        keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(3, ((BaseScreen) current()).content.getItemCount());
        assertNotNull(current().getTitle());
    }
}
