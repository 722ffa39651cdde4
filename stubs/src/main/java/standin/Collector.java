// Stand-in for the welvilio collector, the server the monitoring agent reports to: a small JDK HTTP
// server that stores every request it receives (path and body) and lists them back. POST /config
// answers the agent's settings (the report interval given at start), any other POST answers
// {"status":"ok"}, GET /received lists what was received as JSON.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Collector {

    /** One request received: its path and body. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final int reportInterval;
    private final List<Received> received = new ArrayList<>();

    private Collector(int port, int reportInterval) throws IOException {
        this.reportInterval = reportInterval;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a collector on the port (0: any free one) that tells agents to report every reportInterval seconds. */
    public static Collector start(int port, int reportInterval) throws IOException {
        return new Collector(port, reportInterval);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** host:port, for a TCP ping. */
    public String hostPort() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        if ("GET".equals(ex.getRequestMethod()) && "/received".equals(path)) {
            StringBuilder sb = new StringBuilder("[");
            for (Received r : received()) {
                sb.append(sb.length() > 1 ? "," : "").append("{\"path\":\"").append(r.path)
                        .append("\",\"body\":").append(r.body.isEmpty() ? "null" : r.body).append('}');
            }
            reply = sb.append(']').toString();
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                received.add(new Received(path, body));
            }
            reply = "/config".equals(path) ? "{\"reportInterval\":" + reportInterval + "}" : "{\"status\":\"ok\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs a collector on its own: java standin.Collector [port [reportInterval]]. */
    public static void main(String[] args) throws IOException {
        Collector c = start(args.length > 0 ? Integer.parseInt(args[0]) : 8790, args.length > 1 ? Integer.parseInt(args[1]) : 60);
        System.out.println("Collector stand-in at " + c.url() + "; GET " + c.url() + "/received lists what it received");
    }
}
