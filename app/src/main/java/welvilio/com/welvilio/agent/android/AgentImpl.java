/*
 * Builds and owns the running agent and routes lifecycle events to it. The constructor stores the
 * context and config in static fields and starts the config, handler and worker threads. It also
 * registers a shutdown hook, starts FPS monitoring, starts harvesting with ping or cellular/wifi
 * probing, records traffic baselines, listens for wifi changes, enables location when permitted,
 * and registers for foreground and activity events. initialize wraps that constructor and
 * registers the instance with Agent and AgentConfig. startInit runs InitThread, which creates
 * uiHandler; onPause and onResume post numbered messages through that handler. shutdown tears
 * everything down under AgentConfig.lock and is a no-op once the config is no longer started.
 */
package welvilio.com.welvilio.agent.android;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Choreographer;

import welvilio.lifecycle.ActivityWatcher;
import welvilio.lifecycle.AgentApi;
import welvilio.lifecycle.AgentLifecycle;
import welvilio.lifecycle.AppState;
import welvilio.lifecycle.ForegroundMonitor;
import welvilio.files.FileWatcher;
import welvilio.env.AgentContext;
import welvilio.env.WifiStateReceiver;
import welvilio.hook.HookManager;
import welvilio.com.welvilio.agent.android.harvest.ActivityTracker;
import welvilio.com.welvilio.agent.android.harvest.ConfigTimer;
import welvilio.com.welvilio.agent.android.harvest.DataHarvester;
import welvilio.com.welvilio.agent.android.harvest.HarvestManager;
import welvilio.com.welvilio.agent.android.harvest.ResponseHarvester;
import welvilio.com.welvilio.agent.android.harvest.ResponseTimer;
import welvilio.com.welvilio.agent.android.harvest.Sampler;
import welvilio.com.welvilio.agent.android.util.UiCallback;
import welvilio.logging.Logger;
import welvilio.logging.LoggerFactory;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;
import com.welvilio.agent.android.AgentDelegate;
import com.welvilio.agent.android.EventRecorder;
import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.agent.android.harvest.crash.CrashTrail;
import com.welvilio.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData;

import java.net.MalformedURLException;
import java.text.MessageFormat;

public final class AgentImpl implements AgentApi, AgentLifecycle, AgentDelegate {

    /**
     * Package-private, so the handler, task and thread classes in this package log through it.
     */
    static final Logger logger = LoggerFactory.create();
    /**
     * These static fields are overwritten by every constructor call and are read directly by
     * InitThread, ActivityHandler and the FPS tasks.
     */
    static HarvestManager harvestManager;
    static AgentConfig agentConfig;
    static Context context;
    /**
     * Set lazily by FpsStartTask on its own looper thread; a non-null value is what makes
     * stopFpsMonitor schedule a stop.
     */
    static Choreographer choreographer;
    /**
     * The constructor only ever sets this to true, when the access mode is Wifi; being public and
     * static, it can be changed elsewhere.
     */
    public static boolean wifiConnected = false;

    /**
     * 禁用SDK
     */
    private static boolean enabled = true;
    /** native hook manager */
    private static HookManager hookManager;
    /**
     * Registered in the constructor for WIFI_STATE_CHANGED and unregistered in shutdown.
     */
    private static WifiStateReceiver wifiReceiver;
    /**
     * Stays null until InitThread creates it on the worker thread; onPause returns early while it
     * is null.
     */
    Handler uiHandler;

    /**
     * Set by InitThread on API 14 and above; shutdown unregisters it only when it is non-null.
     */
    UiCallback uiCallback = null;

    /**
     * Starts true and is set false only by shutdown, even when shutdown then returns early.
     */
    private boolean foreground = true;
    private boolean initStarted = false;
    /**
     * Read once by InitThread after uiHandler exists, which then sends message 3.
     */
    boolean activityPending = false;
    /**
     * Pairs the two messages. onPause sends 6 only while this is false and then sets it; onResume
     * sends 2 only while it is true and then clears it. So 6 and 2 alternate.
     */
    private boolean resumePending = false;

    /** main init thread */
    Thread initThread = new InitThread(this);
    private ConfigThread configThread;
    WorkerThread workerThread;
    private HandlerThread handlerThread;
    /**
     * An ActivityHandler bound to handlerThread's looper; shutdown removes messages 3, 4, 8 and 9
     * from it.
     */
    private Handler workerHandler;
    DataHarvester dataHarvester;
    /** activity tracer */
    ActivityTracker activityTracker;

    public static Context getContext() {
        return context;
    }

