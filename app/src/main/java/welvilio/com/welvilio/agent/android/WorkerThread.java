/*
 * Runs an Android message loop on its own thread and hands out handlers bound to it, so that
 * collector sends happen off the caller's thread. run prepares the looper and publishes it under
 * this object's lock, and createHandler and shutdown wait for that. Each message reads the server
 * URL from the agent given to init, so init must run before the first message arrives.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.agent.android.AgentConfig;

import welvilio.com.welvilio.agent.android.harvest.DataStore;

/**
 * The harvest thread: a looper whose handler sends to the collector on request, what 9 the
 * config request, what 4 (pending report) and 6 (the app left) the harvested data, if any.
 */
public final class WorkerThread extends Thread {

    /**
     * This is static, so it is shared by every instance and set only through init.
     */
    private static AgentImpl agent;
    private Looper looper;

    WorkerThread(AgentImpl agent) {
        super("WelvilioWorker");
    }

    /** Hands the published agent to the harvest thread. */
    static void init(AgentImpl impl) {
        agent = impl;
    }

    @Override
    public void run() {
        Looper.prepare();
        // The lock and notifyAll wake any caller already waiting in looper().
        synchronized (this) {
            looper = Looper.myLooper();
            notifyAll();
        }
        Looper.loop();
    }

    private synchronized Looper looper() {
        // The loop waits until run has published the looper and guards against spurious wakeups.
        // An interrupt ends the wait with null and keeps the flag set.
        while (looper == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return looper;
    }

    /**
     * This blocks until run has started, so the thread must be started first.
     */
    public Handler createHandler() {
        return new Handler(looper(), this::handle);
    }

    private boolean handle(Message msg) {
        String url = agent.getAgentConfig().getServerUrl();
        switch (msg.what) {
            case 9:
                AgentConfig.send(url, 0, true);
                return true;
            case 4:
            case 6:
                if (hasPendingReport()) {
                    AgentConfig.send(url, 1, false);
                }
                return true;
            default:
                // Returning false passes other codes on to the Handler's own handleMessage.
                return false;
        }
    }

    public void shutdown() {
        Looper l = looper();
        if (l != null) {
            // quit discards messages still queued, including reports not yet sent.
            l.quit();
        }
    }

    public boolean hasPendingConfig() {
        return AgentConfig.isConfigPending();
    }

    public boolean hasPendingReport() {
        return !DataStore.getInstance().isEmpty();
    }
}
