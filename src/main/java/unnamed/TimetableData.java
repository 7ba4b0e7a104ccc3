/*
 * Reads three binary databases and answers queries over them. The first holds calendar pages and
 * group names, the second holds line, stop, timetable, route graph, image and ticket data, and the
 * third holds service entries. load() must run before any query, because it allocates rmsCache and
 * parses the header fields that every offset calculation uses. Each query calls loadData, which
 * returns the cached array or fills it from a record store, falling back to a bundled resource.
 * Fields are then found by arithmetic on those header values and read with RmsStore helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class TimetableData {
  /* header values of the database files */
  int pageCount;
  /**
   * Read from c0 bytes 0-1 and subtracted by pageIndex from the raw 31-days-per-month day number.
   */
  int indexBias;
  /**
   * Count of 9-byte entries in the c1 index; it sizes getItemNames' result and buildGraph's bucket
   * array.
   */
  int itemCount;
  /**
   * Number of 6-byte group name records starting at c0 byte 5; it also sets the page record start
   * and the per-stop stride in readField.
   */
  int groupCount;
  /**
   * Start of the c1 index, where entry n (1-based) sits at indexOffset + 9*(n-1), written in the
   * code as 8*k + k.
   */
  int indexOffset;
  /**
   * Number of slots readTable decodes from the grid.
   */
  int slotCount;
  /**
   * Start of the 10-byte-per-slot grid read by readTable.
   */
  int gridOffset;
  /**
   * Start of the encoded image inside c1, used with imageLength by getImage.
   */
  int imageOffset;
  int imageLength;
  /**
   * Start of the edge list read by buildGraph and buildNodeList.
   */
  int tableOffset;
  /**
   * Start of the ticket block: ticket count, threshold count, thresholds, then 25-byte ticket
   * records.
   */
  int headerOffset;

  /* RMS data cache [0]: c.db, [1]: m.db, [2]: s.db */
  byte[][] rmsCache;

  /* cached image */
  Image cachedImage;

  /* name of the page for a date */
  public String getName(int y, int m, int d) {
    // Page records follow the 5-byte header and the group records, 7 bytes each (8*index - index):
    // a type byte, then a 3-byte name start and a 3-byte name end. With groupCount 2 and index 3,
    // the type byte is at 38 and the bounds are at 39 and 42.
    int index = pageIndex(y, m, d);

    // Dates before the first page or past the last produce an out-of-range index and yield null.
    if (index < pageCount && index >= 0) {
      /* RMS c0 */
      byte[] data = loadData(0);

      return RmsStore.readString(RmsStore.readInt(data, 6 + 6*groupCount +
					   8*index - index, 3),
			RmsStore.readInt(data, 9 + 6*groupCount +
					   8*index - index, 3), data);
    } else
      return null;
  }

  /* group names */
  public String[] getNames() {
    /* RMS c0 */
    byte[] data = loadData(0);

    String names[] = new String[groupCount];

    // Group record i is the pair of 3-byte string bounds at 5 + 6*i and 8 + 6*i.
    for (int i = 0; i < groupCount; i++)
      names[i] = RmsStore.readString(RmsStore.readInt(data, 5 + 6*i, 3),
			    RmsStore.readInt(data, 8 + 6*i, 3), data);

    return names;
  }

  /* timetable */
  public String formatTimetable(int line, int stop, int col) {
    StringBuffer out = new StringBuffer();

    /* RMS c1 */
    byte[] data = loadData(1);

    /* table offset */
    int ptr = readField(data, line, findOffset(data,line), stop, col);

    // A cell starts with a 2-byte journey count, then the hour and minute bytes of the first
    // departure, then pairs of a signed gap byte and an unsigned run length.
    int types = RmsStore.readInt(data, ptr, 2);
    int p = 0;
    // h holds minutes since midnight; hour 7 and minute 15 give 435.
    int h = (int)data[ptr+2]*60 + (int)data[ptr+3];
    int j = ptr+4;

    /* `types' counts journeys, not (gap, len) pairs */
    while (p < types) {
      int gap = (int)data[j++];
      int len = RmsStore.readInt(data, j++, 1);

      // A negative gap skips its pair without adding its run to p.
      if (gap < 0) continue;

      // With h 435, gap 10 and len 3, this prints 435, 445 and 455 and leaves h at 465.
      for (int k = 0; k < len; k++, h += gap) {
	// The newline goes before every time except the first, so the output has no leading or
	// trailing separator.
	if (k != 0 || p != 0) out.append("\n");

	RmsStore.appendTime(out, h);
      }

      p += len;
    }

    /* final time */
    out.append("\n");
    // h has been stepped one gap past the last printed time, and that time is added as the last
    // entry.
    RmsStore.appendTime(out, h);

    return out.toString();
  }

  /**
   * Returns {hour, minute} of the first departure strictly after minute beg in the cell chosen by
   * line, stop and col, or null if there is none.
   */
  public int[] findNextTime(int line, int stop,
			    int col, int beg) {
    /* RMS c1 */
    byte[] data = loadData(1);

    /* table offset */
    int ptr = readField(data, line, findOffset(data,line), stop, col);

    int types = RmsStore.readInt(data, ptr, 2);
    int p = 0;
    int h = (int)data[ptr+2]*60 + (int)data[ptr+3];
    int z = h;
    int j = ptr+4;

    while (p < types) {
      int gap = (int)data[j++];
      int len = RmsStore.readInt(data, j++, 1);

      if (gap < 0) continue;

      // nh is one gap past the run's last time, matching the final time formatTimetable prints.
      int nh = h + gap*len;

      // Runs that end at or before beg are skipped whole, carrying h forward.
      if (beg >= nh) {
	p += len;
	h = nh;
	continue;
      }

      // Rounds beg down to the run's grid and adds one gap. With h 435, gap 10 and beg 440, this
      // gives 445, and beg 445 gives 455. A beg before the first departure z returns z.
      if (beg >= z)
	h = beg - (beg - h)%gap + gap;
      else
	h = z;
      break;
    }

    // break leaves p below types, so equality means no run matched, which includes a cell with
    // zero journeys.
    if (p == types) {
      /* beg beyond last journey */
      return null;
    }

    int minutes = h%60;
    int hours = h/60;

    int[] ans = new int[2];
    ans[0] = hours;
    ans[1] = minutes;

    return ans;
  }

  /**
   * Returns the unsigned type byte of the date's page, or 0 outside the page range; getTimeCode
   * uses it as the column of the timetable cell.
   */
  public int getTypeCode(int y, int m, int d) {
    int day = pageIndex(y, m, d);
    int code = 0;

    if (day < pageCount && day >= 0) {
      /* RMS c0 */
      byte[] data = loadData(0);
      byte b = data[6*groupCount + 5 + 8*day - day];
      // Bytes are signed in Java, so 256 is added to read the value as 0-255.
      code = b < 0 ? ((int)b + 256) : (int)b;
    }

    return code;
  }

  /* return value: 0xHHMM */
  public short getTimeCode(int line, int stop, int y, int m, int d, int h, int min) {
    int[] t = null;
    // Query time in minutes since midnight; 8:05 gives 485.
    int wh = h*60 + min;
    int bound = getTypeCode(y, m, d);

    /* find time */
    t = findNextTime(line, stop, bound, wh);

    // Searches again from minute 0 using the next day's type code. d+1 may be 32, which pageIndex
    // maps to day 1 of the following month, or of the next year when m is 12.
    if (t == null)
      /* take from the next day */
      t = findNextTime(line, stop, getTypeCode(y,m,d+1), 0);

    /* throws if no time was found */
    return (short)((t[0] << 8) | t[1]);
  }

  /**
   * Finds the departure from src that reaches dst no later than h:m, by searching dst's cell in
   * the direction that the order of src and dst selects.
   */
  public int[] findPrevTime(int line, int src, int dst, int h, int m, int bound) {
    /* RMS c1 */
    byte[] data = loadData(1);

    /* table offset */
    int ptr = readField(data, dst < src ? -line : line, findOffset(data, line), dst, bound);

    int types = RmsStore.readInt(data, ptr, 2);
    int p = 0;
    int wh = h*60 + m;
    int beg = data[ptr+2]*60 + data[ptr+3];
    int h2 = beg;
    int j = ptr+4;

    while (p < types) {
      int gap = (int)data[j++];
      int len = RmsStore.readInt(data, j++, 1);

      if (gap < 0) continue;

      int nh = h2 + gap*len;

      // At or after the last time at dst, the last train is the one to take.
      if (p + len == types && wh > nh) wh = nh;

      if (wh > nh) {
	p += len;
	h2 = nh;
	continue;
      }

      // wh is now within this run and not before the first arrival beg; an earlier wh falls
      // through to the null below.
      if (wh >= beg) {
	/* last time slot at `dst' not after wh,
	   minus the time between `src' and `dst'
	*/
	wh = wh - (wh - h2)%gap - sumSliceOffset(line, src, dst);
	/* +line and -line select the two direction tables */
	if (dst < src) line = -line;

	/* get corresponding time in `src' */
	return findNextTime(line, src, bound, wh - 1);
      }

      return null;
    }

    /* no journeys */
    return null;
  }

  /**
   * Each index entry holds a 3-byte block pointer, then the 3-byte start and end of the item's
   * name.
   */
  public String[] getItemNames() {
    /* RMS c1 */
    byte[] data = loadData(1);

    String[] names = new String[itemCount];

    int off = indexOffset;

    for (int i = 0; i < itemCount; i++, off += 9) {
      int name = RmsStore.readInt(data, off + 3, 3);
      int nameEnd = RmsStore.readInt(data, off + 6, 3);

      names[i] = RmsStore.readString(name, nameEnd, data);
    }

    return names;
  }

  public String getItemName(int n) {
    /* RMS c1 */
    byte[] data = loadData(1);

    // n is 1-based, so n 1 reads the name bounds of the entry at indexOffset.
    int off = indexOffset + 3 + 8*(n-1) + (n-1);

    return RmsStore.readString(RmsStore.readInt(data, off, 3),
		      RmsStore.readInt(data, off + 3, 3), data);
  }

  public String[] getGroupNames(int num) {
    /* RMS c1 */
    byte[] data = loadData(1);

    // The sign of num is dropped, so both directions of a line return the same names.
    int off = indexOffset + 8*((num < 0 ? -num : num)-1)
	      + (num < 0 ? -num : num)-1;

    off = RmsStore.readInt(data, off, 3);

    // The first byte of the line's block is its unsigned name count.
    int count = data[off] < 0 ? (int)data[off] + 256 : (int)data[off];
    // Name records of 6 bytes begin 2*count - 1 bytes after the count byte; count 5 at 1000 puts
    // them at 1009 to 1038.
    off = off + 2*count - 1;

    String names[] = new String[count];

    for (int i = 0; i < count; i++) {
      int name = RmsStore.readInt(data, off, 3);
      int nameEnd = RmsStore.readInt(data, off + 3, 3);

      off += 6;

      names[i] = RmsStore.readString(name, nameEnd, data);
    }

    return names;
  }

  /**
   * entry is 1-based and indexes the same 6-byte name records that getGroupNames walks.
   */
  public String getEntryName(int line, int entry) {
    int id;

    /* RMS c1 */
    byte[] data = loadData(1);

    id = line < 0 ? -line : line;
    entry--;
    id -= 1;

    int off = indexOffset + 8*id + id;
    off = RmsStore.readInt(data, off, 3);

    int count = data[off] < 0 ? (int)data[off] + 256 : (int)data[off];
    // Count 5 at 1000 with entry 2 gives 1000 + 9 + 6 = 1015.
    off = off + 2*count - 1 + 4*entry + entry + entry;

    return RmsStore.readString(RmsStore.readInt(data, off, 3),
		      RmsStore.readInt(data, off + 3, 3), data);
  }

  /**
   * Sums the unsigned bytes at positions b to e-1 after the start of the line's block, and gives
   * the same result for either order of b and e.
   */
  public short sumSlice(int line, int b, int e) {
    if (e < b) {
      int tmp = b;
      b = e;
      e = tmp;
    }

    byte[] data = loadData(1);
    int off = indexOffset + 8*(line-1) + line-1;
    off = RmsStore.readInt(data, off, 3);

    short sum = 0;

    for (int i = b; i < e; i++) {
      int b2 = data[off + i];

      if (b2 < 0)
	b2 += 256;

      sum += b2;
    }

    return sum;
  }

  public int sumSliceOffset(int i, int b, int e) {
    if (e < b) {
      int tmp = b;
      b = e;
      e = tmp;
    }

    byte[] data = loadData(1);
    int off = indexOffset + 8*(i-1) + i-1;
    off = RmsStore.readInt(data, off, 3);

    /* first unsigned byte is the distance to the slice values */
    int offset = data[off];

    if (offset < 0)
      offset += 256;

    off = off + offset - 1;

    short sum = 0;

    for (int i2 = b; i2 < e; i2++) {
      int b2 = data[off + i2];

      if (b2 < 0)
	b2 += 256;

      sum += b2;
    }

    return sum;
  }

  /**
   * Linear scan along right links for the point at (x, y); null when absent.
   */
  private Point findNode(Point root, int x, int y) {
    for (Point p = root; p != null; p = p.right)
      if (p.y == y && p.x == x)
	return p;

    return null;
  }

  /* join the end of root's chain with the start of x's chain */
  private void joinChains(Point root, Point x) {
    // Walks root forward along parent links to its chain's end and x back along left links to its
    // chain's start.
    for (; root.parent != null; root = root.parent);
    for (; x.left != null; x = x.left);
    // Linking ends instead of the given points keeps each merged chain a single path, with parent
    // pointing forward and left pointing back.
    root.parent = x;
    x.left = root;
  }

  /**
   * Builds buckets where nodes[k-1] heads a right-linked list of the points with x equal to k,
   * seeded with s and e so that edges reuse them. Each edge then joins the chains of its two
   * endpoints.
   */
  public Point[] buildGraph(Point s, Point e) {
    /* RMS c1 */
    byte[] data = loadData(1);

    Point[] nodes = new Point[itemCount];

    int off = tableOffset;

    // Edge list: a 2-byte count, then 4 signed bytes per edge giving start x, start y, end x and
    // end y.
    int card = RmsStore.readInt(data, off, 2);
    off += 2;

    s.right = nodes[s.x - 1];
    nodes[s.x - 1] = s;
    e.right = nodes[e.x - 1];
    nodes[e.x - 1] = e;

    for (int i = 0; i < card; i++) {
      int sox = data[off++];
      int soy = data[off++];
      int eox = data[off++];
      int eoy = data[off++];

      Point cs = findNode(nodes[sox - 1], sox, soy);
      if (cs == null) {
	cs = new Point(sox, soy);
	cs.right = nodes[sox - 1];
	nodes[sox - 1] = cs;
      }
      Point ce = findNode(nodes[eox - 1], eox, eoy);
      if (ce == null) {
	ce = new Point(eox, eoy);
	ce.right = nodes[eox - 1];
	nodes[eox - 1] = ce;
      }

      joinChains(cs, ce);
    }

    return nodes;
  }

  /**
   * Builds the same chains as buildGraph but keeps every point on one right-linked list headed by
   * s.
   */
  public Point buildNodeList(Point s) {
    /* RMS c1 */
    byte[] data = loadData(1);

    int off = tableOffset;

    int card = RmsStore.readInt(data, off, 2);
    off += 2;

    Point root = s;

    for (int i = 0; i < card; i++) {
      int sox = data[off++];
      int soy = data[off++];
      int eox = data[off++];
      int eoy = data[off++];

      Point cs = findNode(root, sox, soy);
      if (cs == null) {
	cs = new Point(sox, soy);
	cs.right = root;
	root = cs;
      }
      Point ce = findNode(root, eox, eoy);
      if (ce == null) {
	ce = new Point(eox, eoy);
	ce.right = root;
	root = ce;
      }

      joinChains(cs, ce);
    }

    // Clearing right links leaves only the chain links built by joinChains.
    while (root != null) {
      Point next = root.right;
      root.right = null;
      root = next;
    }

    /* `s' endpoint! */
    for (; s.left != null; s = s.left);

    // The returned point starts the chain containing s, and parent links lead from it to the other
    // end.
    return s;
  }

  public Image getImage() {
    Image t;

    try {
      if (cachedImage == null) {
	/* RMS c1 */
	byte[] data = loadData(1);
	// The encoded image is the imageLength bytes at imageOffset inside
	// c1. The cache is set only on success, so a failed decode is retried on the next call.
	cachedImage = t = Image.createImage(data, imageOffset, imageLength);
      } else
	t = cachedImage;
    } catch (Throwable e) {
      // Any exception or error during decoding yields null.
      t = null;
    }

    return t;
  }

  /**
   * Returns 8 rows of slotCount values. For each slot, the grid stores rows 0 and 1 as 2-byte
   * big-endian values and rows 2 to 7 as single bytes, 10 bytes per slot.
   */
  public short[][] readTable() {
    short[][] data = new short[8][];

    for (int i = 0; i < 8; i++)
      data[i] = new short[slotCount];

    byte[] ap = loadData(1);
    int p = gridOffset;

    for (int i = 0; i < slotCount; i++)
      for (int j = 0; j < 8; j++) {
	if (j < 2) {
	  int b1 = ap[p], b2 = ap[p+1];

	  if (b1 < 0) b1 += 256;
	  if (b2 < 0) b2 += 256;

	  data[j][i] = (short)b1;
	  data[j][i] <<= 8;
	  // Bytes 0x01 and 0x2C give 300; values of 0x8000 and above become negative shorts.
	  data[j][i] |= b2;

	  p += 2;
	} else {
	  int b1 = ap[p];

	  if(b1 < 0) b1 += 256;

	  data[j][i] = (short)b1;
	  p++;
	}
      }

    return data;
  }

  /**
   * The ticket count is the unsigned byte at headerOffset.
   */
  public int getTicketCount() {
    int ptr = headerOffset;
    byte[] ap = loadData(1);

    int b = ap[ptr];

    if (b < 0)
      b += 256;

    return b;
  }

  public String getTicketTitle(int v) {
    int ptr = headerOffset + 2;
    byte[] ap = loadData(1);

    int b = ap[headerOffset + 1];

    if (b < 0)
      b += 256;

    // Skips the b threshold bytes and then v 25-byte ticket records (8v + 16v + v). With b 3 and v
    // 2, the record starts at headerOffset + 55.
    ptr += b + 8*v + (v<<4) + v;
    // Bytes 1-6 of a ticket record hold the title bounds.
    int beg = RmsStore.readInt(ap, ptr+1, 3);
    int end = RmsStore.readInt(ap, ptr+4, 3);

    return RmsStore.readString(beg, end, ap);
  }

  public Image getTicketIcon(int x) {
    int ptr = headerOffset + 2;
    byte[] ap = loadData(1);

    int b = ap[headerOffset + 1];

    if (b < 0)
      b += 256;

    ptr += b + 8*x + (x<<4) + x;
    int beg = RmsStore.readInt(ap, ptr + 19, 3);
    int len = RmsStore.readInt(ap, ptr + 22, 3);
    Image t = null;

    // A length of zero marks a ticket without an icon.
    if (len <= 0) return t;

    t = Image.createImage(ap, beg, len);
    return t;
  }

  public String getTicketLabel(int x) {
    byte[] ap = loadData(1);
    int ptr = headerOffset + 2;

    int b = ap[headerOffset + 1];

    if (b < 0) b += 256;

    ptr += b + 8*x + (x<<4) + x;
    // Bytes 7-12 of the record hold the label bounds.
    int lab = RmsStore.readInt(ap, ptr + 7, 3);
    int end = RmsStore.readInt(ap, ptr + 10, 3);

    return RmsStore.readString(lab, end, ap);
  }

  public int getTicketCost(int x, int n, int m, int b) {
    byte[] ap = loadData(1);

    int ptr = headerOffset + 2;

    int c = ap[headerOffset + 1];

    if (c < 0)
      c += 256;

    ptr += c + 8*x + (x<<4) + x;

    // Byte 0 of the record selects the pricing mode, and bytes 13-15 point to its 2-byte price
    // table.
    int op = ap[ptr];
    int ptr2 = RmsStore.readInt(ap, ptr + 13, 3);
    int v2;

    if (op == 0) {
      /* piecewise: linear search over the thresholds */
      for (int i = 0; i < c; i++) {
	int v1 = ap[headerOffset + 2 + i];

	if (v1 < 0) v1 += 256;

	if (b <= v1) {
	  // Price i sits at ptr2 + 2*i, paired with threshold i. With thresholds 5 and 10 and b 7,
	  // price 1 is used.
	  v2 = RmsStore.readInt(ap, ptr2 + (i<<1), 2);
	  return m*v2;
	}
      }

      /* largest available */
      v2 = RmsStore.readInt(ap, ptr2 + (c<<1) - 2, 2);
      return m*v2;
    } else {
      v2 = RmsStore.readInt(ap, ptr2, 2);
      // Any nonzero mode charges n times the first price and ignores b and m.
      return n*v2;
    }
  }

  public String[] getServiceNames(int z, int a) {
    byte[] ap = loadData(2);

    int c = ap[0];

    if (c < 0) c += 256;

    // s.db starts with a count c and c 12-byte records. Next comes a table of 3-byte pointers
    // indexed by z (1-based), each leading to a table indexed by a (1-based) that points to a
    // count byte followed by 7-byte entries.
    int ptr = RmsStore.readInt(ap, 1 + 12*c + (z-1)*2 + (z-1),3);
    ptr = RmsStore.readInt(ap, ptr + (a-1)*2 + (a-1), 3);
    c = ap[ptr];

    if (c < 0) c = c + 256;

    String[] names = new String[c];

    for (int i = 0; i < c; i++) {
      // Entries are 7 bytes after the count byte; the first byte indexes a 12-byte record.
      int n = ap[ptr + 1 + 7*i];
      if (n < 0) n = n + 256;

      names[i] = RmsStore.readString
        (RmsStore.readInt(ap,1 + 12*n, 3), RmsStore.readInt(ap, 1 + 12*n + 3, 3), ap);
    }

    return names;
  }

  public Image[] getServiceIcons(int z, int a) {
    byte[] ap = loadData(2);

    int c = ap[0];

    if (c < 0) c += 256;

    int ptr = RmsStore.readInt(ap, 1 + 12*c + (z-1)*2 + (z-1),3);
    ptr = RmsStore.readInt(ap, ptr + (a-1)*2 + (a-1), 3);
    c = ap[ptr];

    if (c < 0) c = c + 256;

    Image[] names = new Image[c];

    for (int i = 0; i < c; i++) {
      int n = ap[ptr + 1 + 7*i];
      if (n < 0) n = n + 256;
      int beg = RmsStore.readInt(ap, 1 + 12*n + 6, 3);
      int len = RmsStore.readInt(ap, 1 + 12*n + 9, 3);

      // Entries with a zero icon length stay null.
      if (len > 0) names[i] = Image.createImage(ap, beg, len);
    }

    return names;
  }

  public String getDescription(int z, int t, int a) {
    byte[] ap = loadData(2);

    int c = ap[0];

    if (c < 0) c += 256;

    int ptr = RmsStore.readInt(ap, 1 + 12*c + (z-1)*2 + (z-1), 3);
    ptr = RmsStore.readInt(ap, ptr + (t-1)*2 + (t-1), 3);
    // a counts from 0 here: entry a starts at ptr + 1 + 7*a, and its bytes 1-6 hold the
    // description bounds.
    ptr += 7*a + 2;

    return RmsStore.readString(RmsStore.readInt(ap, ptr, 3), RmsStore.readInt(ap, ptr + 3, 3), ap);
  }

  public void load() {
    // Any earlier cache is dropped here, so every database is read again on first use.
    rmsCache = new byte[3][];

    /* RMS c0 */
    byte[] ap = loadData(0);

    /* header of c.db */
    this.indexBias = ap[0] < 0 ? ap[0] + 256 : ap[0];
    // c0 header fields are big-endian unsigned: bytes 0-1 indexBias, 2-3 pageCount, 4 groupCount.
    this.indexBias <<= 8;
    this.indexBias += ap[1] < 0 ? ap[1] + 256 : ap[1];
    this.pageCount = ap[2] < 0 ? ap[2] + 256 : ap[2];
    this.pageCount <<= 8;
    this.pageCount += ap[3] < 0 ? ap[3] + 256 : ap[3];
    this.groupCount = ap[4] < 0 ? ap[4] + 256 : ap[4];

    /* RMS c1 */
    ap = loadData(1);

    /* header of m.db */
    this.itemCount = ap[0] < 0 ? ap[0] + 256 : ap[0];
    // c1 header: byte 0 itemCount, 1-3 indexOffset, 4-5 slotCount, 6-8 gridOffset, 9-11
    // imageOffset, 12-14 imageLength, 15-17 headerOffset, 18-20 tableOffset.
    this.indexOffset = ap[1] < 0 ? ap[1] + 256 : ap[1];
    this.indexOffset <<= 8;
    this.indexOffset += ap[2] < 0 ? ap[2] + 256 : ap[2];
    this.indexOffset <<= 8;
    this.indexOffset += ap[3] < 0 ? ap[3] + 256 : ap[3];
    this.slotCount = ap[4] < 0 ? ap[4] + 256 : ap[4];
    this.slotCount <<= 8;
    this.slotCount += ap[5] < 0 ? ap[5] + 256 : ap[5];
    this.gridOffset = ap[6] < 0 ? ap[6] + 256 : ap[6];
    this.gridOffset <<= 8;
    this.gridOffset += ap[7] < 0 ? ap[7] + 256 : ap[7];
    this.gridOffset <<= 8;
    this.gridOffset += ap[8] < 0 ? ap[8] + 256 : ap[8];
    this.imageOffset = ap[9] < 0 ? ap[9] + 256 : ap[9];
    this.imageOffset <<= 8;
    this.imageOffset += ap[10] < 0 ? ap[10] + 256 : ap[10];
    this.imageOffset <<= 8;
    this.imageOffset += ap[11] < 0 ? ap[11] + 256 : ap[11];
    this.imageLength = ap[12] < 0 ? ap[12] + 256 : ap[12];
    this.imageLength <<= 8;
    this.imageLength += ap[13] < 0 ? ap[13] + 256 : ap[13];
    this.imageLength <<= 8;
    this.imageLength += ap[14] < 0 ? ap[14] + 256 : ap[14];
    this.headerOffset = ap[15] < 0 ? ap[15] + 256 : ap[15];
    this.headerOffset <<= 8;
    this.headerOffset += ap[16] < 0 ? ap[16] + 256 : ap[16];
    this.headerOffset <<= 8;
    this.headerOffset += ap[17] < 0 ? ap[17] + 256 : ap[17];
    this.tableOffset = ap[18] < 0 ? ap[18] + 256 : ap[18];
    this.tableOffset <<= 8;
    this.tableOffset += ap[19] < 0 ? ap[19]+256 : ap[19];
    this.tableOffset <<= 8;
    this.tableOffset += ap[20] < 0 ? ap[20]+256 : ap[20];
  }

  /* page index of the date, 31 days per month, 12 months per year */
  protected int pageIndex(int y, int m, int d) {
    // Every month counts as 31 slots, so (1387, 1, 1) gives 372 - indexBias; day 32 of a month
    // lands on day 1 of the next.
    return 372*(y - 1386) + 31*(m-1) + (d-1) - indexBias;
  }

  /* start of the line's tables in RMS c1 */
  protected int findOffset(byte[] data, int line) {
    /* offset id to offset index */
    line = line < 0 ? -line : line;
    line -= 1;

    line = indexOffset + 8*line + line;
    int offset = RmsStore.readInt(data, line, 3);

    // The block header is 8*count - 1 bytes, so count 5 at 1000 puts the tables at 1039.
    return offset + ((data[offset] < 0 ? data[offset] + 256 : (int)data[offset])<<3) - 1;
  }

  /**
   * Cells are CELL_SIZE bytes, groupCount per stop; stop is 1-based and col 0-based. With
   * groupCount 4, stop 2, col 1 and a negative line, the pointer is read at offset + 3 + 24 + 6.
   */
  protected int readField(byte[] data, int line, int offset, int stop, int col) {
    /* offset = offset + CELL_SIZE*groupCount*(stop-1) + 4*col + 2*col */
    int off = offset +
	      ((line < 0) ? 3 : 0) +
	      CELL_SIZE*groupCount*(stop - 1) +
	      (col << 2) +
	      (col << 1);

    /* select direction depending on line number.
       positive line = dir0, negative line = dir1.
       each direction takes "three bytes" of space.
    */

    off = RmsStore.readInt(data, off, 3);

    return off;
  }

  /* database cache implementation */

  protected byte[] loadData(int v) {
    /* cached version */
    if (rmsCache[v] != null)
      return rmsCache[v];

    /* load from RMS, else from the bundled resource */
    switch (v) {
      case 0:
	// A record-store copy takes precedence over the bundled file, and either result stays cached
	// until clearCache.
	rmsCache[0] = RmsStore.readRecord("mainRms", 2);

	if (rmsCache[0] != null)
	  return rmsCache[0];
	else
	  return rmsCache[0] = readResource("/c.db");
      case 1:
	rmsCache[1] = RmsStore.readRecord("mainRms", 3);

	if (rmsCache[1] != null)
	  return rmsCache[1];
	else
	  return rmsCache[1] = readResource("/m.db");
      case 2:
	rmsCache[2] = RmsStore.readRecord("servicePack", 1);

	if (rmsCache[2] != null)
	  return rmsCache[2];
	else
	  return rmsCache[2] = readResource("/s.db");
    }

    /* unknown database */
    return null;
  }

  private byte[] readResource(String path) {
    byte[] data = null;
    InputStream i = getClass().getResourceAsStream(path);

    try {
      // Reads as many bytes as available() reports.
      data = new byte[i.available()];
      new DataInputStream(i).readFully(data);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // The stream is closed whether or not the read succeeded.
      try { i.close(); } catch (IOException e) {}
    }

    return data;
  }

  /* database page */

  public byte[] readStoredData() {
    // Record 1 of mainRms; a missing record comes back as an empty array, not null.
    byte[] data = RmsStore.readRecord("mainRms", 1);

    return data == null ? new byte[0] : data;
  }

  public boolean saveStoredData(byte[] data) {
    return RmsStore.writeRecord("mainRms", 1, data);
  }

  public void clearCache() {
    rmsCache[0] = null;
    rmsCache[1] = null;
    rmsCache[2] = null;
    cachedImage = null;
  }

  public boolean saveAll(byte[] c0, byte[] c1, byte[] c2) {
    boolean ok = true;

    // &= does not short-circuit, so all three writes are attempted even after one fails.
    ok &= RmsStore.writeRecord("mainRms", 2, c0);
    ok &= RmsStore.writeRecord("mainRms", 3, c1);
    ok &= RmsStore.writeRecord("servicePack", 1, c2);

    /* if fail at least one RMS, erase everything */
    if (!ok) {
      RmsStore.writeRecord("mainRms", 2, new byte[0]);
      RmsStore.writeRecord("mainRms", 3, new byte[0]);
      RmsStore.writeRecord("servicePack", 1, new byte[0]);
    }

    /* clear the stored data */
    saveStoredData(new byte[0]);

    return ok;
  }

  /* splash code */

  public static void saveSplashImage(byte[] data, int ver) {
    RmsStore.writeRecord("mainRms", 4, data);
    // The version is stored as decimal text, which readVersion parses back.
    RmsStore.writeRecord("mainRms", 5, ("" + ver).getBytes());
  }

  public static int readVersion() {
    int val = 0;

    byte[] data = RmsStore.readRecord("mainRms", 5);

    // With no record, the version is 0.
    if (data != null)
      val = Integer.parseInt(new String(data));

    return val;
  }

  public Image loadSplash() {
    byte[] data;
    Image t = null;

    /* try stored splash, else the default one */
    if ((data = RmsStore.readRecord("mainRms", 4)) == null) {
      data = readResource("/splash.png");
      // The bundled image is used only if its length equals this fixed size; otherwise no splash
      // is returned.
      if (data.length != 4593)
	data = null;
    }

    if (data != null)
      t = Image.createImage(data, 0, data.length);

    return t;
  }

  /**
   * Width of one readField cell: two 3-byte pointers, one per direction.
   */
  private final static int CELL_SIZE = 6;
}
