package unnamed;

/**
 * Editable text of at most maxSize characters: typed characters are appended, the clear key
 * removes the last one.
 */
public class NoteField extends TextLabel {

    private final int maxSize;

    public NoteField(String label, String text, int maxSize, int constraints, Style s) {
        super(label, text, 2, s);
        this.maxSize = maxSize;
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        if (keyCode == -8 || keyCode == 8) {
            if (text.length() > 0) setText(text.substring(0, text.length() - 1));
            return true;
        }
        if (keyCode >= ' ' && keyCode != 127) {
            if (text.length() < maxSize) setText(text + (char) keyCode);
            return true;
        }
        return false;
    }
}
