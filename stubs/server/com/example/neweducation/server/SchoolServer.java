/*
 * Stand-in for the school's server: a small HTTP server on 127.0.0.1 answering the app's requests
 * from an in-memory store (Store, loaded from /seed.json). Requests arrive form-encoded (POST body
 * or GET query, or multipart for uploads), UTF-8; replies are the JSON envelope
 * {"statusCode":"0","errorMsg":"","boolCode":"0","data":...}, or statusCode "-1" with errorMsg.
 * Every scalar goes out as a string. Paths are normalised ("//asch/x" is "/asch/x").
 * Paths are served by handlers registered with on(path, handler) (see UserPaths, FilePaths).
 */
package com.example.neweducation.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
	final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private HttpServer http;
	private ExecutorService pool;

	/** Starts a server with a fresh store from the seed on a free loopback port. */
	public static SchoolServer start() {
		SchoolServer s = new SchoolServer();
		try {
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	private SchoolServer() {
		new UserPaths(this);
		new FilePaths(this);
		new WalletPaths(this);
		new ExamPaths(this);
		new HomeworkPaths(this);
		new ChatPaths(this);
		new MotionPaths(this);
		new AttendancePaths(this);
		new LeavePaths(this);
		new CirclePaths(this);
		new NoticePaths(this);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** A copy of a store table's records, for the host to see what the app wrote. */
	public List<Map<String, Object>> records(String table) {
		synchronized (store) {
			return new ArrayList<>(store.table(table));
		}
	}

	/** Registers the handler of a path (normalised, e.g. "/asch/user/loginAuth.json"). */
	void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** Answers a request with the reply's data; throws Fail for a "-1" reply. */
	interface Handler {
		Object handle(Request r) throws Fail;
	}

	/** The answer "-1" with a message. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(String message) {
			this(message, 200);
		}

		Fail(String message, int status) {
			super(message);
			this.status = status;
		}
	}

	/** A reply sent as it is, not in the envelope (pages, files). */
	record Raw(String type, byte[] bytes) {
	}

	/** One uploaded file of a multipart request. */
	record Upload(String fileName, String type, byte[] bytes) {
	}

	static final class Request {
		final String path;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, Upload> files = new LinkedHashMap<>();

		Request(String path) {
			this.path = path;
		}

		/** A parameter, "" when absent. */
		String p(String name) {
			return params.getOrDefault(name, "");
		}

		/** A parameter that must be given. */
		String need(String name) throws Fail {
			String v = p(name).trim();
			if (v.isEmpty()) throw new Fail("缺少参数" + name);
			return v;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		int code = 200;
		try {
			// the raw target: URI would read "//asch/x" as host "asch" with path "/x"
			String target = ex.getRequestURI().toString(), query = null;
			if (target.contains("?")) {
				query = target.substring(target.indexOf('?') + 1);
				target = target.substring(0, target.indexOf('?'));
			}
			String path = ("/" + target).replaceAll("/{2,}", "/");
			Handler h = path.startsWith("/files/") ? routes.get("/files/") : routes.get(path);
			if (h == null) throw new Fail("接口不存在：" + path, 404);
			Request r = read(ex, path, query);
			Object data;
			synchronized (store) {
				data = h.handle(r);
				if (!(data instanceof Raw)) data = strings(data); // a copy, taken while no write runs
			}
			if (data instanceof Raw raw) {
				send(ex, 200, raw.type(), raw.bytes());
				return;
			}
			reply.put("statusCode", "0");
			reply.put("errorMsg", "");
			reply.put("boolCode", "0");
			reply.put("data", data);
		} catch (Fail f) {
			code = f.status;
			reply.put("statusCode", "-1");
			reply.put("errorMsg", f.getMessage());
			reply.put("boolCode", "1");
			reply.put("data", "");
		} catch (RuntimeException e) {
			code = 500;
			reply.put("statusCode", "-1");
			reply.put("errorMsg", "服务器错误：" + e);
			reply.put("boolCode", "1");
			reply.put("data", "");
		}
		send(ex, code, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A deep copy of a reply's data with every scalar as a string (null as ""). */
	static Object strings(Object o) {
		if (o instanceof Map<?, ?> m) {
			Map<String, Object> c = new LinkedHashMap<>();
			m.forEach((k, v) -> c.put(String.valueOf(k), strings(v)));
			return c;
		}
		if (o instanceof List<?> l) {
			List<Object> c = new ArrayList<>();
			l.forEach(v -> c.add(strings(v)));
			return c;
		}
		if (o instanceof Double || o instanceof Float || o instanceof BigDecimal)
			return new BigDecimal(o.toString()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return o == null ? "" : o.toString();
	}

	private static Request read(HttpExchange ex, String path, String query) throws IOException {
		Request r = new Request(path);
		form(query, r.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
		else form(new String(body, StandardCharsets.UTF_8), r.params);
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Request r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, gap, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null && fileName != null) {
				Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
				r.files.put(name, new Upload(fileName, t.find() ? t.group(1) : "", content));
			} else if (name != null) {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile(";\\s*" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
