package com.welvilio.agent.android;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The agent's settings (app token, collector URL, what to track) and its exchange with the
 * collector. The config last built is the one getInstance returns.
 */
public final class AgentConfig {

    /**
     * Shared lock; AgentImpl.shutdown holds it for its whole teardown.
     */
    public static final Logger logger = LoggerFactory.create();
    public static final Lock lock = new ReentrantLock();
    /** When set, the data harvested at exit is also written to a file (see DataSaver). */
    public static boolean debugMode = false;

    private static AgentConfig instance;
    private static Context context;
    private static AgentDelegate agent;
    /**
     * Volatile because it is read from other threads; it starts true and only a successful config
     * request clears it. Nothing here sets it back.
     */
    private static volatile boolean configPending = true;

    private final String appToken;
    private final String serverUrl;
    private boolean trackingEnabled = true;
    private boolean samplingEnabled = false;
    private boolean locationEnabled = false;
    private String pingHost;
    private int pingInterval;
    private volatile boolean started;
    private long startTime;
    /** Seconds between two reports of harvested data; the collector's config reply may change it. */
    private volatile int reportInterval = 60;
    private Handler uiHandler;
    private HarvestManager harvestManager;

    public AgentConfig(String appToken, String serverUrl) {
        this.appToken = appToken;
        this.serverUrl = serverUrl;
        // Each new config replaces the previous one for getInstance and send.
        instance = this;
    }

    public static AgentConfig getInstance() {
        return instance;
    }

    public static void attachContext(Context ctx) {
        context = ctx;
    }

    public static void setAgent(AgentDelegate delegate) {
        agent = delegate;
    }

    /** True until a config request has reached the collector. */
    public static boolean isConfigPending() {
        return configPending;
    }

    /**
     * Posts to the collector at serverUrl: type 0 asks for the config (path /config), any other
     * type sends the harvested data, taken out of the store (path /data). With apply set, the
     * settings in the reply are applied to this config. Returns false when the collector can't be
     * reached; data taken for it then goes back to the store.
     */
    public static boolean send(String serverUrl, int type, boolean apply) {
        // send always works on the config built last; the URL comes from the argument, not from
        // that config.
        AgentConfig config = instance;
        JSONArray data = null;
        try {
            JSONObject body = new JSONObject().put("token", config.appToken).put("agent", Agent.getAgentVersion());
            // A config request carries only the token and agent version; a data send adds the
            // background flag and the taken data.
            if (type != 0) {
                // Needs setHarvestManager to have run. Data is taken out of the store before the
                // request, so it is either sent or put back in the catch below.
                data = config.harvestManager.getDataStore().take();
                body.put("background", config.harvestManager.getResponseTimer().isBackground()).put("data", data);
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + (type == 0 ? "/config" : "/data")).openConnection();
            // 5 seconds for the connect and 5 for each read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The whole reply is read into memory before any of it is parsed.
            for (int n; (n = in.read(buf)) > 0; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            if (apply) {
                JSONObject settings = new JSONObject(reply.toString("UTF-8"));
                // A reply without reportInterval leaves the current value unchanged.
                config.reportInterval = settings.optInt("reportInterval", config.reportInterval);
            }
            if (type == 0) {
                // Only a successful config request clears the pending flag; data sends leave it as
                // it is.
                configPending = false;
            }
            return true;
        } catch (Exception e) {
            logger.error("Send to collector failed: " + serverUrl, e);
            // Every exception ends up here, from building the body to parsing the reply.
            if (data != null) {
                config.harvestManager.getDataStore().putBack(data);
            }
            return false;
        }
    }

    public void setHarvestManager(HarvestManager manager) {
        harvestManager = manager;
    }

    public boolean isSamplingEnabled() {
        return samplingEnabled;
    }

    public void setSamplingEnabled(boolean enabled) {
        samplingEnabled = enabled;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean enabled) {
        locationEnabled = enabled;
    }

    /** Enables the TCP ping of host ("name:port") every interval seconds. */
    public void setPing(String host, int interval) {
        pingHost = host;
        pingInterval = interval;
    }

    public String getPingHost() {
        return pingHost;
    }

    public boolean isPingEnabled() {
        // Ping counts as on whenever a host is set; the interval is not checked.
        return pingHost != null;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starting also sets the start time (uptime) that exit times are measured from. */
    public void setStarted(boolean value) {
        started = value;
        if (value) {
            // Uptime does not advance in deep sleep. Stopping leaves the last start time in place.
            startTime = SystemClock.uptimeMillis();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public String getAppToken() {
        return appToken;
    }
}