    /**
     * Assigns the static context and config before anything else, so the collaborators and threads
     * created below read this instance's values.
     */
    private AgentImpl(final Context context, AgentConfig agentConfig) throws MalformedURLException {
        AgentImpl.context = context;
        AgentImpl.agentConfig = agentConfig;
        harvestManager = new HarvestManager(this);// 收获数据管理
        // 配置线程
        configThread = new ConfigThread(this);
        hookManager = new HookManager(this, AgentImpl.agentConfig);

        // 启动配置
        configThread.start();
        configThread.setUncaughtExceptionHandler(new UncaughtHandler(this));
        if (agentConfig.isTrackingEnabled()) {
            // activityTracker is created only when tracking is enabled and otherwise stays null.
            activityTracker = new ActivityTracker(this);
            FileWatcher.start(AgentImpl.agentConfig, this);
            AgentConfig.attachContext(AgentImpl.context);
        }


        handlerThread = new HandlerThread("WelvilioHandlerThread");
        // The thread must be started first: HandlerThread.getLooper returns null for a thread that
        // is not alive, and waits for the looper once the thread is running.
        handlerThread.start();
        workerHandler = new ActivityHandler(this, handlerThread.getLooper());
        // The shutdown hook saves data and calls shutdown when the runtime exits.
        Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));

        workerThread = new WorkerThread(this);
        // Started here so that InitThread can later create uiHandler on it.
        workerThread.start();

        //fps监控
        startFpsMonitor();
        harvestManager.init();

        dataHarvester = DataHarvester.getInstance();

        // Creates the crash trail singleton eagerly, at construction.
        CrashTrail.getInstance();
        String[] pingHosts = new String[]{agentConfig.getPingHost()};
        //Tcp ping 初始化
        if ((agentConfig.isTrackingEnabled()) && (enabled) && (agentConfig.isPingEnabled())) {

            // The ping host comes from the config as a single-element array; pinging needs
            // tracking, enabled and ping all on.
            NativeTcpPing.getInstance().startPing(pingHosts, 4000, agentConfig.getPingInterval(), 1, 30);

        }

        PBSDKData.AccessMode accessMode = dataHarvester.getAccessMode();
        // With ping off, exactly one of startCellular and startWifi runs, chosen by the access
        // mode. For example, mode Wifi leads to startWifi and any other mode to startCellular.
        // With ping on, neither runs.
        if ((agentConfig.isTrackingEnabled()) && (enabled) && (!agentConfig.isPingEnabled()) && (accessMode != PBSDKData.AccessMode.Wifi)) {
            dataHarvester.startCellular();
        }
        if ((agentConfig.isTrackingEnabled()) && (enabled) && (!agentConfig.isPingEnabled()) && (accessMode == PBSDKData.AccessMode.Wifi)) {
            dataHarvester.startWifi();
        }
        dataHarvester.start();
        dataHarvester.startUpload();

        // Records this uid's cumulative received and sent byte counts as baselines in
        // AgentContext. TrafficStats reports UNSUPPORTED (-1) on devices without per-uid stats.
        AgentContext.uid = android.os.Process.myUid();
        AgentContext.rxBytes = TrafficStats.getUidRxBytes(AgentContext.uid);
        AgentContext.txBytes = TrafficStats.getUidTxBytes(AgentContext.uid);

        if (DataHarvester.getInstance().getAccessMode() == PBSDKData.AccessMode.Wifi)
            AgentImpl.wifiConnected = true;
        //监听 wifi 状态变化
        IntentFilter filterWifi = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        wifiReceiver = new WifiStateReceiver();
        // Registering with a context whose lifetime ends before shutdown would leave this receiver
        // registered until shutdown unregisters it.
        context.registerReceiver(wifiReceiver, filterWifi);


        //检查定位权限
        if (agentConfig.isLocationEnabled()) {
            PackageManager pm = context.getPackageManager();
            // Location starts only when the config asks for it and the app itself holds fine
            // location permission; without the permission the feature stays off.
            int res = pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName());
            if (res == PackageManager.PERMISSION_GRANTED) {
                //定位
                dataHarvester.enableLocation();
                dataHarvester.startLocationUpdates();
            }
        }

        // register listener
        ForegroundMonitor.getInstance().register(this);
        ActivityWatcher.getInstance().register(this);

        AgentConfig.logger.debug(MessageFormat.format("BRAgent v{0}, BRCRewriter v{1}", Agent.getAgentVersion(),
                Agent.getClassRewriterVersion()));

        AgentConfig.getInstance().setHarvestManager(harvestManager);

        // Sampling is started here and again on each onResume, and stopped on onPause.
        if (AgentConfig.getInstance().isSamplingEnabled()) {
            // 启动采样
            Sampler.getInstance().start();
        }
    }

    public static boolean isHookReady() {
        return HookManager.isReady();
    }

    /**
     * Order: build the agent, publish it to Agent and AgentConfig, initialize WorkerThread with
     * it, then start the agent unless the config is already started or the agent is disabled.
     */
    public static void initialize(Context context, AgentConfig agentConfig)
            throws MalformedURLException {
        AgentImpl agent = new AgentImpl(context, agentConfig);
        Agent.setImpl(agent);
        AgentConfig.setAgent(agent);
        WorkerThread.init(agent);// 初始化收获线程

        if ((!agentConfig.isStarted()) && (enabled)) {
            Agent.start();
        }
    }

    /**
     * 开启FPS监控主线程
     */
    private void startFpsMonitor() {
        logger.debug("FPS monitor start");
        // Choreographer exists from API 16, so older devices get no FPS monitoring. Each call
        // starts a new thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new Thread(new FpsStartTask(this)).start();
        }
    }

    private void stopFpsMonitor() {
        if (choreographer != null) {
            new Thread(new FpsStopTask(this)).start();
        }
    }

    /**
     * Native hook
     */
    public final void initNetHook(int mode) {
        // A failed install disables the agent and shuts it down; the hook manager is stopped on
        // both paths.
        if (!hookManager.install(mode)) {
            hookManager.stop();
            enabled = false;
            logger.warn("BRAgent initialize net hook exception!");
            shutdown();
        } else
            hookManager.stop();
    }

    @Override
    public final void onBackground() {
        logger.debug("Set background state -- reset response and timer");
        // On entering the background, the response harvester is reset and both it and the response
        // timer are marked background. The response timer, response harvester and config timer are
        // all left unpaused.
        ResponseHarvester harvester = harvestManager.getResponseHarvester();
        ResponseTimer timer = harvestManager.getResponseTimer();
        ConfigTimer configTimer = harvestManager.getConfigTimer();
        harvester.reset();
        harvester.setBackground(true);
        harvester.setPaused(false);
        timer.setBackground(true);
        timer.setPaused(false);
        configTimer.setPaused(false);

    }

    /**
     * 前后台检测方法
     */
    @Override
    public final void onForegroundChange(AppState state) {
        // Only logs on entering the foreground; no state changes here.
        if (AppState.IN_FOREGROUND == state) {
            logger.debug("new check foreground");
        }
    }

    /** 外部直接可调用 */
    @Override
    public final boolean isForeground() {
        return foreground;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final void startInit() {
        // A Thread can be started only once, so a second call throws IllegalThreadStateException
        // before initStarted is set.
        initThread.start();
        initStarted = true;
    }

    @Override
    public final WorkerThread getWorkerThread() {
        return workerThread;
    }

    @Override
    public final Handler getUiHandler() {
        return uiHandler;
    }

    @Override
    public final Handler getWorkerHandler() {
        return workerHandler;
    }

    @Override
    public final Thread getInitThread() {
        return initThread;
    }

    @Override
    public final AgentConfig getAgentConfig() {
        return agentConfig;
    }

    @Override
    public final HarvestManager getHarvestManager() {
        return harvestManager;
    }

    @Override
    public final ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    public final void setActivityPending(boolean value) {
        // Marks that InitThread should send message 3 once uiHandler exists.
        activityPending = true;
    }

    /**
     * Destroy all resources, dangerous!
     */
    @Override
    public final void shutdown() {
        // Everything runs under AgentConfig.lock and the lock is released in finally. An exception
        // logs and skips the remaining steps.
        AgentConfig.lock.lock();
        try {
            foreground = false;
            // Makes shutdown idempotent: a second call, or a call before start, returns here. This
            // also keeps receivers from being unregistered twice, which would throw
            // IllegalArgumentException.
            if (!agentConfig.isStarted()) {
                return;
            }
            logger.debug("Exit Welvilio agent, release resource ...");
            agentConfig.setStarted(false);
            ForegroundMonitor.getInstance().unregister(this);
            ActivityWatcher.getInstance().unregister(this);
            workerHandler.removeMessages(3);
            workerHandler.removeMessages(4);
            workerHandler.removeMessages(8);
            workerHandler.removeMessages(9);
            if (initThread.isAlive()) {
                logger.debug("Stop initThread ...");
                initThread.interrupt();
            }
            if (configThread.isAlive()) {
                logger.debug("Stop configThread ...");
                // A busy config thread is left running rather than interrupted.
                if (!configThread.isBusy()) {
                    configThread.interrupt();
                }
            }
            if (AgentConfig.getInstance().isSamplingEnabled()) {
                if (InteractWorker.getThread().isAlive()) {
                    logger.debug("Stop interactWoker ...");
                    InteractWorker.getThread().interrupt();
                }
            }

            if (dataHarvester != null) {
                logger.debug("Unregister broadcast devicereceiver ...");
                dataHarvester.unregisterDeviceReceiver();
            }

            // Mirrors InitThread, which registers uiCallback only on API 14 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && context != null && uiCallback != null) {
                logger.debug("Unregister ui callback listener ...");
                context.unregisterComponentCallbacks(uiCallback);
            }

            if (hookManager != null) {
                logger.debug("Release capturer ...");
                hookManager.release();
            }

            if (FileWatcher.fileObserver != null) {
                logger.debug("fileObserver.stopWatching()");
                FileWatcher.fileObserver.stopWatching();
                // Cleared to null so that a later check sees no observer.
                FileWatcher.fileObserver = null;
            }
            stopFpsMonitor();//停止FPS监控
            // close ping server
            if (dataHarvester != null) {
                logger.debug("Unregister Ping listener ...");
                dataHarvester.unregisterPing();
                dataHarvester.unregisterLocation();
            }

            if (NativeTcpPing.getInstance() != null) {
                NativeTcpPing.getInstance().stopPing();
            }

            if (harvestManager.getResponseHarvester().getDataTimer() != null) {
                logger.debug("Release dataTimer ...");
                harvestManager.getResponseHarvester().getDataTimer().shutdown();
            }
            if (handlerThread != null) {
                // Quitting the looper ends delivery of further ActivityHandler messages.
                handlerThread.quit();
            }
            if (workerThread != null) {
                logger.debug("Stop worker ...");
                workerThread.shutdown();
            }
            if (wifiReceiver != null) {
                context.unregisterReceiver(wifiReceiver);
            }
            ActivityInfo.resetActivities();
            if (AgentConfig.getInstance().isSamplingEnabled()) {
                logger.debug("Stop sampler ...");
                Sampler.getInstance().stopSampling();
                InteractWorker.getThread().stopWorker();
                BitmapFactoryInstrumentation.reset();
            }

            // Requests collection of the released objects; the runtime may ignore the request.
            System.gc();
            System.runFinalization();
        } catch (final Exception e) {
            logger.error("Exit exception", e);
        } finally {
            AgentConfig.lock.unlock();
        }
    }

    public final boolean isInitStarted() {
        return initStarted;
    }

    /**
     * Agent started and set foreground state When resume, should call
     */
    @Override
    public final void onResume() {
        // Does nothing until the agent is started and activity code has been inserted.
        if (agentConfig.isStarted() && ActivityInfo.isCodeInserted()) {
            if (AgentConfig.getInstance().isSamplingEnabled()) {
                Sampler.getInstance().start();
            }
            startFpsMonitor(); //开启FPS监控
            if (resumePending) {
                uiHandler.sendEmptyMessage(2);
                resumePending = false;
            }
        }
    }

    /**
     * Agent started, pause upload data should call
     */
    @Override
    public final void onPause() {
        if (agentConfig.isStarted()) {
            // uiHandler is null until InitThread has run, so a pause before initialization does
            // nothing.
            if (uiHandler == null) {
                return;
            }
            logger.debug("Set background state -- reset config request and timer");
            stopFpsMonitor();//暂停或后台关闭FPS监控

            harvestManager.setPaused(false);
            harvestManager.setBackground(true);
            // Pending config and report work is handed to the UI handler as messages 9 and 4
            // before the activity list is reset.
            if (workerThread.hasPendingConfig()) {
                uiHandler.sendEmptyMessage(9);
            }
            if (workerThread.hasPendingReport()) {
                uiHandler.sendEmptyMessage(4);
            }
            ActivityInfo.resetActivities();
            if (AgentConfig.getInstance().isSamplingEnabled()) {
                Sampler.getInstance().stop();
            }
            System.gc();
            // Message 6 and the exit event are sent once per pause/resume pair, guarded by
            // resumePending.
            if ((harvestManager.getResponseHarvester().hasExitRecord()) && (ActivityInfo.isCodeInserted())) {
                if (!resumePending) {
                    uiHandler.sendEmptyMessage(6);
                    // The value is the uptime since the config's start time plus the harvester's
                    // offset. For example, uptime 120000, start 20000 and offset 500 give 100500.
                    EventRecorder.record("exitTime", SystemClock.uptimeMillis() - agentConfig.getStartTime() + harvestManager.getResponseHarvester().getExitOffset());
                    resumePending = true;
                }
            }
        }
    }

}
