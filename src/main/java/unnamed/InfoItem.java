package unnamed;

import java.util.Calendar;

/**
 * A value typed with the digit keys: kind 0 is a time of day (HHMM, starting at the current time),
 * kind 1 a number of up to three digits. The clear key takes the value back.
 */
public class InfoItem extends TextLabel {

    private final int kind;
    private int value;
    /** Digits of the time typed so far; the fifth digit starts a new time. */
    private int typed = 4;

    public InfoItem(String label, int kind, Style s) {
        super(label, null, 2, s);
        this.kind = kind;
        if (kind == 0) {
            Calendar now = Calendar.getInstance();
            value = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        }
        showValue();
    }

    public int[] getTime() {
        return new int[] {value / 100, value % 100};
    }

    public int getValue() {
        return value;
    }

    private void showValue() {
        if (kind == 0) {
            setText(RmsStore.formatNumber(value % 100, 2) + ':' + RmsStore.formatNumber(value / 100, 2));
        } else {
            setText(RmsStore.formatNumber(value, -1));
        }
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        if (keyCode == -8 || keyCode == 8) {
            value = kind == 0 ? 0 : value / 10;
            typed = 0;
        } else if (keyCode >= '0' && keyCode <= '9') {
            int digit = keyCode - '0';
            if (kind != 0) {
                if (value * 10 + digit > 999) return true;
                value = value * 10 + digit;
            } else {
                if (typed == 4) {
                    value = 0;
                    typed = 0;
                }
                int v = value + digit * (typed == 0 ? 1000 : typed == 1 ? 100 : typed == 2 ? 10 : 1);
                // A digit that would give an hour above 23 or a minute above 59 is ignored.
                if (v / 100 > 23 || v % 100 > 59) return true;
                value = v;
                typed++;
            }
        } else {
            return false;
        }
        showValue();
        return true;
    }
}
