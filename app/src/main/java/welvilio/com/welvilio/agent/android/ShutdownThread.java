package welvilio.com.welvilio.agent.android;

import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.harvest.ActivityInfo;
import welvilio.hook.DataSaver;

final class ShutdownThread extends Thread {

    private AgentImpl agent;

    ShutdownThread(AgentImpl agent) {
        this.agent = agent;
    }

    @Override
    public final void run() {
        AgentImpl.logger.info("Bye...");
        // Without instrumented code the agent shuts down directly; with it, running harvests are
        // saved first.
        if (!ActivityInfo.isCodeInserted())
            agent.shutdown();
        else if (!AgentImpl.harvestManager.isRunning()) {
            AgentImpl.logger.info("Exit, clear saved datas and return");
            AgentImpl.harvestManager.getConfigTimer().clear();
        }else{
            if (AgentConfig.debugMode) {
                DataSaver.save(AgentImpl.harvestManager.getDataStore().getData());
            }
            // The save runs on its own thread with only a 100 ms head start before shutdown, so
            // it may still be running during teardown.
            new DataSaveThread(this).start();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            agent.shutdown();
        }
    }
}
