package welvilio.com.welvilio.agent.android.harvest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The harvested records waiting to be sent: one JSON object each, with its "kind" and "time". */
public final class DataStore {

    private static final DataStore instance = new DataStore();
    private JSONArray records = new JSONArray();

    private DataStore() {
    }

    public static DataStore getInstance() {
        return instance;
    }

    /** Adds a record of this kind with the given names and values, in pairs. */
    public synchronized void add(String kind, Object... namesAndValues) {
        try {
            JSONObject record = new JSONObject().put("kind", kind).put("time", System.currentTimeMillis());
            // Names and values alternate; an odd count throws at the last name, and the record is
            // then not stored.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                record.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
            records.put(record);
        } catch (JSONException e) {
            // JSON failures, such as a NaN or infinite double, reach the caller unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized boolean isEmpty() {
        return records.length() == 0;
    }

    public synchronized String getData() {
        return records.toString();
    }

    /** Takes every record out, for sending. */
    public synchronized JSONArray take() {
        // Swapped, not copied, so records added after take go into the new array.
        JSONArray taken = records;
        records = new JSONArray();
        return taken;
    }

    /** Puts back records that could not be sent, ahead of newer ones. */
    public synchronized void putBack(JSONArray taken) {
        // Records added since take go after the taken ones, keeping the oldest first.
        for (int i = 0; i < records.length(); i++) {
            taken.put(records.opt(i));
        }
        records = taken;
    }
}
