package com.welvilio.sdk.proto;

/** The agent's data definitions: only the network access mode is used here. */
public final class PBSDKData {

    private PBSDKData() {
    }

    /**
     * AgentImpl compares against Wifi to choose between wifi and cellular setup.
     */
    public enum AccessMode {
        Wifi, Cellular, None
    }
}
