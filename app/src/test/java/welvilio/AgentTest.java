/*
 * Tests the agent end to end inside Robolectric. start() runs a Collector with a given report
 * interval and starts the Agent against its URL. Each test then waits for threads, records or
 * collector requests to appear. records() gathers entries of one kind both from DataStore and from
 * the /data bodies the collector received, so checks hold whether or not a harvest was sent yet.
 * setUp pauses the Choreographer so frames advance only with the test clock, and tearDown shuts
 * everything down after each test.
 */
package welvilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.FileObserver;
import android.util.Log;
import android.view.Choreographer;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.Collector;
import welvilio.com.welvilio.agent.android.AgentImpl;
import welvilio.com.welvilio.agent.android.harvest.DataStore;
import welvilio.files.FileWatcher;

/** The welvilio agent, started as a host app starts it, reporting to the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {

	/** This process answers "not responding", with the given messages. */
	@Implements(ActivityManager.class)
	public static class AnrShadow extends ShadowActivityManager {
		/**
		 * The app frames follow a system frame in the trace. The agent must skip that frame and
		 * report onCreate, the first app line.
		 */
		static final String APP_LINES = "at com.fenmevik.baseproject.Main.onCreate(Main.java:42)\n"
				+ "at com.fenmevik.baseproject.Main.load(Main.java:7)";
		/**
		 * trace is static and mutable. A test that changes it restores the default in finally so
		 * later tests see the usual trace.
		 */
		static String trace = "at android.os.MessageQueue.nativePollOnce(Native Method)\n" + APP_LINES;

		@Implementation
		protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
			ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
			info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
			// The entry carries this process's own pid. shortMsg holds the reason inside
			// parentheses, and longMsg holds the header lines followed by the trace.
			info.pid = android.os.Process.myPid();
			info.shortMsg = "Input dispatching timed out (Waiting because no window has focus. Retry later)";
			info.longMsg = "ANR in com.fenmevik.baseproject (com.fenmevik.baseproject/.Main)\nPID: 4242\n" + trace;
			return Collections.singletonList(info);
		}
	}

	/**
	 * Set by start(). tearDown calls stop() on it, so every test must call start() first.
	 */
	private Collector collector;

	@Before
	public void setUp() {
		// frames come only when the test moves the clock
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void tearDown() {
		Agent.shutdown();
		collector.stop();
		// Drains DataStore's shared instance after shutdown so the next test's records() does not
		// find this test's entries.
		DataStore.getInstance().take();
	}

	private void start(int reportInterval) throws Exception {
		collector = Collector.start(0, reportInterval);
		// Only a token and the collector URL are given. The report interval reaches the agent
		// through the collector's /config answer, as the first test checks.
		Agent.start(RuntimeEnvironment.getApplication(), new AgentConfig("app-token", collector.url()));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times, 10 ms apart (about 10 s), then asserts once more so a timeout
		// fails there.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Records of a kind, still in the store or already at the collector. */
	private List<JSONObject> records(String kind) {
		List<JSONObject> found = new ArrayList<>();
		try {
			List<JSONArray> arrays = new ArrayList<>();
			// getData() is parsed as one JSON array, and each /data body holds its records under
			// "data". Any parse error becomes an AssertionError, so lambdas passed to await can
			// call this method without checked exceptions.
			arrays.add(new JSONArray(DataStore.getInstance().getData()));
			for (Collector.Received r : collector.received()) {
				if (r.path.equals("/data")) {
					arrays.add(new JSONObject(r.body).getJSONArray("data"));
				}
			}
			for (JSONArray a : arrays) {
				for (int i = 0; i < a.length(); i++) {
					if (kind.equals(a.getJSONObject(i).getString("kind"))) {
						found.add(a.getJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return found;
	}

	private static Thread thread(String name) {
		// Looks up a thread by exact name among all live threads, and returns null when none
		// matches.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void startRunsThreadsAndAsksTheCollectorForTheConfig() throws Exception {
		start(7);
		// The 7 given to the collector must come back through the config request before the
		// threads are checked.
		await(() -> AgentConfig.getInstance().getReportInterval() == 7);
		Collector.Received first = collector.received().get(0);
		assertEquals("/config", first.path);
		assertEquals("app-token", new JSONObject(first.body).getString("token"));
		for (String name : new String[]{"WelvilioWorker", "WelvilioHandlerThread", "WelvilioConfig"}) {
			assertTrue(name, thread(name).isAlive());
		}
	}

	@Test
	public void activityResumeAndPauseReachTheTracker() throws Exception {
		start(60);
		long before = System.currentTimeMillis();
		// setup() runs the activity through create, start and resume, and pause() follows. One
		// visit with both times should then be recorded.
		Robolectric.buildActivity(Activity.class).setup().pause();
		await(() -> !records("activity").isEmpty());
		JSONObject visit = records("activity").get(0);
		assertEquals("android.app.Activity", visit.getString("name"));
		// Times are wall-clock milliseconds: resume is at or after the start of the test, and
		// pause is at or after resume.
		assertTrue(visit.getLong("resume") >= before);
		assertTrue(visit.getLong("pause") >= visit.getLong("resume"));
	}

	@Test
	public void fpsCountsFrames() throws Exception {
		// Robolectric gives each paused vsync to the oldest choreographer only: the main thread's, left
		// by tests that drew views, would take them all from the agent's, so it is let go
		Choreographer.releaseInstance();
		start(60);
		for (int i = 0; i < 150 && records("fps").isEmpty(); i++) {
			// a frame every 16 ms, once the counter has asked for the next one
			await(() -> ShadowChoreographer.getNextVsyncTime() != 0);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
		long fps = records("fps").get(0).getLong("fps");
		// a frame every 16 ms of clock: at most 62 a second
		assertTrue("fps " + fps, fps >= 30 && fps <= 63);
	}

	@Test
	@Config(shadows = AnrShadow.class)
	public void anrReportGivesReasonAndFirstAppTraceLine() throws Exception {
		start(60);
		// A CLOSE_WRITE event on traces.txt is sent to the watcher directly. The process state the
		// agent then finds comes from AnrShadow.
		FileWatcher.fileObserver.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
		JSONObject anr = records("anr").get(0);
		// The reason is the parenthesised part of shortMsg with ". Retry later" dropped.
		assertEquals("Waiting because no window has focus", anr.getString("reason"));
		assertEquals("at com.fenmevik.baseproject.Main.onCreate(Main.java:42)", anr.getString("line"));
	}

	@Test
	@Config(shadows = AnrShadow.class)
	public void anrLineSkipsSystemComLinesAndShortLines() throws Exception {
		// A com.android frame and an empty line now come before the app lines. Both must be passed
		// over, so onCreate is still the reported line.
		AnrShadow.trace = "at com.android.internal.os.ZygoteInit.main(ZygoteInit.java:9)\n\n" + AnrShadow.APP_LINES;
		try {
			start(60);
			FileWatcher.fileObserver.onEvent(FileObserver.CLOSE_WRITE, "traces.txt");
			assertEquals("at com.fenmevik.baseproject.Main.onCreate(Main.java:42)", records("anr").get(0).getString("line"));
		} finally {
			AnrShadow.trace = "at android.os.MessageQueue.nativePollOnce(Native Method)\n" + AnrShadow.APP_LINES;
		}
	}

	@Test
	public void harvestedDataReachesTheCollector() throws Exception {
		// An interval of 1 makes the agent send soon, so the first /data request can be awaited.
		start(1);
		await(() -> collector.received().stream().anyMatch(r -> r.path.equals("/data")));
		JSONObject report = null;
		for (Collector.Received r : collector.received()) {
			if (r.path.equals("/data")) {
				report = new JSONObject(r.body);
				break;
			}
		}
		assertEquals("app-token", report.getString("token"));
		// The harvested data must carry the app's package name.
		assertTrue(report.getJSONArray("data").toString().contains("\"package\":\"com.fenmevik.baseproject\""));
	}

	@Test
	public void shutdownStopsEverythingOnce() throws Exception {
		start(60);
		// Waiting for the config and for AgentImpl's static choreographer means the threads and
		// the frame counter are running, so shutdown is checked against all of them.
		await(() -> !AgentConfig.isConfigPending());
		await(() -> ReflectionHelpers.getStaticField(AgentImpl.class, "choreographer") != null);
		// A snapshot of the threads taken before shutdown lets the loop below find any new unnamed
		// thread started during shutdown and join it.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		Thread worker = thread("WelvilioWorker");
		Thread handler = thread("WelvilioHandlerThread");
		Thread config = thread("WelvilioConfig");
		Agent.shutdown();
		// A second shutdown must do no harm. The log check at the end fails on any ERROR entry
		// under the Welvilio tag.
		Agent.shutdown();
		for (Thread t : new Thread[]{worker, handler, config}) {
			t.join(5000);
			assertFalse(t.getName(), t.isAlive());
		}
		// the FPS stop task's unnamed thread ends too
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(5000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
		assertFalse(AgentConfig.getInstance().isStarted());
		Application app = RuntimeEnvironment.getApplication();
		// No receiver whose class is under the welvilio package may stay registered on the
		// application.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver.getClass().getName().startsWith("welvilio"));
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Welvilio")) {
			assertTrue(item.msg, item.type != Log.ERROR);
		}
	}
}
