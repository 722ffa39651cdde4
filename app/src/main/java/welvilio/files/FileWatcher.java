package welvilio.files;

import android.os.FileObserver;

import com.welvilio.agent.android.AgentConfig;

import welvilio.anr.AnrMonitor;
import welvilio.com.welvilio.agent.android.AgentImpl;
import welvilio.com.welvilio.agent.android.harvest.DataStore;

import java.io.File;

/**
 * Watches the system's ANR folder: when a traces file is written, AnrMonitor reads this process's
 * ANR report and its reason and first matching trace line are harvested.
 */
public final class FileWatcher {

    static final String ANR_DIR = "/data/anr/";
    public static FileObserver fileObserver;

    private FileWatcher() {
    }

    public static void start(AgentConfig config, AgentImpl agent) {
        // CLOSE_WRITE fires once a file is fully written; every such event triggers a read,
        // whatever the path.
        fileObserver = new FileObserver(ANR_DIR, FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                // Runs on the observer's thread and holds it until the read ends.
                readAnr();
            }
        };
        // the folder is only there on a device
        if (new File(ANR_DIR).isDirectory()) {
            fileObserver.startWatching();
        }
    }

    static void readAnr() {
        // Cleared before the reader thread starts, or the loop could see the last read's true and
        // go on at once.
        AnrMonitor.finished = false;
        new Thread(new AnrMonitor(), "WelvilioAnr").start();
        try {
            // Polls every 100 ms until the reader sets finished.
            while (!AnrMonitor.finished) {
                Thread.sleep(100L);
            }
            // The short message gives the reason and the long one the trace line.
            AnrMonitor.parseAnrPart(AnrMonitor.getAnrShortMsg());
            AnrMonitor.readAnrLine(AnrMonitor.getAnrLongMsg());
        } catch (Exception e) {
            AgentConfig.logger.error("Reading the ANR report failed", e);
        }
        // Added even when parsing threw, with whatever the getters then hold.
        DataStore.getInstance().add("anr", "reason", AnrMonitor.getAnrPart(), "line", AnrMonitor.getAnrLine());
    }
}
