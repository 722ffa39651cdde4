/*
 * Turns activity start and stop events into foreground and background calls on each registered
 * AgentLifecycle, using a started-activity counter for each registration. The application is found
 * through the agent's context. Callbacks are kept in a map keyed by lifecycle so unregister can
 * detach them. The nested Callbacks class gives empty bodies for every event, so this class and
 * ActivityWatcher override only the events they use.
 */
package welvilio.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import welvilio.env.AgentContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the app's started activities: the first one started brings the app to the foreground,
 * the last one stopped sends it to the background.
 */
public final class ForegroundMonitor {

    private static final ForegroundMonitor instance = new ForegroundMonitor();
    private final Map<AgentLifecycle, Application.ActivityLifecycleCallbacks> callbacks = new HashMap<>();

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        return instance;
    }

    public synchronized void register(final AgentLifecycle lifecycle) {
        Application.ActivityLifecycleCallbacks cb = new Callbacks() {
            // Counts activities started since this registration and not yet stopped. It begins at
            // zero, so activities that were already started before register are not counted.
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count, so only the step from 0 to 1 reports
                // foreground. A second activity starting over the first goes from 1 to 2 silently.
                if (started++ == 0) {
                    lifecycle.onForegroundChange(AppState.IN_FOREGROUND);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going below zero on a stop with no counted start,
                // and only the step from 1 to 0 reports background.
                if (started > 0 && --started == 0) {
                    lifecycle.onBackground();
                }
            }
        };
        callbacks.put(lifecycle, cb);
        application().registerActivityLifecycleCallbacks(cb);
    }

    public synchronized void unregister(AgentLifecycle lifecycle) {
        Application.ActivityLifecycleCallbacks cb = callbacks.remove(lifecycle);
        if (cb != null) {
            application().unregisterActivityLifecycleCallbacks(cb);
        }
    }

    static Application application() {
        return (Application) AgentContext.getContext().getApplicationContext();
    }

    /** Lifecycle callbacks that ignore every event until overridden. */
    static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
