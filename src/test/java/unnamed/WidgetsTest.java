/*
 * Tests the toolkit rules the jobs rest on: where commands go, alert dismissal, layout widths,
 * focus movement, tab ends and the filtering done by input fields. The host is started once per
 * class so that screens can be shown. show gives a panel a listener that records each fired
 * command, makes it current on the event thread and waits for it to settle.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.App.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit rules the jobs rest on: command placement, focus, tabs and the input fields.
 */
public class WidgetsTest {

    /**
     * Commands in the order they fired; JUnit builds a new test instance for each method, so each
     * test starts with an empty vector.
     */
    private final Vector fired = new Vector();

    @BeforeClass
    public static void startHost() throws Exception {
        start();
    }

    private ButtonPanel show(ButtonPanel panel) throws Exception {
        panel.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                fired.addElement(c);
            }
        });
        // setCurrent runs on the event thread like the host's own calls, and settle then waits for
        // the queue, painting and any pending command.
        onEventThread(() -> ScreenManager.setCurrent(Resources.display, panel));
        settle();
        return panel;
    }

    @Test
    public void extraCommandsGoToTheMenu() throws Exception {
        ButtonPanel panel = new ButtonPanel("t", Resources.DEFAULT_STYLE);
        Command back = new Command("b", Command.BACK, 1);
        Command first = new Command("1", Command.ITEM, 1);
        Command second = new Command("2", Command.ITEM, 2);
        panel.addCommand(first);
        panel.addCommand(back);
        panel.addCommand(second);
        show(panel);
        // With one BACK and two ITEM commands, LEFT_SOFT opens the menu, DOWN and LEFT_SOFT fire
        // its second entry, and RIGHT_SOFT fires BACK, so exactly two commands fire.
        keys(LEFT_SOFT, DOWN, LEFT_SOFT, RIGHT_SOFT);
        assertEquals(2, fired.size());
        assertSame(second, fired.elementAt(0));
        assertSame(back, fired.elementAt(1));
        // a digit past the last entry of the open menu does nothing; 1 picks the first
        keys(LEFT_SOFT, '3', '1');
        assertSame(first, fired.elementAt(2));
        // With second removed only one ITEM command is left, and LEFT_SOFT fires it at once with
        // no menu.
        panel.removeCommand(second);
        keys(LEFT_SOFT);
        assertSame(first, fired.elementAt(3));
    }

    @Test
    public void alertDismissComesBackWithItsLastCommandGone() throws Exception {
        ButtonPanel below = show(new ButtonPanel("t", Resources.DEFAULT_STYLE));
        // Adding and removing extra leaves the alert with no command of its own; LEFT_SOFT must
        // still dismiss it and bring back the panel it was shown over.
        AlertScreen alert = new AlertScreen(null, "x", null, null, Resources.DEFAULT_STYLE);
        Command extra = new Command("e", Command.ITEM, 1);
        alert.addCommand(extra);
        alert.removeCommand(extra);
        onEventThread(() -> AlertScreen.show(Resources.display, alert, below));
        settle();
        keys(LEFT_SOFT);
        assertSame(below, current());
    }

    @Test
    public void layoutKeepsTheGivenWidths() {
        ClockWidget clock = new ClockWidget(Resources.CLOCK_STYLE);
        // measure(200, 100) must set itemWidth to the whole 200 given.
        clock.measure(200, 100);
        assertEquals(200, clock.itemWidth);
        // glyph 0 is 5 wide, glyph 1 (the break) 3: "aa aa aa" is 36 wide
        TextLayout text = new TextLayout(null, new int[] {0, 0, 1, 0, 0, 1, 0, 0}, new short[2], new byte[] {5, 3}, 8, 1, 0);
        // The 36-wide run is laid out and must take two lines of height 8.
        text.layout(12, 40, 0, Graphics.LEFT);
        assertEquals(2, text.getHeight() / 8);
        // SolidFill must paint a 1 by 1 area without throwing.
        new SolidFill().paint(0, 0, 1, 1, Image.createImage(1, 1).getGraphics());
    }

    @Test
    public void focusSkipsInertItemsAndEntersGroups() throws Exception {
        ButtonPanel panel = new ButtonPanel("t", Resources.DEFAULT_STYLE);
        TextLabel label = new TextLabel("l", "x", 2, Resources.LABEL_STYLE);
        final Widget[] source = new Widget[1];
        label.setCommand(TehranMetroController.selectCommand);
        label.setCommandListener(new CommandHandler() {
            public void handleCommand(Command cmd, Widget w) {
                source[0] = w;
            }
        });
        ItemGroup group = new ItemGroup("g", Choice.EXCLUSIVE,
                ItemGroup.createToggles(new String[] {"a", "b"}, null, 1, Resources.TOGGLE_STYLE), null);
        panel.addItem(new TextLabel(null, "inert", Resources.TEXT_STYLE));
        panel.addItem(label);
        panel.addItem(group);
        show(panel);
        // The first text label has no command and does not take focus, so focus starts on label.
        assertSame(label, panel.content.getSelectedItem());
        // After three DOWNs and FIRE the group's selection is its second toggle, and the first is
        // unchecked since the group is EXCLUSIVE.
        keys(DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, group.getSelectedIndex());
        assertFalse(group.isChecked(0));
        // Back on label, FIRE must call its handler with the label itself as the widget.
        keys(UP, UP, FIRE);
        assertSame(label, source[0]);
    }

    @Test
    public void tabsMoveWithinTheirEnds() {
        ItemList list = new ItemList(null, new String[] {"a", "b"}, null, Resources.DEFAULT_STYLE);
        // LEFT at the first tab and RIGHT at the last are not consumed and return false; RIGHT
        // from row 0 moves to row 1.
        assertFalse(list.handleKey(LEFT, Canvas.LEFT));
        assertTrue(list.handleKey(RIGHT, Canvas.RIGHT));
        assertEquals(1, list.getSelectedRow());
        assertFalse(list.handleKey(RIGHT, Canvas.RIGHT));
    }

    @Test
    public void inputFieldsTakeOnlyValidKeys() {
        InfoItem time = new InfoItem(null, 0, Resources.LABEL_STYLE);
        // The time field refuses digits that would make an invalid time: in 25359 the 5 after 2 is
        // dropped, giving 23:59. Another digit on a full field starts over, so 1 gives 10:00.
        for (char c : "25359".toCharArray()) time.handleKeyPress(c, 0);
        assertArrayEquals(new int[] {23, 59}, time.getTime());
        time.handleKeyPress('1', 0);
        assertArrayEquals(new int[] {10, 0}, time.getTime());
        InfoItem count = new InfoItem(null, 1, Resources.LABEL_STYLE);
        // 1234 followed by key -8 leaves 12, so the count keeps at most three digits and -8
        // removes the last.
        for (char c : "1234".toCharArray()) count.handleKeyPress(c, 0);
        count.handleKeyPress(-8, 0);
        assertEquals(12, count.getValue());
        // The 3 given caps the note at abc, and -8 leaves ab; DOWN is not consumed, so focus can
        // leave the field.
        NoteField note = new NoteField("", "", 3, 0, Resources.NOTE_STYLE);
        for (char c : "abcd".toCharArray()) note.handleKeyPress(c, 0);
        note.handleKeyPress(-8, 0);
        assertEquals("ab", note.getText());
        assertFalse(note.handleKeyPress(DOWN, Canvas.DOWN));
    }
}
