package welvilio.com.welvilio.agent.android.harvest;

import android.os.Debug;

import welvilio.com.welvilio.agent.android.InteractWorker;

/** Samples the app's memory use, once a second on the interact worker, while started. */
public final class Sampler {

    private static final Sampler instance = new Sampler();
    private volatile boolean sampling;

    private Sampler() {
    }

    public static Sampler getInstance() {
        return instance;
    }

    /**
     * Sampling is set before the worker starts, so its first sample is not skipped.
     */
    public void start() {
        sampling = true;
        Thread worker = InteractWorker.getThread();
        // A thread can be started only once; starting it again would throw
        // IllegalThreadStateException.
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
    }

    /** Pauses sampling (the app left the screen). */
    public void stop() {
        // The worker keeps running; sample just records nothing.
        sampling = false;
    }

    /** Stops sampling for good (shutdown). */
    public void stopSampling() {
        stop();
    }

    /** Called by the worker: harvests one sample while sampling. */
    public void sample() {
        if (sampling) {
            Runtime rt = Runtime.getRuntime();
            // Java heap in use, e.g. 64 MB total minus 20 MB free is 44 MB, plus the native heap
            // bytes.
            DataStore.getInstance().add("memory", "used", rt.totalMemory() - rt.freeMemory(),
                    "native", Debug.getNativeHeapAllocatedSize());
        }
    }
}
