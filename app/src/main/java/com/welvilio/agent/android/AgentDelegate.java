/*
 * The agent's operations as its facade and config call them: start-up, shutdown, and access to its
 * threads, handlers, config and harvest parts.
 */
package com.welvilio.agent.android;

import android.os.Handler;

import welvilio.com.welvilio.agent.android.WorkerThread;
import welvilio.com.welvilio.agent.android.harvest.ActivityTracker;
import welvilio.com.welvilio.agent.android.harvest.HarvestManager;

/** The agent as its facade (Agent) and config see it. */
public interface AgentDelegate {

    /**
     * Agent.start() calls this only after marking the config started.
     */
    void startInit();

    WorkerThread getWorkerThread();

    Handler getUiHandler();

    Handler getWorkerHandler();

    Thread getInitThread();

    AgentConfig getAgentConfig();

    HarvestManager getHarvestManager();

    ActivityTracker getActivityTracker();

    void shutdown();
}
