package welvilio;

import android.app.Activity;

import com.welvilio.agent.android.Agent;
import com.welvilio.agent.android.AgentConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import standin.Collector;
import welvilio.com.welvilio.agent.android.harvest.DataStore;

/**
 * A host app's part (README: "welvilio agent"): starts the agent with a config that points at the
 * collector stand-in, opens and pauses an activity, and prints what the agent tracked, measured and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {

	@Test
	public void run() throws Exception {
		// The second argument is the report interval the collector hands out, here 1.
		Collector collector = Collector.start(0, 1);
		AgentConfig config = new AgentConfig("example-token", collector.url());
		config.setPing(collector.hostPort(), 1);
		config.setSamplingEnabled(true);
		// Frames come only when the clock is advanced below.
		ShadowChoreographer.setPaused(true);
		Agent.start(RuntimeEnvironment.getApplication(), config);

		ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
		// two seconds of frames, one every 16 ms of the (Robolectric) clock
		for (int i = 0; i < 125; i++) {
			// 125 steps of 16 ms give two seconds of clock. The real sleep lets the agent's
			// threads keep pace.
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			Thread.sleep(16);
		}
		activity.pause();
		// Gives the agent's threads real time to process the pause and send.
		Thread.sleep(1500);

		for (Collector.Received r : collector.received()) {
			System.out.println("Collector received " + r.path + ": " + r.body);
		}
		// Whatever is still in the store has not gone out yet.
		System.out.println("Harvested, not sent yet: " + DataStore.getInstance().getData());
		Agent.shutdown();
		collector.stop();
	}
}
