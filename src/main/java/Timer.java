/**
 * A counter that runs from 0 to its duration while running, one step per tick (the aim sweep
 * and the shot-power charge). A repeating timer holds at the top for period ticks and starts
 * again from 0; any other timer stops at the top.
 */
public class Timer {

    public int period = 0;
    public boolean running = false;
    private int step;
    private int value = 0;
    private int duration = 128;
    private boolean repeat = false;
    private int held = 0;

    /** Each tick adds step * faster / slower. */
    public Timer(int step, int slower, int faster) {
        // Integer division truncates: step 3, slower 4 and faster 2 give 6 / 4 = 1. The floor of 1
        // keeps the timer from standing still.
        this.step = step * faster / slower;
        if (this.step < 1) {
            this.step = 1;
        }
    }

    public final void setDuration(int duration) {
        this.duration = duration;
    }

    public final void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public final void start() {
        value = 0;
        held = 0;
        running = true;
    }

    public final void stop() {
        running = false;
    }

    public final void tick() {
        if (value < duration) {
            value += step;
            // Clamping lands exactly on the top: duration 128 with step 5 ends at 128, not 130.
            if (value > duration) {
                value = duration;
            }
        } else if (!repeat) {
            running = false;
        } else if (++held > period) {
            value = 0;
            held = 0;
        }
    }

    public final int elapsed() {
        return value;
    }
}
