/*
 * Tests RmsStore's static helpers on their own: Jalali date conversion, digit and time formatting,
 * cell encoding and record storage. setUpHost installs a proxy emulator only when none is set, so
 * it works both alone and after App has started the full headless host; TimetableDataTest calls it
 * for the same host.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.MemoryRecordStoreManager;

public class RmsStoreTest {

    /** The least host a plain test needs: an in-memory RMS, and a device so that new Command works. */
    @BeforeClass
    public static void setUpHost() {
        // Skipped when App.start has already set an emulator, so the full host is never replaced.
        if (MIDletBridge.getMicroEmulator() == null) {
            Object rms = new MemoryRecordStoreManager();
            // getRecordStoreManager is the only method of the emulator that RMS calls.
            MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(RmsStoreTest.class.getClassLoader(),
                    new Class<?>[] {MicroEmulator.class}, (p, m, a) -> rms));
            DeviceFactory.setDevice(new J2SEDevice());
        }
    }

    @Test
    public void convertsGregorianToJalali() {
        // Each row holds a Gregorian day, zero-based month and year, then the expected Jalali day,
        // month and year; rows on both sides of the first day of the Jalali year test the year
        // boundary. convertDate rewrites the array in place.
        int[][] pairs = {
            {17, 11, 2026, 26, 9, 1405}, {21, 2, 2025, 1, 1, 1404}, {20, 2, 2025, 30, 12, 1403},
            {20, 2, 2026, 29, 12, 1404}, {20, 2, 2024, 1, 1, 1403}, {1, 0, 2025, 12, 10, 1403}};
        for (int[] p : pairs) {
            int[] date = {p[0], p[1], p[2]};
            RmsStore.convertDate(date);
            // The failure message shows the input as year-month-day with the month made one-based,
            // e.g. 2025-3-21.
            assertArrayEquals(p[2] + "-" + (p[1] + 1) + "-" + p[0], new int[] {p[3], p[4], p[5]}, date);
        }
    }

    @Test
    public void numbersAreReversedPersianDigits() {
        // formatNumber writes Persian digits least significant first, so 1405 gives 5, 0, 4, 1; a
        // width of 2 pads 7 with a trailing zero, and -1 adds no padding.
        assertEquals("\u06f7\u06f0", RmsStore.formatNumber(7, 2));
        assertEquals("\u06f5\u06f0\u06f4\u06f1", RmsStore.formatNumber(1405, -1));
        StringBuffer sb = new StringBuffer();
        // appendTime takes minutes and writes reversed too: 425 reads 07:05, and 25*60 stays 25:00
        // with no wrap past midnight.
        RmsStore.appendTime(sb, 7*60 + 5);
        RmsStore.appendTime(sb.append(' '), 25*60);
        assertEquals("\u06f5\u06f0:\u06f7\u06f0 \u06f0\u06f0:\u06f5\u06f2", sb.toString());
    }

    @Test
    public void cellsEncodeBothDirections() {
        // The loop checks that decodePair undoes encodeCell for rows 0 to 2 and columns 0 to 5.
        assertArrayEquals(new byte[] {1, 2}, RmsStore.encodeCell(0, 2));
        assertArrayEquals(new byte[] {-1, 4}, RmsStore.encodeCell(0, 5));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 6; col++) {
                byte[] c = RmsStore.encodeCell(row, col);
                assertArrayEquals(new int[] {row, col}, RmsStore.decodePair(c[0], c[1]));
            }
        }
    }

    @Test
    public void recordsAreWrittenAndEmptyOnesReadAsNull() {
        // A store never written reads as null; writing record 3 leaves record 2 null, and writing
        // an empty array makes record 3 read as null again.
        assertNull(RmsStore.readRecord("absent", 1));
        assertTrue(RmsStore.writeRecord("test", 3, new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, RmsStore.readRecord("test", 3));
        assertNull(RmsStore.readRecord("test", 2));
        assertTrue(RmsStore.writeRecord("test", 3, new byte[0]));
        assertNull(RmsStore.readRecord("test", 3));
    }
}
