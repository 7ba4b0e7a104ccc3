package unnamed;

/**
 * Moves a value from one end to the other in a given time; advance() ends exactly at the target.
 */
public class Animator {

    private int from;
    private int to;
    private int duration;
    private long startTime;

    public void moveTo(int from, int to, int durationMs) {
        this.from = from;
        this.to = to;
        this.duration = durationMs;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public int advance() {
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= duration) return to;
        return from + (int) ((to - from) * elapsed / duration);
    }
}
