// Stand-in for the app toolchain's runtime (not the real library): a timer that raises E_tick through
// BA.handler, and whose due ticks DoEvents runs.
package anywheresoftware.b4a.objects;

import java.util.ArrayList;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.DateTime;

public class Timer implements Runnable {
    private static final ArrayList<Timer> enabledTimers = new ArrayList<Timer>();
    private BA ba;
    private String tickEvent;
    private long interval;
    private long due;
    private boolean enabled;

    public void Initialize(BA ba, String eventName, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.tickEvent = eventName.toLowerCase(BA.cul) + "_tick";
        this.interval = interval;
    }

    public void setEnabled(boolean enabled) {
        if (enabled == this.enabled)
            return;
        this.enabled = enabled;
        BA.handler.removeCallbacks(this);
        if (enabled) {
            enabledTimers.add(this);
            schedule();
        } else {
            enabledTimers.remove(this);
        }
    }

    private void schedule() {
        due = DateTime.getNow() + interval;
        BA.handler.postDelayed(this, interval);
    }

    @Override
    public void run() {
        BA.handler.removeCallbacks(this);
        schedule();
        ba.raiseEvent(this, tickEvent);
    }

    /** Ticks each enabled timer whose interval has passed. */
    public static void runDue() {
        for (Timer timer : new ArrayList<Timer>(enabledTimers)) {
            if (timer.enabled && DateTime.getNow() >= timer.due)
                timer.run();
        }
    }
}
