/*
 * Second-stage startup, run once through AgentImpl.startInit. It sends the config request,
 * initializes harvesting and starts the data reporter. It then creates uiHandler on the worker
 * thread and gives it to the config, registers UI callbacks on API 14 and above, and logs versions
 * and the app token.
 */
package welvilio.com.welvilio.agent.android;

import android.os.Build;

import welvilio.com.welvilio.agent.android.util.UiCallback;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;

import java.text.MessageFormat;

final class InitThread extends Thread{

    private AgentImpl agent;

    InitThread(AgentImpl agent) {
        this.agent = agent;
    }

    @Override
    public final void run() {
        AgentConfig.send(AgentImpl.agentConfig.getServerUrl(), 0, true);
        agent.dataHarvester.initHarvest();
        AgentImpl.harvestManager.getDataReporter().start();
        // Until this line, uiHandler is null and AgentImpl.onPause returns early.
        agent.uiHandler = agent.workerThread.createHandler();
        AgentImpl.agentConfig.setUiHandler(agent.uiHandler);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            agent.uiCallback = new UiCallback();
            AgentImpl.context.registerComponentCallbacks(agent.uiCallback);
        }
        AgentImpl.logger.debug(MessageFormat.format("Welvilio Agent v{0}, ClassRewriter v{1}", Agent.getAgentVersion(),Agent.getClassRewriterVersion()));
        AgentImpl.logger.debug(MessageFormat.format("Application token: {0}", AgentImpl.agentConfig.getAppToken()));
        // An activity event flagged before uiHandler existed is replayed here as message 3.
        if(agent.activityPending){
            agent.uiHandler.sendEmptyMessage(3);
        }
    }
}
