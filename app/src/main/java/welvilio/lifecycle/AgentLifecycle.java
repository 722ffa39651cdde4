package welvilio.lifecycle;

/** The app's lifecycle as the agent hears it. */
public interface AgentLifecycle {

    void onResume();

    void onPause();

    /**
     * ForegroundMonitor calls this when the last started activity stops.
     */
    void onBackground();

    /**
     * ForegroundMonitor calls this with IN_FOREGROUND when the first activity starts.
     */
    void onForegroundChange(AppState state);
}
