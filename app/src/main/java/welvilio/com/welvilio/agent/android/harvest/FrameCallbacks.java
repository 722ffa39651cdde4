package welvilio.com.welvilio.agent.android.harvest;

import android.view.Choreographer;

/**
 * The FPS counter: one frame callback that counts the frames of its choreographer and harvests
 * the rate once a second of frame time has passed.
 */
public final class FrameCallbacks {

    /**
     * Nanoseconds per second, the unit of Choreographer frame times.
     */
    private static final long SECOND = 1000000000L;

    /**
     * One shared instance, so its window fields carry across frames; posting this same object
     * again keeps counting in the same window.
     */
    private static final Choreographer.FrameCallback callback = new Choreographer.FrameCallback() {
        private long windowStart;
        private long last;
        private int frames;

        @Override
        public void doFrame(long frameTimeNanos) {
            // posted twice (a second start), it is called twice for the same frame: count it once
            if (frameTimeNanos == last) {
                return;
            }
            // a first frame, or the first after a stop, opens a new window
            if (last == 0 || frameTimeNanos - last > SECOND) {
                windowStart = frameTimeNanos;
                frames = 0;
            } else {
                frames++;
            }
            last = frameTimeNanos;
            // Frames counts intervals since windowStart. At 16.67 ms per frame, 60 intervals take
            // 1.0002 s, giving 60 * 1e9 / 1.0002e9 = 59, because the division is integer division.
            if (frameTimeNanos - windowStart >= SECOND) {
                // frames * SECOND is long arithmetic, so the product cannot overflow int.
                DataStore.getInstance().add("fps", "fps", frames * SECOND / (frameTimeNanos - windowStart));
                // The frame that closes one window opens the next, with nothing counted yet.
                windowStart = frameTimeNanos;
                frames = 0;
            }
            // Reposts itself on the calling thread's choreographer, so after one post it runs
            // every frame on that Looper thread.
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    private FrameCallbacks() {
    }

    public static Choreographer.FrameCallback getCallback() {
        return callback;
    }
}
