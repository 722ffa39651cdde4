package welvilio.com.welvilio.agent.android.util;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.welvilio.agent.android.EventRecorder;

/** Records the system's low-memory calls (with the free heap) and notes configuration changes. */
public final class UiCallback implements ComponentCallbacks {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recorded on every configuration change, even when the orientation stayed the same.
        EventRecorder.record("orientation", newConfig.orientation);
    }

    @Override
    public void onLowMemory() {
        // Free bytes of the Java heap allocated so far, not of the whole heap limit.
        EventRecorder.record("lowMemory", Runtime.getRuntime().freeMemory());
    }
}
