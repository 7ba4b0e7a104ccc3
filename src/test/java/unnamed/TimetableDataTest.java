/*
 * Checks TimetableData lookups against the shipped database files: next and previous trains,
 * interchange identity, routes across lines and service entries. load reuses RmsStoreTest's
 * in-memory host and installs the loaded data as the controller's static stationData before any
 * test runs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reads the shipped /c.db, /m.db and /s.db (two lines of four stations, (1,3) = (2,2)). */
public class TimetableDataTest {
    private static TimetableData d;

    @BeforeClass
    public static void load() {
        RmsStoreTest.setUpHost();
        d = new TimetableData();
        d.load();
        TehranMetroController.stationData = d;
    }

    @Test
    public void nextTrainFallsBackToTheNextDay() {
        // From (1, 1) the first train found from 420 minutes (07:00) is 07:10; from 22:00 none is
        // found and null comes back.
        assertArrayEquals(new int[] {7, 10}, d.findNextTime(1, 1, 0, 420));
        assertNull(d.findNextTime(1, 1, 0, 22*60));
        assertEquals(0, d.getTypeCode(1405, 5, 6));
        assertEquals(0x0600, d.getTimeCode(1, 1, 1405, 5, 5, 23, 0));
    }

    @Test
    public void previousTrainArrivesInTimeInBothDirections() {
        // dst 3 at 06:55 is the train leaving 1 at 06:50, exactly travel (2+3) minutes earlier
        assertArrayEquals(new int[] {6, 50}, d.findPrevTime(1, 1, 3, 7, 0, 0));
        // toward station 1: the '-' table at 3 (06:52) less the last segment's 2 minutes
        assertArrayEquals(new int[] {6, 50}, d.findPrevTime(1, 4, 3, 7, 0, 0));
        // after the last arrival at 4 (22:07) the last train, 22:00 from 1, still arrives in time
        assertArrayEquals(new int[] {22, 0}, d.findPrevTime(1, 1, 4, 23, 0, 0));
    }

    @Test
    public void interchangePointsAreOneStation() {
        assertTrue(RmsStore.isSameStation(1, 3, 2, 2));
        assertTrue(RmsStore.isSameStation(1, 2, 1, 2));
        assertFalse(RmsStore.isSameStation(1, 2, 2, 2));
    }

    @Test
    public void routeChangesLineAtTheInterchange() {
        // The route is listed destination first: (2, 4), the interchange as (2, 2) and then (1,
        // 3), and the source (1, 1); appendSteps still writes the source line's step first, one
        // step per line ridden.
        Vector r = RmsStore.findRoutes(1, 1, 2, 4);
        int[][] expected = {{2, 4}, {2, 2}, {1, 3}, {1, 1}};
        assertEquals(expected.length, r.size());
        for (int i = 0; i < expected.length; i++) {
            Point p = (Point)r.elementAt(i);
            assertArrayEquals(expected[i], new int[] {p.x, p.y});
        }
        StringBuffer sb = new StringBuffer();
        RmsStore.appendSteps(sb, r, 5);
        String[] lines = d.getItemNames();
        assertEquals(step(lines[0], 1, 1, 3) + "\n" + step(lines[1], 2, 2, 4), sb.toString());
    }

    /**
     * Builds one expected step from fixed joining text around the line name and the two entry
     * names, in the order appendSteps writes them.
     */
    private static String step(String line, int l, int from, int to) {
        return "\ufea7\ufec2 " + line + " \ufe8d\ufeaf " + d.getEntryName(l, from) + " \ufe97\ufe8e " + d.getEntryName(l, to);
    }

    @Test
    public void serviceEntriesAreSevenBytesApart() {
        // The services of (2, 2) and descriptions 0 and 1 of (1, 1) are compared with fixed
        // strings from the shipped files.
        assertArrayEquals(new String[] {"\ufe97\ufee0\ufed4\ufee6", "\ufe91\ufee0\ufef4\ufe96"}, d.getServiceNames(2, 2));
        assertEquals("\ufe91\ufe8e\ufedf\ufe8e", d.getDescription(1, 1, 0));
        assertEquals("\ufb58\ufe8e\ufef3\ufef4\ufee6", d.getDescription(1, 1, 1));
    }
}
