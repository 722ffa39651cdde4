package welvilio.com.welvilio.agent.android.harvest;

/** The clock of the data reports: no report is sent while paused; reports say whether the app is in the background. */
public final class ResponseTimer {

    /**
     * Volatile: set through HarvestManager and read by report code on other threads.
     */
    private volatile boolean background;
    private volatile boolean paused;

    public void setBackground(boolean value) {
        background = value;
    }

    public boolean isBackground() {
        return background;
    }

    public void setPaused(boolean value) {
        paused = value;
    }

    public boolean isPaused() {
        return paused;
    }
}
