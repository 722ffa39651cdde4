package welvilio.com.welvilio.agent.android;

import com.welvilio.agent.android.AgentConfig;

/** At exit, sends what is still harvested to the collector. */
final class DataSaveThread extends Thread {

    /**
     * The shutdown thread is not kept; the URL comes from the static agent config.
     */
    DataSaveThread(ShutdownThread shutdownThread) {
        super("WelvilioDataSave");
    }

    @Override
    public void run() {
        AgentConfig.send(AgentImpl.agentConfig.getServerUrl(), 1, false);
    }
}
