package com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.DataStore;

/** Records a named value (a time, a size) with the harvested data. */
public final class EventRecorder {

    private EventRecorder() {
    }

    public static void record(String name, long value) {
        // Stored in the shared data store as kind "event", and sent with the next data send.
        DataStore.getInstance().add("event", "name", name, "value", value);
    }
}
