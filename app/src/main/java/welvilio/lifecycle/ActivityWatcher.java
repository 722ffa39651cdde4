/*
 * Attaches one callbacks object per registered agent and keeps it in a map keyed by that agent, so
 * unregister detaches the same object. On a resume, the activity's class name goes to
 * ActivityInfo, a what-0 message goes to the agent's worker handler, and then onResume runs. A
 * pause sends what 1 before onPause runs. Because the callbacks extend
 * ForegroundMonitor.Callbacks, every other lifecycle event does nothing.
 */
package welvilio.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Message;

import com.welvilio.agent.android.harvest.ActivityInfo;

import welvilio.com.welvilio.agent.android.AgentImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent's hook into activities: each resume and pause goes to the agent's worker handler
 * (what 0 / 1 with the activity's "name" and the wall-clock "time") and to the agent itself.
 */
public final class ActivityWatcher {

    private static final ActivityWatcher instance = new ActivityWatcher();
    private final Map<AgentImpl, Application.ActivityLifecycleCallbacks> callbacks = new HashMap<>();

    private ActivityWatcher() {
    }

    public static ActivityWatcher getInstance() {
        return instance;
    }

    public synchronized void register(final AgentImpl agent) {
        Application.ActivityLifecycleCallbacks cb = new ForegroundMonitor.Callbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                ActivityInfo.addActivity(activity.getClass().getName());
                send(agent, 0, activity);
                agent.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                send(agent, 1, activity);
                agent.onPause();
            }
        };
        // A second register for the same agent replaces the stored entry with the new callbacks.
        callbacks.put(agent, cb);
        ForegroundMonitor.application().registerActivityLifecycleCallbacks(cb);
    }

    public synchronized void unregister(AgentImpl agent) {
        Application.ActivityLifecycleCallbacks cb = callbacks.remove(agent);
        if (cb != null) {
            ForegroundMonitor.application().unregisterActivityLifecycleCallbacks(cb);
        }
    }

    private static void send(AgentImpl agent, int what, Activity activity) {
        // sendToTarget queues the message on the worker handler instead of handling it inside this
        // lifecycle callback.
        Message msg = agent.getWorkerHandler().obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("name", activity.getClass().getName());
        data.putLong("time", System.currentTimeMillis());
        msg.setData(data);
        msg.sendToTarget();
    }
}
