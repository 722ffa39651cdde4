package welvilio.com.welvilio.agent.android;

import welvilio.com.welvilio.agent.android.harvest.Sampler;

/** The sampling thread: asks the sampler for a sample once a second until stopped. */
public final class InteractWorker extends Thread {

    private static InteractWorker thread;
    private volatile boolean running = true;

    private InteractWorker() {
        super("WelvilioInteract");
        // A daemon thread, so it never keeps the process alive.
        setDaemon(true);
    }

    /** The current worker, a new (not started) one once the last was stopped. */
    public static synchronized InteractWorker getThread() {
        // A stopped worker cannot be restarted, so a fresh one replaces it; the caller must start
        // a new one.
        if (thread == null || !thread.running) {
            thread = new InteractWorker();
        }
        return thread;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1000L);
                Sampler.getInstance().sample();
            } catch (InterruptedException e) {
                // stopWorker ends the loop; a bare interrupt only cuts the sleep short
            }
        }
    }

    public void stopWorker() {
        // The flag is cleared before the interrupt so the woken loop sees it and exits.
        running = false;
        interrupt();
    }
}
