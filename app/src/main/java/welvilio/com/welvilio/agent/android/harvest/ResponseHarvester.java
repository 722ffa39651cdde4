package welvilio.com.welvilio.agent.android.harvest;

import android.os.Process;
import android.os.SystemClock;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Harvests the app's network responses (from the hook) and keeps the session's entry mark for the
 * exit record; its data timer runs the periodic reports.
 */
public final class ResponseHarvester {

    /**
     * One daemon thread: reports run one at a time and never keep the process alive.
     */
    private final ScheduledExecutorService dataTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "WelvilioDataTimer");
        t.setDaemon(true);
        return t;
    });
    /** Uptime from the process start to this harvest's start. */
    private final long exitOffset = SystemClock.uptimeMillis() - Process.getStartUptimeMillis();
    private volatile boolean background;
    private volatile boolean paused;
    /**
     * Volatile because enter and hasExitRecord may run on different threads.
     */
    private volatile boolean entered;

    /** Starts a new session: nothing entered yet. */
    public void reset() {
        entered = false;
    }

    public void setBackground(boolean value) {
        background = value;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public ScheduledExecutorService getDataTimer() {
        return dataTimer;
    }

    /** An activity was resumed in this session. */
    void enter() {
        entered = true;
    }

    public boolean hasExitRecord() {
        // True only after an enter since the last reset.
        return entered;
    }

    public long getExitOffset() {
        return exitOffset;
    }

    /** Records one response of the app, unless paused. */
    public void addResponse(String url, int code, long millis) {
        // Responses seen while paused are dropped, not queued.
        if (!paused) {
            // Background is the flag at the time of the response, not at report time.
            DataStore.getInstance().add("response", "url", url, "code", code, "ms", millis, "background", background);
        }
    }
}
