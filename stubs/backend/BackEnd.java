/*
 * Stand-in for the app's back-end server, which can't be had here. It listens on this machine's
 * loopback and answers each request, found by the last segment of its path and its m= value, with
 * the reply the run or test gave it; it keeps every request's path and parameters to be read back.
 * It points the app at itself through the system property dalterix.server (see PublicClass.host).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackEnd {

	/** One request as the server saw it. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final String body;

		Request(String path, Map<String, String> params, String body) {
			this.path = path;
			this.params = params;
			this.body = body;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	private final HttpServer server;
	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	private final List<Request> requests = new ArrayList<Request>();

	public BackEnd() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("dalterix.server", url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers requests to the path's last segment (and, if given, that m= value) with body. */
	public BackEnd reply(String path, String m, String body) {
		replies.put(key(path, m), body);
		return this;
	}

	public BackEnd reply(String path, String body) {
		return reply(path, null, body);
	}

	/** The requests to the path's last segment, oldest first. */
	public synchronized List<Request> requests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests) {
			if (r.path.endsWith("/" + last(path))) {
				found.add(r);
			}
		}
		return found;
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("dalterix.server");
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String key(String path, String m) {
		return last(path) + (m == null ? "" : "?m=" + m);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) != -1;) {
			buffer.write(chunk, 0, n);
		}
		String body = buffer.toString("UTF-8");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(body, params);
		}
		synchronized (this) {
			requests.add(new Request(path, params, body));
		}
		String reply = replies.get(key(path, params.get("m")));
		if (reply == null) {
			reply = replies.get(key(path, null));
		}
		byte[] out = reply == null ? new byte[0] : reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
