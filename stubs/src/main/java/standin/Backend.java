// Stand-in for the app's backend servers (every host under .example that the app calls): one
// local server on the JDK's com.sun.net.httpserver that answers each path the app calls from the
// data folder it ships (stubs/data, see Api), and the network setting that sends the app's
// requests to it with no URL in the app changed: the JVM's http.proxyHost/http.proxyPort point
// at the server, which answers absolute-URI requests; https.proxyHost/https.proxyPort point at
// a small CONNECT tunnel to a local HttpsServer whose certificate (made by keytool on start,
// with the app's host names) the run trusts through javax.net.ssl.trustStore.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

	/** Every host the app names; the certificate carries them all. */
	static final String[] HOSTS = {"api.example", "api.newsportal.example", "api.channelnews.example",
			"api.photoalbum.example", "api.radio.example", "api.tvstations.example", "api.newsapp.example",
			"upload.newsapp.example", "upload.example", "i.columnhost.example", "i.upload-api.example",
			"i.newsapp.example", "i.portal.example", "content.newsapp.example", "img.newsapp.example",
			"img.upload-api.example", "m.newsapp.example", "download.newsapp.example"};
	private static final String PASS = "standin";
	/** The system property that holds the port once the stand-in runs in this JVM. */
	private static final String PORT_PROPERTY = "standin.port";
	/**
	 * A JVM-wide lock: a string literal is one object whatever class loader loads this class
	 * (Robolectric loads it once per sandbox).
	 */
	private static final Object LOCK = "standin.Backend";

	private Backend() {
	}

	/**
	 * Starts the stand-in on free local ports and applies the network setting, once per JVM;
	 * later calls do nothing.
	 */
	public static void start() {
		synchronized (LOCK) {
			if (System.getProperty(PORT_PROPERTY) != null) {
				return;
			}
			try {
				final Api api = new Api();
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				});
				InetAddress loopback = InetAddress.getLoopbackAddress();
				final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
				http.createContext("/", exchange -> serve(api, exchange, false));
				http.setExecutor(pool);

				File dir = Files.createTempDirectory("standin").toFile();
				dir.deleteOnExit();
				File keys = new File(dir, "keys.p12");
				File trust = new File(dir, "trust.p12");
				makeCertificate(keys, trust);
				final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(serverContext(keys)));
				https.createContext("/", exchange -> serve(api, exchange, true));
				https.setExecutor(pool);
				final ServerSocket tunnel = new ServerSocket(0, 50, loopback);

				// Started from a daemon thread, so the servers' own threads are daemons too and
				// don't keep the JVM alive.
				Thread starter = new Thread(() -> {
					http.start();
					https.start();
					Thread accept = new Thread(() -> tunnel(tunnel, https.getAddress().getPort()), "standin-tunnel");
					accept.start();
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();

				String host = loopback.getHostAddress();
				System.setProperty("http.proxyHost", host);
				System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
				System.setProperty("https.proxyHost", host);
				System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
				System.setProperty("javax.net.ssl.trustStore", trust.getPath());
				System.setProperty("javax.net.ssl.trustStorePassword", PASS);
				System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
				System.setProperty(PORT_PROPERTY, String.valueOf(http.getAddress().getPort()));
			} catch (Exception e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
		}
	}

	/** The local port of the stand-in's plain HTTP side (it starts the stand-in if needed). */
	public static int port() {
		start();
		return Integer.parseInt(System.getProperty(PORT_PROPERTY));
	}

	/**
	 * What the stand-in holds now of one kind, as a JSON array: "comments", "tips", "uploads",
	 * "favorites", "users", "clients" or "avatars" (what it was shipped with and what was posted,
	 * less what was deleted). Read over HTTP, so it works from any class loader of the JVM.
	 */
	public static String stored(String kind) {
		try {
			URL url = new URL("http://127.0.0.1:" + port() + "/standin/stored/" + kind);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			try (InputStream in = conn.getInputStream()) {
				return new String(readAll(in), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the stand-in alone and prints the setting a JVM needs to use it. */
	public static void main(String[] args) throws InterruptedException {
		System.setProperty("standin.log", "true");
		start();
		System.out.println("Backend stand-in running. JVM setting for the app's requests:");
		for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
				"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"}) {
			System.out.println("  -D" + key + "=" + System.getProperty(key));
		}
		System.out.println("e.g. curl -x 127.0.0.1:" + System.getProperty("http.proxyPort")
				+ " 'http://api.newsportal.example/menu?'   (Ctrl-C stops it)");
		new CountDownLatch(1).await();
	}

	private static void serve(Api api, HttpExchange exchange, boolean secure) throws IOException {
		Api.Reply reply;
		String target = exchange.getRequestURI().toString();
		try {
			Api.Request request = new Api.Request();
			request.method = exchange.getRequestMethod();
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			request.host = exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost()
					: hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
			request.local = !secure && (request.host.equals("127.0.0.1") || request.host.equals("localhost"));
			request.path = exchange.getRequestURI().getRawPath();
			request.query = parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
			} else if (body.length > 0) {
				request.form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			reply = api.handle(request);
			if (!target.startsWith("http")) {
				target = (secure ? "https://" : "http://") + request.host + target;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Api.Reply.json(500, "{\"code\":500,\"msg\":\"" + e + "\"}");
		}
		if (Boolean.getBoolean("standin.log")) {
			System.out.println("standin: " + exchange.getRequestMethod() + " " + target + " -> " + reply.status);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	static Map<String, String> parseForm(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Splits a multipart/form-data body into the request's fields and files. */
	private static void parseMultipart(byte[] body, String boundary, Api.Request request) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4;
			int dataEnd = next - 2; // CRLF before the next delimiter
			byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				request.files.put(name, new Api.Part(fileName, data));
			} else if (name != null) {
				request.form.put(name, new String(data, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A key pair for the app's host names in keys, and its certificate alone in trust. */
	private static void makeCertificate(File keys, File trust) throws Exception {
		StringBuilder names = new StringBuilder();
		for (String host : HOSTS) {
			names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
		}
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC",
				"-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=backend stand-in", "-ext",
				names.toString(), "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASS,
				"-keypass", PASS).redirectErrorStream(true).start();
		String output = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}
		KeyStore keyStore = load(keys);
		KeyStore trustStore = KeyStore.getInstance("PKCS12");
		trustStore.load(null, null);
		trustStore.setCertificateEntry("standin", keyStore.getCertificate("standin"));
		try (OutputStream out = new FileOutputStream(trust)) {
			trustStore.store(out, PASS.toCharArray());
		}
		keys.deleteOnExit();
		trust.deleteOnExit();
	}

	private static KeyStore load(File file) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, PASS.toCharArray());
		}
		return store;
	}

	/**
	 * TLS from the first provider that has it: under Robolectric that is Conscrypt, which it puts
	 * first and with which the JDK's own TLS no longer starts.
	 */
	private static SSLContext serverContext(File keys) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(load(keys), PASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** Accepts CONNECT requests and joins each to the local HttpsServer. */
	private static void tunnel(ServerSocket server, int httpsPort) {
		while (true) {
			try {
				final Socket client = server.accept();
				Thread t = new Thread(() -> {
					try {
						InputStream in = client.getInputStream();
						StringBuilder head = new StringBuilder();
						while (!head.toString().endsWith("\r\n\r\n")) {
							int c = in.read();
							if (c < 0) {
								client.close();
								return;
							}
							head.append((char) c);
						}
						OutputStream out = client.getOutputStream();
						if (!head.toString().startsWith("CONNECT ")) {
							out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
							client.close();
							return;
						}
						Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsPort);
						out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
						pipe(target.getInputStream(), out, client, target);
						pipe(in, target.getOutputStream(), client, target);
					} catch (IOException e) {
						closeQuietly(client);
					}
				}, "standin-connect");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) {
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[8192];
			try {
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					out.flush();
				}
			} catch (IOException ignored) {
				// the other side closed
			}
			closeQuietly(a);
			closeQuietly(b);
		}, "standin-pipe");
		t.setDaemon(true);
		t.start();
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
			// already closed
		}
	}
}
