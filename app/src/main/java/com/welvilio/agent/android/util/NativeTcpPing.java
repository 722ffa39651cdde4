package com.welvilio.agent.android.util;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP ping: times a socket connect to each host ("name" or "name:port", port 80 by default). No
 * native library here: the connects are made from a Java thread.
 */
public final class NativeTcpPing {

    /** Gets each result: the connect time in ms, or -1 when it failed or timed out. */
    public interface Listener {
        void onPing(String host, long millis);
    }

    private static final NativeTcpPing instance = new NativeTcpPing();
    /**
     * Volatile so the ping thread sees a listener set after the start. It is read once per result,
     * so a change made at the same moment cannot come between the null check and the call.
     */
    private volatile Listener listener;
    private Thread thread;

    private NativeTcpPing() {
    }

    public static NativeTcpPing getInstance() {
        return instance;
    }

    public void setListener(Listener l) {
        listener = l;
    }

    /**
     * Every interval seconds, connects count times to each host with the timeout (ms), for at most
     * rounds rounds.
     */
    public synchronized void startPing(final String[] hosts, final int timeout, final int interval, final int count,
                                       final int rounds) {
        // Only one ping thread runs at a time: a new start interrupts the old one.
        stopPing();
        thread = new Thread(() -> {
            try {
                // The thread ends by itself after rounds rounds; AgentImpl passes 30.
                for (int r = 0; r < rounds; r++) {
                    // The first connect happens after one interval, not at once. An interrupt
                    // during a connect takes effect at the next sleep.
                    Thread.sleep(interval * 1000L);
                    for (String host : hosts) {
                        for (int i = 0; i < count; i++) {
                            long millis = connect(host, timeout);
                            Listener l = listener;
                            if (l != null) {
                                l.onPing(host, millis);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "WelvilioPing");
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopPing() {
        if (thread != null) {
            thread.interrupt();
            // Does not wait for the thread to end.
            thread = null;
        }
    }

    static long connect(String host, int timeout) {
        // The port follows the last colon: "example.org:443" gives name "example.org" and port
        // 443.
        int colon = host.lastIndexOf(':');
        String name = colon < 0 ? host : host.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
        long start = System.nanoTime();
        // try-with-resources closes the socket on success and on failure.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(name, port), timeout);
            // Nanoseconds to whole milliseconds, truncated: 12 500 000 ns gives 12 ms.
            return (System.nanoTime() - start) / 1000000L;
        } catch (Exception e) {
            // Any failure, a timeout included, is reported as -1.
            return -1;
        }
    }
}
