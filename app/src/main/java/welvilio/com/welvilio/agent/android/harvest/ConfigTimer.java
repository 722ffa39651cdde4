package welvilio.com.welvilio.agent.android.harvest;

/** When the config is next asked of the collector: every ten minutes unless paused. */
public final class ConfigTimer {

    static final long INTERVAL = 10 * 60 * 1000L;
    private volatile boolean paused;
    /**
     * Counts from construction, so the first request is due ten minutes later.
     */
    private volatile long last = System.currentTimeMillis();

    public void setPaused(boolean value) {
        paused = value;
    }

    public boolean isDue() {
        return !paused && System.currentTimeMillis() - last >= INTERVAL;
    }

    /** Notes that the config was asked for now. */
    public void mark() {
        last = System.currentTimeMillis();
    }

    /** Forgets the last request, so the config is due at once. */
    public void clear() {
        // With last at 0, now minus last is far over the interval, so isDue is true unless paused.
        last = 0;
    }
}
