package welvilio.hook;

import android.os.SystemClock;

import com.welvilio.agent.android.AgentConfig;

import welvilio.com.welvilio.agent.android.AgentImpl;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * The network hook. No native capture library here: the hook is a ResponseCache, which
 * HttpURLConnection asks before each request and hands each response it may cache, so the time
 * between the two is the response time, harvested by the ResponseHarvester.
 */
public final class HookManager {

    /**
     * Static because there is one default ResponseCache per process.
     */
    private static volatile boolean ready;
    private final AgentImpl agent;
    /**
     * Start times are kept per thread, so requests on other threads don't overwrite them; a put
     * pairs with the last get on its own thread.
     */
    private final ThreadLocal<Long> started = new ThreadLocal<>();

    public HookManager(AgentImpl agent, AgentConfig config) {
        this.agent = agent;
    }

    public static boolean isReady() {
        return ready;
    }

    /** Installs the hook unless the app has a response cache of its own; the mode is not used. */
    public boolean install(int mode) {
        // An app's own cache is kept; the method returns false and ready stays false.
        if (ResponseCache.getDefault() != null) {
            return false;
        }
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                started.set(SystemClock.uptimeMillis());
                // Null means no cached response, so the request goes to the network.
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                Long start = started.get();
                // A put with no get before it on this thread is ignored.
                if (start != null && conn instanceof HttpURLConnection) {
                    // Stays -1 when the code cannot be read.
                    int code = -1;
                    try {
                        code = ((HttpURLConnection) conn).getResponseCode();
                    } catch (Exception e) {
                        // the code stays unknown
                    }
                    agent.getHarvestManager().getResponseHarvester().addResponse(uri.toString(), code,
                            SystemClock.uptimeMillis() - start);
                }
                // Null stores nothing, so no response is ever cached.
                return null;
            }
        });
        ready = true;
        return true;
    }

    /** Ends the install step: the Java hook has no installer to stop. */
    public void stop() {
    }

    public void release() {
        // Clears the default only after this hook was installed.
        if (ready) {
            ResponseCache.setDefault(null);
            ready = false;
        }
    }
}
