/*
 * Gathers device-side facts into the shared DataStore. It takes one-off snapshots of the device,
 * cellular operator and Wi-Fi link. It also feeds data continuously from the battery broadcast,
 * the TCP ping listener, a ten-second traffic timer and network location updates. Every system
 * service comes from AgentContext's context. Each continuous feed has a matching stop method, and
 * these keep their state in fields of the one shared instance.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData;

import welvilio.env.AgentContext;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Harvests the device's side: network, battery, traffic, ping results and location. */
public final class DataHarvester {

    /**
     * The interval is in seconds and serves as both the first delay and the gap. The first traffic
     * record therefore comes ten seconds after startUpload.
     */
    static final int TRAFFIC_INTERVAL = 10;
    private static final DataHarvester instance = new DataHarvester();
    private BroadcastReceiver deviceReceiver;
    private ScheduledExecutorService trafficTimer;
    private LocationManager locationManager;
    private LocationListener locationListener;

    private DataHarvester() {
    }

    public static DataHarvester getInstance() {
        return instance;
    }

    private static DataStore store() {
        return DataStore.getInstance();
    }

    /**
     * A connected network that is not Wi-Fi, such as mobile or Ethernet, is reported as Cellular.
     * No active network, or one not connected, gives None.
     */
    public PBSDKData.AccessMode getAccessMode() {
        ConnectivityManager cm = (ConnectivityManager) AgentContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return PBSDKData.AccessMode.None;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? PBSDKData.AccessMode.Wifi : PBSDKData.AccessMode.Cellular;
    }

    /** Harvests the device and app once. */
    public void initHarvest() {
        Context context = AgentContext.getContext();
        store().add("device", "model", Build.MODEL, "sdk", Build.VERSION.SDK_INT, "package", context.getPackageName(),
                "access", getAccessMode().name());
    }

    /**
     * This takes a single snapshot of the operator name; nothing keeps running afterwards.
     */
    public void startCellular() {
        TelephonyManager tm = (TelephonyManager) AgentContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        store().add("cellular", "operator", tm.getNetworkOperatorName());
    }

    public void startWifi() {
        WifiInfo info = ((WifiManager) AgentContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // RSSI is in dBm and link speed in Mbps, as WifiInfo reports them.
        store().add("wifi", "rssi", info.getRssi(), "linkSpeed", info.getLinkSpeed());
    }

    /** Listens to battery changes and to the ping results. */
    public void start() {
        deviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at
                // once. A missing extra is stored as -1. Without a handler argument, onReceive
                // runs on the main thread.
                store().add("battery", "level", intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
            }
        };
        AgentContext.getContext().registerReceiver(deviceReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // This runs on the ping thread; per NativeTcpPing, ms is -1 when a connect failed or timed
        // out.
        NativeTcpPing.getInstance().setListener((host, millis) -> store().add("ping", "host", host, "ms", millis));
    }

    /** Harvests the bytes this uid has sent and received since the agent's start, every ten seconds. */
    public void startUpload() {
        // A daemon thread here keeps the timer from holding the process alive.
        trafficTimer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "WelvilioTraffic");
            t.setDaemon(true);
            return t;
        });
        // Both counters are cumulative since the AgentContext baselines, not per interval. For
        // example, a baseline of 1,000 and a counter of 5,000 record 4,000, and the next record
        // includes those bytes again. With a fixed delay, an exception from the task cancels all
        // later runs.
        trafficTimer.scheduleWithFixedDelay(() -> store().add("traffic",
                "tx", TrafficStats.getUidTxBytes(AgentContext.uid) - AgentContext.txBytes,
                "rx", TrafficStats.getUidRxBytes(AgentContext.uid) - AgentContext.rxBytes),
                TRAFFIC_INTERVAL, TRAFFIC_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * This must run before startLocationUpdates and unregisterLocation, which use locationManager.
     */
    public void enableLocation() {
        locationManager = (LocationManager) AgentContext.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocationUpdates() {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                store().add("location", "lat", location.getLatitude(), "lon", location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Updates come from the network provider at most about once a minute, with no minimum
        // distance. Without a Looper argument, the calling thread must have a Looper, which
        // receives the callbacks.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0f, locationListener);
    }

    /** Stops the device harvest: the battery receiver and the traffic timer. */
    public void unregisterDeviceReceiver() {
        // The null check makes a repeated call harmless, since unregistering a receiver twice
        // throws.
        if (deviceReceiver != null) {
            AgentContext.getContext().unregisterReceiver(deviceReceiver);
            deviceReceiver = null;
        }
        if (trafficTimer != null) {
            // Shutdown cancels the delayed periodic runs, and calling it again has no effect. The
            // field is kept, though, so startUpload must run again to resume traffic records.
            trafficTimer.shutdown();
        }
    }

    public void unregisterPing() {
        // The ping thread keeps running, but its results are dropped while no listener is set.
        NativeTcpPing.getInstance().setListener(null);
    }

    public void unregisterLocation() {
        // Clearing the listener makes a second call do nothing.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
}
