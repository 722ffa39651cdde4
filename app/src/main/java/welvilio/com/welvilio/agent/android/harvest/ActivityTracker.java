package welvilio.com.welvilio.agent.android.harvest;

import welvilio.com.welvilio.agent.android.AgentImpl;

import java.util.HashMap;
import java.util.Map;

/** Tracks activity visits: each pause is harvested with the activity's resume and pause times. */
public final class ActivityTracker {

    private final AgentImpl agent;
    private final Map<String, Long> resumed = new HashMap<>();

    public ActivityTracker(AgentImpl agent) {
        this.agent = agent;
    }

    /** The tracker listens to the activity messages itself. */
    public ActivityTracker getListener() {
        return this;
    }

    /**
     * A second resume of the same name before a pause overwrites the earlier time.
     */
    public synchronized void welvilioOnResume(String name, long time) {
        resumed.put(name, time);
        agent.getHarvestManager().getResponseHarvester().enter();
    }

    public synchronized void welvilioOnPause(String name, long time) {
        // remove, not get, so each resume pairs with one pause; without a resume the record has no
        // resume field.
        Long resume = resumed.remove(name);
        DataStore.getInstance().add("activity", "name", name, "resume", resume, "pause", time);
    }
}
