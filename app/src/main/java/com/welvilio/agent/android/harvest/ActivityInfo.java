package com.welvilio.agent.android.harvest;

import java.util.ArrayList;
import java.util.List;

/** The activities seen since the last reset, and whether the agent's activity hook has reached any. */
public final class ActivityInfo {

    private static final List<String> activities = new ArrayList<>();
    private static volatile boolean codeInserted;

    private ActivityInfo() {
    }

    public static synchronized void addActivity(String name) {
        activities.add(name);
        // Set by the first add and never cleared; resetActivities leaves it alone.
        codeInserted = true;
    }

    public static synchronized void resetActivities() {
        activities.clear();
    }

    /**
     * Not synchronized; the volatile flag is enough for a single read.
     */
    public static boolean isCodeInserted() {
        return codeInserted;
    }
}
