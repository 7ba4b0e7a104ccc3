package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Static helpers: record store access, byte decoding, Persian numbers and dates, line-list cells,
 * route search and the clock hands.
 */
public final class RmsStore {

    /** Jalali month names, farvardin to esfand. */
    public static final String[] monthNames = {
        "\ufed3\ufeae\ufeed\ufead\ufea9\ufef3\ufee6",
        "\ufe8d\ufead\ufea9\ufef3\ufe92\ufeec\ufeb8\ufe96",
        "\ufea7\ufeae\ufea9\ufe8d\ufea9",
        "\ufe97\ufef4\ufeae",
        "\ufee3\ufeae\ufea9\ufe8d\ufea9",
        "\ufeb7\ufeec\ufeae\ufef3\ufeee\ufead",
        "\ufee3\ufeec\ufeae",
        "\ufe81\ufe91\ufe8e\ufee5",
        "\ufe81\ufeab\ufead",
        "\ufea9\ufef1",
        "\ufe91\ufeec\ufee4\ufee6",
        "\ufe8d\ufeb3\ufed4\ufee8\ufeaa"
    };

    private RmsStore() {
    }

    /** n (1 to 3) bytes at off as an unsigned big-endian number. */
    public static int readInt(byte[] data, int off, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = (v << 8) | (data[off + i] & 0xFF);
        }
        return v;
    }

    /** The UTF-16BE string in data[beg .. end). */
    public static String readString(int beg, int end, byte[] data) {
        char[] c = new char[(end - beg) >> 1];
        for (int k = 0; k < c.length; k++) {
            c[k] = (char)(((data[beg + 2*k] & 0xFF) << 8) | (data[beg + 2*k + 1] & 0xFF));
        }
        return new String(c);
    }

    /** The bytes of a record, or null when the store or the record is missing or empty. */
    public static byte[] readRecord(String store, int id) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore(store, false);
            data = rs.getRecord(id);
        } catch (RecordStoreException e) {
        } finally {
            close(rs);
        }
        return data == null || data.length == 0 ? null : data;
    }

    /** Stores data as record id, creating the store and the records before it as needed. */
    public static boolean writeRecord(String store, int id, byte[] data) {
        RecordStore rs = null;
        boolean ok = false;
        try {
            rs = RecordStore.openRecordStore(store, true);
            while (rs.getNextRecordID() <= id) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(id, data, 0, data.length);
            ok = true;
        } catch (RecordStoreException e) {
        } finally {
            close(rs);
        }
        return ok;
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * The digits of n as Persian digits, zero-padded to width (-1: no padding), least significant
     * first: the BitmapFont painter draws a string from right to left.
     */
    public static String formatNumber(int n, int width) {
        StringBuffer sb = new StringBuffer();
        do {
            sb.append((char)('\u06f0' + n % 10));
            n /= 10;
            width--;
        } while (n > 0 || width > 0);
        return sb.toString();
    }

    /** Minutes since midnight as minute ':' hour, in formatNumber's order; no wrap at 24 hours. */
    public static void appendTime(StringBuffer sb, int minutes) {
        sb.append(formatNumber(minutes % 60, 2)).append(':').append(formatNumber(minutes / 60, 2));
    }

    public static void showAlert(String text, Image image, Displayable screenBelow, AlertType type) {
        AlertScreen.show(Resources.display, new AlertScreen(null, text, image, type, Resources.DEFAULT_STYLE), screenBelow);
    }

    /** Line-list cell (row, 2y) is station y+1 of line row+1; (row, 2y+1) is station y+2 of -(row+1). */
    public static byte[] encodeCell(int row, int col) {
        int odd = col & 1;
        return new byte[] {(byte)(odd == 0 ? row + 1 : -(row + 1)), (byte)((col >> 1) + 1 + odd)};
    }

    /** The line-list cell {row, col} of a signed line and a station; the inverse of encodeCell. */
    public static int[] decodePair(int line, int station) {
        if (line > 0) {
            return new int[] {line - 1, (station - 1) << 1};
        }
        return new int[] {-line - 1, ((station - 2) << 1) + 1};
    }

    /** The picked {line, station} of a line-list picker, both 1-based. */
    public static int[] pickCoords(ItemList list) {
        return new int[] {list.getSelectedRow() + 1, ((ItemGroup)list.getSelectedGroup()).getSelectedIndex() + 1};
    }

    /** True for the same point or two points of one interchange. */
    public static boolean isSameStation(int l1, int s1, int l2, int s2) {
        for (Point p = TehranMetroController.stationData.buildNodeList(new Point(l1, s1)); p != null; p = p.parent) {
            if (p.x == l2 && p.y == s2) {
                return true;
            }
        }
        return false;
    }

    /**
     * The route with the fewest rides, then the fewest travel minutes, as (end, start) point pairs,
     * one pair per ride, the last ride first; null when there is none.
     */
    public static Vector findRoutes(int l1, int s1, int l2, int s2) {
        TimetableData data = TehranMetroController.stationData;
        Point s = new Point(l1, s1);
        Point e = new Point(l2, s2);
        Point[] nodes = data.buildGraph(s, e);
        Vector points = new Vector();
        for (int i = 0; i < nodes.length; i++) {
            for (Point p = nodes[i]; p != null; p = p.right) {
                p.weight = Integer.MAX_VALUE;
                points.addElement(p);
            }
        }
        // Dijkstra; a weight is rides << 16 plus travel minutes.
        Hashtable from = new Hashtable();
        s.weight = 0;
        while (!e.visited) {
            Point p = null;
            for (int i = 0; i < points.size(); i++) {
                Point q = (Point)points.elementAt(i);
                if (!q.visited && q.weight != Integer.MAX_VALUE && (p == null || q.weight < p.weight)) {
                    p = q;
                }
            }
            if (p == null) {
                return null;
            }
            p.visited = true;
            Point a = p;
            for (; a.left != null; a = a.left);
            for (; a != null; a = a.parent) {
                if (p.weight < a.weight) {
                    a.weight = p.weight;
                    from.put(a, p);
                }
            }
            for (Point q = nodes[p.x - 1]; q != null; q = q.right) {
                int w = p.weight + (1 << 16) + data.sumSliceOffset(p.x, p.y, q.y);
                if (q != p && w < q.weight) {
                    q.weight = w;
                    from.put(q, p);
                }
            }
        }
        Vector routes = new Vector();
        for (Point p = e; p != s; ) {
            Point q = (Point)from.get(p);
            // Points of one interchange are on different lines, so the same line means a ride.
            if (q.x == p.x) {
                routes.addElement(p);
                routes.addElement(q);
            }
            p = q;
        }
        return routes;
    }

    /**
     * The rides of a findRoutes result in travel order, one a line: line name, start and end
     * station. n (5 or 7 from the callers) has no meaning the code fixes, so it is not read.
     */
    public static void appendSteps(StringBuffer sb, Vector routes, int n) {
        TimetableData data = TehranMetroController.stationData;
        String[] lines = data.getItemNames();
        for (int i = routes.size() - 2; i >= 0; i -= 2) {
            Point end = (Point)routes.elementAt(i);
            Point start = (Point)routes.elementAt(i + 1);
            if (i != routes.size() - 2) {
                sb.append('\n');
            }
            sb.append("\ufea7\ufec2 ").append(lines[start.x - 1])
                .append(" \ufe8d\ufeaf ").append(data.getEntryName(start.x, start.y))
                .append(" \ufe97\ufe8e ").append(data.getEntryName(end.x, end.y));
        }
    }

    /**
     * A hand from radius r0 to r at angleDeg degrees clockwise from three o'clock, width pixels
     * thick, in the current colour.
     */
    public static void drawHand(int cx, int cy, int r0, int r, int angleDeg, int width, Graphics g) {
        double a = Math.toRadians(angleDeg);
        double dx = Math.cos(a);
        double dy = Math.sin(a);
        double hw = width / 2.0;
        int x1 = (int)Math.floor(cx + r0*dx - hw*dy + 0.5);
        int y1 = (int)Math.floor(cy + r0*dy + hw*dx + 0.5);
        int x2 = (int)Math.floor(cx + r0*dx + hw*dy + 0.5);
        int y2 = (int)Math.floor(cy + r0*dy - hw*dx + 0.5);
        int x3 = (int)Math.floor(cx + r*dx + hw*dy + 0.5);
        int y3 = (int)Math.floor(cy + r*dy - hw*dx + 0.5);
        int x4 = (int)Math.floor(cx + r*dx - hw*dy + 0.5);
        int y4 = (int)Math.floor(cy + r*dy + hw*dx + 0.5);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.fillTriangle(x1, y1, x3, y3, x4, y4);
    }

    /**
     * {day, month0, year} Gregorian to {day, month, year} Jalali, in place. Leap years follow the
     * 33-year rule of the present era (year % 33 in 1, 5, 9, 13, 17, 22, 26, 30); months 1-6 have
     * 31 days, 7-11 have 30, and 12 has 29, or 30 in a leap year.
     */
    public static void convertDate(int[] date) {
        int y = date[2];
        int m = date[1] + 1;
        if (m < 3) {
            y--;
            m += 12;
        }
        // days since 1 March of Gregorian year 0
        int g = 365*y + y/4 - y/100 + y/400 + (153*(m - 3) + 2)/5 + date[0] - 1;
        int jy = (g - JALALI_EPOCH)*33/12053;
        while (jalaliNewYear(jy + 1) <= g) jy++;
        while (jalaliNewYear(jy) > g) jy--;
        int doy = g - jalaliNewYear(jy);
        if (doy < 186) {
            date[1] = doy/31 + 1;
            date[0] = doy%31 + 1;
        } else {
            doy -= 186;
            date[1] = doy/30 + 7;
            date[0] = doy%30 + 1;
        }
        date[2] = jy;
    }

    /** The day (counted as in convertDate) of 1 Farvardin of year jy. */
    private static int jalaliNewYear(int jy) {
        // (8*jy + 21)/33 counts the leap years before jy; 1 Farvardin 1404 is 21 March 2025.
        return 365*jy + (8*jy + 21)/33 + JALALI_EPOCH;
    }

    private static final int JALALI_EPOCH = 226835;

    public static Style defaultStyle() {
        return Resources.DEFAULT_STYLE;
    }
}
