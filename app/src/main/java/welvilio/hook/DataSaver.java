/*
 * Replaces the contents of one fixed file in the app's files directory with the given string as
 * UTF-8 bytes. An I/O failure is logged and not thrown, so callers never learn of it.
 */
package welvilio.hook;

import com.welvilio.agent.android.AgentConfig;

import welvilio.env.AgentContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes harvested data to welvilio-data.json in the app's files folder. */
public final class DataSaver {

    static final String FILE = "welvilio-data.json";

    private DataSaver() {
    }

    public static void save(String data) {
        try (FileOutputStream out = new FileOutputStream(new File(AgentContext.getContext().getFilesDir(), FILE))) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            AgentConfig.logger.error("Saving data failed", e);
        }
    }
}
