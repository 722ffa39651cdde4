/*
 * Schedules one repeating check on the harvester's data-timer thread. The check calls
 * AgentConfig.send with the config's server URL only when the response timer is not paused and the
 * shared DataStore holds records.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentConfig;

import welvilio.com.welvilio.agent.android.AgentImpl;

import java.util.concurrent.TimeUnit;

/** Sends the harvested data to the collector every report interval (from the config), unless paused. */
public final class DataReporter {

    private final AgentImpl agent;
    private final ResponseHarvester harvester;
    private final ResponseTimer timer;

    DataReporter(AgentImpl agent, ResponseHarvester harvester, ResponseTimer timer) {
        this.agent = agent;
        this.harvester = harvester;
        this.timer = timer;
    }

    /**
     * The interval is read once, in seconds, and is also the first delay; for example, 60 waits 60
     * s before the first check. Each call adds another repeating task.
     */
    public void start() {
        final AgentConfig config = agent.getAgentConfig();
        long interval = config.getReportInterval();
        harvester.getDataTimer().scheduleWithFixedDelay(() -> {
            if (!timer.isPaused() && !DataStore.getInstance().isEmpty()) {
                AgentConfig.send(config.getServerUrl(), 1, false);
            }
        }, interval, interval, TimeUnit.SECONDS);
    }
}
