/*
 * Runs on a fresh thread to start FPS monitoring. It prepares a looper when none exists, since
 * Choreographer.getInstance needs one. It binds the shared choreographer on first use, posts the
 * frame callback, and then blocks in Looper.loop so that callbacks are delivered.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Looper;
import android.view.Choreographer;

import welvilio.com.welvilio.agent.android.harvest.FrameCallbacks;

final class FpsStartTask implements Runnable {

    FpsStartTask(AgentImpl agentImpl) {}

    @Override
    public void run() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        if (AgentImpl.choreographer == null) {
            AgentImpl.choreographer = Choreographer.getInstance();
        }
        AgentImpl.choreographer.postFrameCallback(FrameCallbacks.getCallback());
        Looper.loop();
    }
}
