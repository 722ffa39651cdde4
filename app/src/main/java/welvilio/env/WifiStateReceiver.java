/*
 * Sets the agent's static wifi flag on each wifi state broadcast. It is true only for the enabled
 * state; a broadcast without the state extra counts as unknown and clears the flag.
 */
package welvilio.env;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import welvilio.com.welvilio.agent.android.AgentImpl;

/** Keeps AgentImpl.wifiConnected in step with the wifi state broadcasts. */
public final class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        AgentImpl.wifiConnected = state == WifiManager.WIFI_STATE_ENABLED;
    }
}
