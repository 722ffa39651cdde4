package welvilio.com.welvilio.agent.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ActivityHandler extends Handler {

    private AgentImpl agent;

    ActivityHandler(AgentImpl paramAgentImpl, Looper paramLooper) {
        super(paramLooper);
        agent = paramAgentImpl;
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        Bundle localBundle = null;
        String name = null;
        long time = 0L;
        // Both cases block on the init thread so the activity tracker is not used before
        // initialization completes.
        switch (paramMessage.what) {
            case 0:
                AgentImpl.logger.debug("RESUME_ACTIVITY");
                localBundle = paramMessage.getData();
                name = localBundle.getString("name");
                time = localBundle.getLong("time");
                try {
                    // join blocks this handler thread, delaying every queued message until init
                    // finishes.
                    agent.initThread.join();
                    agent.activityTracker.getListener().welvilioOnResume(name, time);
                } catch (Exception localException1) {
                    // A missing bundle field or an uninitialized tracker is logged here and the
                    // message is dropped.
                    AgentImpl.logger.error("BRSDK-AAI", localException1);
                }
                break;
            case 1:
                AgentImpl.logger.debug("PAUSE_ACTIVITY");
                localBundle = paramMessage.getData();
                name = localBundle.getString("name");
                time = localBundle.getLong("time");
                try {
                    agent.initThread.join();
                    agent.activityTracker.getListener().welvilioOnPause(name, time);
                } catch (Exception localException2) {
                    AgentImpl.logger.error("BRSDK-AAI", localException2);
                }
                break;
            default:
                break;
        }
    }
}
