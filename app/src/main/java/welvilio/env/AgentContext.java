package welvilio.env;

import android.content.Context;

import welvilio.com.welvilio.agent.android.AgentImpl;

/** What the agent knows of its host process: the context and the traffic baseline of its uid. */
public final class AgentContext {

    /**
     * Plain statics with no locking.
     */
    public static int uid;
    /** Bytes received and sent by this uid when the agent started. */
    public static long rxBytes;
    public static long txBytes;

    private AgentContext() {
    }

    public static Context getContext() {
        // This class keeps no context of its own.
        return AgentImpl.getContext();
    }
}
