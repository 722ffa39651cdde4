package welvilio.com.welvilio.agent.android;

import com.welvilio.agent.android.AgentConfig;

import welvilio.com.welvilio.agent.android.harvest.ConfigTimer;

/** Asks the collector for the config again whenever the config timer says it is due, until interrupted. */
final class ConfigThread extends Thread {

    private final AgentImpl agent;
    private volatile boolean busy;

    ConfigThread(AgentImpl agent) {
        super("WelvilioConfig");
        this.agent = agent;
    }

    @Override
    public void run() {
        ConfigTimer timer = agent.getHarvestManager().getConfigTimer();
        try {
            while (!isInterrupted()) {
                // Polls once a second, so a due request starts at most about a second late; an
                // interrupt during the sleep ends the thread.
                Thread.sleep(1000L);
                if (timer.isDue()) {
                    busy = true;
                    AgentConfig.send(agent.getAgentConfig().getServerUrl(), 0, true);
                    // Marked only after the send returns, so the next ten-minute wait counts from
                    // the end of this request.
                    timer.mark();
                    busy = false;
                }
            }
        } catch (InterruptedException e) {
            // shut down
        }
    }

    /** True while a config request is on its way. */
    boolean isBusy() {
        return busy;
    }
}
