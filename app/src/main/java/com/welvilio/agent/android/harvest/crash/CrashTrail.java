/*
 * Records uncaught exceptions into the shared DataStore, then hands each one to whatever default
 * handler was installed before. getInstance builds the one instance, and building it puts it in
 * place as the process-wide default handler. Crashes are recorded only after getInstance has first
 * been called.
 */
package com.welvilio.agent.android.harvest.crash;

import welvilio.com.welvilio.agent.android.harvest.DataStore;

/** Harvests every uncaught exception (thread, error, top frame) before the previous handler gets it. */
public final class CrashTrail implements Thread.UncaughtExceptionHandler {

    private static CrashTrail instance;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashTrail() {
        // This is read before the replacement, so the earlier handler stays in the chain.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashTrail getInstance() {
        if (instance == null) {
            instance = new CrashTrail();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        // trace[0] is the frame that threw; an empty trace records an empty string.
        DataStore.getInstance().add("crash", "thread", thread.getName(), "error", e.toString(),
                "at", trace.length > 0 ? trace[0].toString() : "");
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
