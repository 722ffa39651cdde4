package com.welvilio.agent.android;

import android.content.Context;

import welvilio.com.welvilio.agent.android.AgentImpl;

import java.net.MalformedURLException;

/** The agent's entry point: a host app starts it with a config and may shut it down. */
public final class Agent {

    private static final String AGENT_VERSION = "1.0.0";
    private static final String CLASS_REWRITER_VERSION = "1.0.0";
    /**
     * Null until AgentImpl.initialize calls setImpl; start() and shutdown() assume it has been
     * set.
     */
    private static AgentDelegate impl;

    private Agent() {
    }

    /** Builds the agent for this app and starts it (see AgentImpl.initialize). */
    public static void start(Context context, AgentConfig config) throws MalformedURLException {
        AgentImpl.initialize(context, config);
    }

    public static void setImpl(AgentDelegate agent) {
        impl = agent;
    }

    /** Marks the config started and runs the agent's init thread. */
    public static void start() {
        // Marked started before the init thread runs; setStarted also records the start time that
        // exit times are measured from.
        impl.getAgentConfig().setStarted(true);
        impl.startInit();
    }

    /** Stops every thread, timer and listener of the agent; a second call does nothing. */
    public static void shutdown() {
        impl.shutdown();
    }

    public static String getAgentVersion() {
        return AGENT_VERSION;
    }

    public static String getClassRewriterVersion() {
        return CLASS_REWRITER_VERSION;
    }
}
