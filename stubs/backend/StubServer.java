/*
 * Stand-in for the app's backend server, which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1:PORT (the port that the
 * URL strings in src/main/res/values/strings.xml name). Each URL string /api/<name> is one endpoint,
 * registered by the area files beside this one; its state lives in memory (Store), seeded from
 * stubs/seed.json. Any other GET answers a plain placeholder picture (stubs/placeholder.png).
 * Tests call start() (it does nothing the second time); main() runs it alone.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final int PORT = 18080;

	/** One endpoint: takes the posted form, answers a body (String, JSONObject, JSONArray) or an Answer. */
	public interface Endpoint {
		Object handle(Map<String, String> params) throws Exception;
	}

	/** An answer with another status than 200, or another content type. */
	public static class Answer {
		final int status;
		final String type;
		final byte[] body;

		public Answer(int status, String body) {
			this(status, "application/json;charset=UTF-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}

		public Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Map<String, Endpoint> routes = new ConcurrentHashMap<String, Endpoint>();
	private static HttpServer server;

	public static void route(String name, Endpoint endpoint) {
		routes.put(name, endpoint);
	}

	/** The endpoint that answers name now, for a test that swaps it for a while. */
	public static Endpoint route(String name) {
		return routes.get(name);
	}

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Store.load();
		UserApi.register();
		MallApi.register();
		CartApi.register();
		KitchenApi.register();
		TopupApi.register();
		CenterApi.register();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			s.createContext("/", StubServer::serve);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in on http://127.0.0.1:" + PORT + "/api/");
		Thread.currentThread().join();
	}

	private static void serve(HttpExchange ex) throws IOException {
		Answer answer;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				Endpoint endpoint = routes.get(path.substring(5));
				if (endpoint == null) {
					answer = new Answer(404, "{\"status\":404,\"message\":\"no such endpoint\"}");
				} else {
					Map<String, String> params = form(ex.getRequestURI().getRawQuery());
					params.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
					Object body;
					synchronized (Store.class) {
						body = endpoint.handle(params);
					}
					answer = body instanceof Answer ? (Answer) body : new Answer(200, String.valueOf(body));
				}
			} else {
				answer = new Answer(200, "image/png", Files.readAllBytes(Paths.get(Store.dir(), "placeholder.png")));
			}
		} catch (Exception e) {
			answer = new Answer(500, "{\"status\":500,\"message\":\"" + e + "\"}");
		}
		ex.getResponseHeaders().set("Content-Type", answer.type);
		ex.sendResponseHeaders(answer.status, answer.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer.body);
		out.close();
	}

	static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
