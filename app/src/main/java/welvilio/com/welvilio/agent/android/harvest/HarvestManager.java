/*
 * Creates one response harvester, response timer and config timer for an agent, and wires the
 * first two into its DataReporter. Pause and background flags go to both the harvester and the
 * timer so they stay in step. isRunning is false until init has run. getDataStore returns the
 * process-wide singleton, which every manager shares.
 */
package welvilio.com.welvilio.agent.android.harvest;

import welvilio.com.welvilio.agent.android.AgentImpl;

/** Holds the parts of the harvest: the harvester, the timers, the reporter and the store. */
public final class HarvestManager {

    private final ResponseHarvester responseHarvester = new ResponseHarvester();
    private final ResponseTimer responseTimer = new ResponseTimer();
    private final ConfigTimer configTimer = new ConfigTimer();
    private final DataReporter dataReporter;
    private volatile boolean initialized;

    public HarvestManager(AgentImpl agent) {
        dataReporter = new DataReporter(agent, responseHarvester, responseTimer);
    }

    /** Opens the first harvest session. */
    public void init() {
        responseHarvester.reset();
        initialized = true;
    }

    public ResponseHarvester getResponseHarvester() {
        return responseHarvester;
    }

    public ResponseTimer getResponseTimer() {
        return responseTimer;
    }

    public ConfigTimer getConfigTimer() {
        return configTimer;
    }

    /**
     * A pause stops both new response records, in addResponse, and the reporter's sends, through
     * isPaused.
     */
    public void setPaused(boolean value) {
        responseHarvester.setPaused(value);
        responseTimer.setPaused(value);
    }

    public void setBackground(boolean value) {
        responseHarvester.setBackground(value);
        responseTimer.setBackground(value);
    }

    public DataReporter getDataReporter() {
        return dataReporter;
    }

    /** Harvesting from init until the data timer is shut down. */
    public boolean isRunning() {
        // Turns false for good once the data timer's executor is shut down, even after init.
        return initialized && !responseHarvester.getDataTimer().isShutdown();
    }

    public DataStore getDataStore() {
        return DataStore.getInstance();
    }
}
