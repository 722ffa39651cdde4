/*
 * Handler that receives activity resume and pause events on the looper it is given and forwards
 * them to the activity tracker's listener. A message whose what is 0 means resume and 1 means
 * pause; each carries the activity "name" and a "time" in its data bundle. Before forwarding, it
 * joins the agent's init thread, so no listener call runs before initialization has completed.
 * Join returns at once if that thread has not started or has already ended. Failures, including an
 * interrupted join, are logged and dropped.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ActivityHandler extends Handler {

    private AgentImpl agent;

    ActivityHandler(AgentImpl agent, Looper looper) {
        super(looper);
        this.agent = agent;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = null;
        String name = null;
        long time = 0L;
        switch (msg.what) {
            case 0:
                AgentImpl.logger.debug("RESUME_ACTIVITY");
                data = msg.getData();
                name = data.getString("name");
                time = data.getLong("time");
                try {
                    agent.initThread.join();
                    agent.activityTracker.getListener().welvilioOnResume(name, time);
                } catch (Exception e) {
                    AgentImpl.logger.error("BRSDK-AAI", e);
                }
                break;
            case 1:
                AgentImpl.logger.debug("PAUSE_ACTIVITY");
                data = msg.getData();
                name = data.getString("name");
                time = data.getLong("time");
                try {
                    agent.initThread.join();
                    agent.activityTracker.getListener().welvilioOnPause(name, time);
                } catch (Exception e) {
                    AgentImpl.logger.error("BRSDK-AAI", e);
                }
                break;
            default:
                break;
        }
    }
}
