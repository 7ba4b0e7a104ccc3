/*
 * Draws an analog clock face with its hands, a date line with an optional holiday line, and a
 * strip of rotating labels for the stored stations' next event times. The first layout call sizes
 * the widget, points the hands and loads the events. After that, update recalculates date and
 * events once per minute and eases each hand toward its target. It also runs a two-state animation
 * that holds a label for three seconds and then scrolls the next one up into the strip. show and
 * hide are counted so that nested calls only toggle visibility at the outer level.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public class ClockWidget extends Widget {

    //// Clock properties
    // clock bounds: 0 -> date x, 1 -> holiday x, 2 -> top, 3 -> width
    private int[] bounds;
    /**
     * Top of the label strip: the last font line of the widget's height.
     */
    private int offsetY;
    /**
     * Index 0 is the hand pivot x, 1 is the pivot y, and 2 is the minute hand length.
     */
    private int[] centers;

    // Hand destination position
    private int targetMinuteAngle;
    private int targetHourAngle;
    // Hand position
    private int minuteAngle;
    private int hourAngle;

    private String[] labels;
    // next event times, packed as (hour << 8) | minute
    private short[] eventTimes;
    // line id and station id pairs of the events
    private byte[] eventData;

    private TextLayout dateItem;
    private TextLayout holidayItem;
    private long lastMinute;

    /**
     * Set to -1 in initClock so the first updateDate always builds the date text.
     */
    private int lastDay;

    private final Date date;
    private final Calendar calendar;
    /**
     * Day, month, year as returned by RmsStore.convertDate. These values are passed to the holiday
     * and time-code lookups.
     */
    public int[] currentDate;

    public int currentHour;
    public int currentMinute;

    private final int colorValue = 0xFF;

    private final int handWidth = 3;

    private int minuteRadius;
    private int hourRadius;

    //// Font
    private BitmapFont skin;

    //// Text item timer
    private TextLayout currentItem;
    private TextLayout previousItem;
    /**
     * 1 means two labels are scrolling up. 2 means the current label is held. paintContent draws
     * both labels only in state 1.
     */
    private int state;

    private int currentY;
    private int previousY;
    private int restY;
    private long lastChangeTime;

    private int labelIndex;

    /**
     * Makes layout run once, so later layout passes keep the clock's size and animation state.
     */
    private boolean started;

    private int showCount;

    public ClockWidget(Style style) {
	super(null, 0, 0, style);

	// Apply font
	String m_skin = style.getString(38);
	if (m_skin != null) skin = BitmapFont.getInstance(m_skin);

	// Initialize date and calendar
	date = new Date();
	calendar = Calendar.getInstance();

	started = false;

	state = 0;

	showCount = 0;
    }

    /**
     * The height is four font lines. For example, a 10-pixel font gives 40. The width takes the
     * whole first line.
     */
    protected void layout(int firstLineWidth, int lineWidth) {
	if (started) return;

	started = true;

	height = skin.getHeight() << 2;
	width = firstLineWidth;

	initClock();
	initItems();
    }

    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
	g.translate(x, y);

	// Save Graphics Attributes
	int rX = g.getClipX();
	int rY = g.getClipY();
	int rW = g.getClipWidth();
	int rH = g.getClipHeight();

	int sh = skin.getHeight();

	g.setColor(colorValue);

	// Draw clock Hands
	RmsStore.drawHand(centers[0], centers[1],
		-5, minuteRadius,
		minuteAngle, handWidth,
		g);
	RmsStore.drawHand(centers[0], centers[1],
		-5, hourRadius,
		hourAngle, handWidth,
		g);

	if (dateItem != null) {
	    // The date text is right-aligned at bounds[0], so the clip spans the bounds[3]-wide text
	    // column ending there.
	    g.clipRect(bounds[0]-bounds[3], bounds[2], bounds[3], sh << 2);
	    dateItem.paint(bounds[0], bounds[2], g);
	}
	// holidayItem is only built in the same updateDate branch that builds dateItem, so dateItem is
	// non-null here.
	if (holidayItem != null)
	    holidayItem.paint(bounds[1], bounds[2]+dateItem.getCharHeight(), g);

	g.setClip(rX, rY, rW, rH);

	// Draw transient items
	g.clipRect(0, offsetY, width, sh);
	switch (state) {
	case 1:
	    // Draw previous item
	    if (previousItem != null)
		previousItem.paint(width >> 1, previousY, g);

	    // Fall through intentionally
	case 2:
	    if (currentItem != null)
		currentItem.paint(width >> 1, currentY, g);
	}

	g.setClip(rX, rY, rW, rH);
	g.translate(-x, -y);
    }

    private void setAngles(int hour, int minute) {
	// Angle 0 points to 3 o'clock, so -90 is 12. Example: 3:30 gives hour 90-90+15=15 and minute
	// 180-90=90.
	targetHourAngle = (hour * 30 - 90) + (minute >> 1);
	targetMinuteAngle = minute * 6 - 90;
    }

    public void update(long time, Bounds dirty) {
	if (!visible) return;

	// Update date and events
	if ((time / 60000L) > lastMinute) {
	    lastMinute = time / 60000L;
	    date.setTime(time);
	    calendar.setTime(date);

	    updateDate();

	    // Minute values are scaled by 6 degrees, and hour values by 30 degrees plus half a degree
	    // per minute.
	    if (eventTimes.length != 0) updateEvents(currentHour, currentMinute);

	    markDirty(dirty, 0, 0, width, offsetY);
	}

	// Animate clock hands
	int delta;
	if (minuteAngle != targetMinuteAngle) {
	    // The gap is folded into 0..359, so hands always move clockwise. Each tick moves a quarter
	    // of the gap. Example: a 160-degree gap moves 40, then 30, and so on, until the gap is
	    // under 4, when the quarter rounds to 0 and the hand snaps to the target.
	    delta = (targetMinuteAngle - minuteAngle) % 360;
	    if (delta < 0) delta += 360;
	    delta >>= 2;
	    if (delta < 1) {
		minuteAngle = targetMinuteAngle;
	    } else {
		minuteAngle += delta;
	    }

	    markDirty(dirty, 0, 0, minuteRadius << 1, minuteRadius << 1);
	}

	if (hourAngle != targetHourAngle) {
	    delta = (targetHourAngle - hourAngle) % 360;
	    if (delta < 0) delta += 360;
	    delta >>= 2;
	    if (delta < 1) {
		hourAngle = targetHourAngle;
	    } else {
		hourAngle += delta;
	    }
	    markDirty(dirty, 0, 0, minuteRadius << 1, minuteRadius << 1);
	}

	// Animate label items
	switch (state) {
	case 1:
	    // Both labels rise 5 pixels per tick. previousY is clamped at restY, and the next tick
	    // swaps the labels and returns to holding.
	    if (previousY > restY) {
		int shift = 5;
		previousY -= shift;
		currentY -= shift;

		if (previousY < restY) previousY = restY;
		markDirty(dirty, 0, offsetY, width, skin.getHeight());
	    } else {
		rotateItems();
		state = 2;
	    }

	    break;

	case 2:
	    if ((System.currentTimeMillis() - lastChangeTime) > 3000L) {
		// After 3 s with a single event, its label is rebuilt in place so a refreshed time shows.
		// With two or more events, scrolling starts. With none, the placeholder stays.
		switch (eventTimes.length) {
		case 0:
		    break;
		case 1:
		    currentItem = createLabelItem();
		    lastChangeTime = System.currentTimeMillis();
		    markDirty(dirty, 0, offsetY, width, skin.getHeight());
		    break;
		default:
		    state = 1;
		}
	    }

	    break;
	}
    }

    /**
     * The incoming label becomes current at the spot it scrolled to, and a fresh label is built
     * one font line below the strip to scroll in next.
     */
    private void rotateItems() {
	currentItem = previousItem;
	previousItem = createLabelItem();

	int cY = previousY;
	previousY = offsetY + skin.getHeight();
	currentY = cY;
	restY = offsetY;

	lastChangeTime = System.currentTimeMillis();
    }

    private TextLayout createLabelItem() {
	StringBuffer labelBuffer = new StringBuffer();
	labelBuffer.append(labels[labelIndex]);
	labelBuffer.append(' ');
	// Prints the low byte, then bits 8 to 12 of the packed value, each as two digits. labelIndex
	// wraps to 0 after the last label.
	labelBuffer.append(RmsStore.formatNumber(eventTimes[labelIndex]&0xFF, 2));
	labelBuffer.append(':');
	labelBuffer.append(RmsStore.formatNumber((eventTimes[labelIndex] >> 8)&0x1F, 2));
	labelIndex++;
	labelIndex = labelIndex < labels.length ? labelIndex : 0;

	TextLayout r = skin.buildLayout(new String(labelBuffer));
	r.setAlign(Graphics.HCENTER);
	return r;
    }

    private void updateDate() {
	// Point the hands at the current time
	int hour = calendar.get(Calendar.HOUR_OF_DAY);
	int minute = calendar.get(Calendar.MINUTE);

	setAngles(hour, minute);
	currentHour = hour;
	currentMinute = minute;

	int day = calendar.get(Calendar.DAY_OF_MONTH);
	if (day != lastDay) {
	    // Rebuilt only when the day of month changes. The array is passed through
	    // RmsStore.convertDate and then read back as day, month (1-based into monthNames) and
	    // year.
	    int[] date = {day, calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR)};
	    RmsStore.convertDate(date);
	    dateItem = skin.buildLayout(RmsStore.formatNumber(date[0], -1) + ' ' +
		    RmsStore.monthNames[date[1] - 1] + ' ' + RmsStore.formatNumber(date[2], -1));
	    dateItem.setAlign(Graphics.RIGHT);
	    currentDate = date;

	    String holiday;
	    // A null name means no holiday line is drawn.
	    if ((holiday = TehranMetroController.stationData.getName(date[2], date[1], date[0])) == null) {
		holidayItem = null;
	    } else {
		holidayItem = skin.buildLayout(holiday);
		holidayItem.layout(bounds[3], bounds[3], 0, Graphics.RIGHT);
	    }

	    lastDay = day;
	}
    }

    private void updateEvents(int hour, int minute) {
	// Example: 14:05 packs to (14<<8)|5 = 3589. Every stored time at or before that value is
	// looked up again for this station pair.
	short time = (short)((hour << 8) | minute);

	for (int i = 0; i < eventTimes.length; i++) {
	    if (eventTimes[i] > time) continue;

	    eventTimes[i] = TehranMetroController.stationData.getTimeCode(eventData[i << 1],
		    eventData[(i << 1)+1],
		    currentDate[2], currentDate[1], currentDate[0],
		    hour, minute);
	}
    }

    private void initClock() {
	bounds = new int[4];
	centers = new int[3];

	// Example: a 40-pixel height and a 10-pixel font give radius 15, an hour hand of 12, and a
	// pivot at (15,15). The text column gets the width minus 30.
	centers[2] = (height-skin.getHeight()) >> 1;
	centers[0] = centers[2];
	centers[1] = centers[2];
	minuteRadius = centers[2];
	hourRadius = (centers[2] * 4) / 5;

	bounds[0] = width;
	bounds[1] = width;
	bounds[2] = 0;
	bounds[3] = width-(centers[2] << 1);

	long now = System.currentTimeMillis();
	lastDay = -1;
	lastMinute = now / 60000L;
	date.setTime(now);
	calendar.setTime(date);

	updateDate();

	// The hands start behind their targets, so update animates them into place on the first
	// frames.
	hourAngle = targetHourAngle - 30;
	minuteAngle = targetMinuteAngle - 160;
    }

    private void initItems() {
	offsetY = height-skin.getHeight();

	reset();
    }

    public void reset() {
	// reload event times and labels
	loadEvents();

	// With no events, a fixed text is shown in place of labels. With one, the label has no
	// follower. With two or more, the second label waits one line below.
	switch (eventTimes.length) {
	case 0:
	    currentItem = skin.buildLayout("\ufe8d\ufef3\ufeb4\ufe98\ufb95\ufe8e\ufeeb\ufef2 \ufe8d\ufee7\ufe98\ufea8\ufe8e\ufe8f \ufee7\ufeb8\ufeaa\ufee9 \ufe8d\ufeb3\ufe96");
	    currentItem.setAlign(Graphics.HCENTER);
	    previousItem = null;

	    break;

	case 1:
	    currentItem = createLabelItem();
	    previousItem = null;
	    break;

	default:
	    currentItem = createLabelItem();
	    previousItem = createLabelItem();
	}

	currentY = offsetY;
	if (previousItem != null) {
	    previousY = offsetY + skin.getHeight();
	    restY = offsetY;
	}

	lastChangeTime = System.currentTimeMillis();

	state = 2;
    }

    private void loadEvents() {
	byte[] tmp = TehranMetroController.stationData.readStoredData();
	// each station is represented by two bytes: line id and station id
	int esc = tmp.length >> 1;

	eventTimes = new short[esc];
	labels = new String[esc];

	for (int i = 0; i < esc; i++) {
	    byte lineId = tmp[i << 1];
	    byte stationId = tmp[(i << 1) + 1];

	    // Prepare label
	    String[] lines = TehranMetroController.stationData.getGroupNames(lineId);
	    // The label is the group name at stationId-1, then the last group name for a positive
	    // lineId or the first one otherwise.
	    StringBuffer labelBuffer = new StringBuffer(
		    lines[stationId-1]);
	    labelBuffer.append('-');
	    labelBuffer.append(
		    lines[lineId > 0 ? lines.length - 1 : 0]);
	    labels[i] = new String(labelBuffer);

	    eventTimes[i] = TehranMetroController.stationData.getTimeCode(lineId, stationId,
		    currentDate[2], currentDate[1], currentDate[0],
		    currentHour, currentMinute);
	}

	eventData = tmp;
	labelIndex = 0;
    }

    /**
     * Only the first of nested show calls shows the widget, and hide waits until the count drops
     * back to zero.
     */
    public void show() {
	showCount++;

	if (showCount == 1) super.show();
    }

    public void hide() {
	showCount--;

	if (showCount <= 0) super.hide();
    }
}
