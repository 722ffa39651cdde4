package welvilio.com.welvilio.agent.android;

import android.os.Looper;

import welvilio.com.welvilio.agent.android.harvest.FrameCallbacks;

final class FpsStopTask implements Runnable {

    FpsStopTask(AgentImpl agentImpl) {
    }

    @Override
    public void run() {
        AgentImpl.logger.debug("FPS monitor stop");
        int version = android.os.Build.VERSION.SDK_INT;
        // Choreographer needs API 16.
        if(version >= 16){
            if(Looper.myLooper() == null){
                Looper.prepare();
            }
            // removeFrameCallback acts on the choreographer bound to the thread that started FPS;
            // this thread ends after the call.
            AgentImpl.choreographer.removeFrameCallback(FrameCallbacks.getCallback());
        }
    }
}
