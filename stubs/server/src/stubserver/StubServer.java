// Part of the backend replacement (stand-in for the app's own server): HTTP/HTTPS plumbing, request parsing,
// kept files, a tiny JSON writer/reader, and the accessors the IM part and the tests use. Endpoints: Api.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	private static boolean started;
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;

	private StubServer() {
	}

	/** One parsed request: text parts (query, url-encoded or multipart) and file parts. */
	static final class Req {
		String path, host;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Backend replacement listening on " + address() + ":" + port("https", 443) + " (https) and :" + port("http", 80) + " (http)");
	}

	public static synchronized void ensureStarted() {
		if (started) return;
		synchronized (Api.LOCK) {
			if (Boolean.TRUE.equals(Api.SHARED.get("started"))) { // started by another class loader of this code
				try {
					Api.init();
				} catch (Exception e) {
					throw new IllegalStateException("Backend replacement: no reference data: " + e, e);
				}
				started = true;
				return;
			}
			start();
			Api.SHARED.put("started", true);
		}
	}

	private static void start() {
		try {
			Api.init();
			pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			HttpHandler h = StubServer::handle;
			https = HttpsServer.create();
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			http = HttpServer.create();
			for (HttpServer s : new HttpServer[]{https, http}) {
				int port = s == https ? port("https", 443) : port("http", 80);
				try {
					s.bind(new InetSocketAddress(address(), port), 50);
				} catch (BindException e) {
					throw new IllegalStateException("Backend replacement: port " + port + " on " + address() + " is taken (" + e.getMessage() + ")", e);
				}
				s.createContext("/", h);
				s.createContext("/im/", new ImHandler());
				s.setExecutor(pool);
				s.start();
			}
			started = true;
		} catch (IllegalStateException e) {
			stop();
			throw e;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("Backend replacement did not start: " + e, e);
		}
	}

	/** Stops both listeners (the data stays). */
	public static synchronized void stop() {
		for (HttpServer s : new HttpServer[]{https, http}) {
			try {
				if (s != null) s.stop(0);
			} catch (RuntimeException ignored) {
				// never started
			}
		}
		if (pool != null) pool.shutdownNow();
		https = null;
		http = null;
		pool = null;
		started = false;
		Api.SHARED.put("started", false);
	}

	/** The loopback address to listen on (stubs/hosts points the app's host names there). */
	private static String address() {
		return System.getProperty("stub.address", "127.0.0.1");
	}

	private static int port(String kind, int def) {
		return Integer.parseInt(System.getProperty("stub." + kind + ".port", String.valueOf(def)));
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("stub.keystore", "target/stub-server.jks");
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance(new java.io.File(path), pw); // JKS or PKCS12, whichever keytool wrote
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null || host.isEmpty() ? "app.talkhub.example" : host.replaceAll(":\\d+$", "");
			int hp = port("http", 80);
			r.host = hp == 80 ? host : host + ":" + hp;
			if (r.path.startsWith("/files/")) {
				String name = r.path.substring(7);
				byte[] b = Api.FILES.get(name);
				send(ex, b == null ? 404 : 200, mime(name), b == null ? new byte[0] : b);
				return;
			}
			parseForm(r.p, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(r, body, ct);
			} else if (body.length > 0) {
				parseForm(r.p, new String(body, StandardCharsets.UTF_8));
			}
			String[] reply = Api.handle(r);
			send(ex, reply == null ? 404 : 200, reply == null ? "text/plain" : reply[0] + "; charset=utf-8",
					(reply == null ? "Not found" : reply[1]).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			if (!head) o.write(b);
		}
	}

	private static String mime(String n) {
		n = n.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void parseForm(Map<String, String> into, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(Req r, byte[] body, String ct) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		String b = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (he < 0 || he > next) break;
			String head = new String(body, start, he - start, StandardCharsets.UTF_8);
			int end = next - 2 >= he + 4 ? next - 2 : next;
			byte[] data = java.util.Arrays.copyOfRange(body, he + 4, end);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null) {
				if (file != null) {
					r.files.put(name, data);
					r.fileNames.put(name, file);
				} else {
					r.p.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] k, int from) {
		outer:
		for (int i = from; i <= a.length - k.length; i++) {
			for (int j = 0; j < k.length; j++) if (a[i + j] != k[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- JSON ----

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(sb, o);
		return sb.toString();
	}

	private static void json(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				json(sb, String.valueOf(e.getKey()));
				sb.append(':');
				json(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				if (i > 0) sb.append(',');
				json(sb, ((List<?>) o).get(i));
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}

	/** Reads JSON into Map (LinkedHashMap), List, String, Long/Double, Boolean or null. */
	static Object parseJson(String s) {
		int[] at = {0};
		return value(s, at);
	}

	private static Object value(String s, int[] at) {
		ws(s, at);
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			at[0]++;
			ws(s, at);
			if (s.charAt(at[0]) == '}') {
				at[0]++;
				return m;
			}
			while (true) {
				String k = (String) value(s, at);
				ws(s, at);
				at[0]++; // ':'
				m.put(k, value(s, at));
				ws(s, at);
				if (s.charAt(at[0]++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			at[0]++;
			ws(s, at);
			if (s.charAt(at[0]) == ']') {
				at[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, at));
				ws(s, at);
				if (s.charAt(at[0]++) == ']') return l;
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char ch = s.charAt(at[0]);
				if (ch == '\\') {
					ch = s.charAt(++at[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
						at[0] += 4;
					} else if (ch == 'n') ch = '\n';
					else if (ch == 't') ch = '\t';
					else if (ch == 'r') ch = '\r';
				}
				sb.append(ch);
			}
			at[0]++;
			return sb.toString();
		}
		int st = at[0];
		while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
		String w = s.substring(st, at[0]);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	private static void ws(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
	}

	// ---- accessors for the IM part and for tests ----

	/** The member whose login reply carried this IM token, or null. */
	public static String memberIdForImToken(String token) {
		synchronized (Api.LOCK) {
			Map<String, Object> m = Api.first("member", "imtoken", token);
			return m == null ? null : Api.s(m, "id");
		}
	}

	/** id, nickname and file (avatar URL) of a member, or null. */
	public static Map<String, String> memberSummary(String memberId) {
		synchronized (Api.LOCK) {
			Map<String, Object> m = Api.get("member", memberId);
			if (m == null) return null;
			Map<String, String> r = new LinkedHashMap<>();
			r.put("id", memberId);
			r.put("nickname", Api.s(m, "nickname"));
			r.put("file", Api.avatarUrl(m, "app.talkhub.example"));
			return r;
		}
	}

	/** A copy of the stored member with this login email (fields as stored: pass, chat_point, ...), or null. */
	public static Map<String, Object> memberByEmail(String email) {
		synchronized (Api.LOCK) {
			Map<String, Object> m = Api.byEmail(email);
			return m == null ? null : new LinkedHashMap<>(m);
		}
	}

	/**
	 * Copies of the stored items of a kind: member, photo, record, sincere, video, comment, vcomment, scomment,
	 * follow, block, auth, seen, listen, like, rfav, vfav, afav, report, notice, tnotice, gift, order, cdr,
	 * withdraw, profit, message, sms.
	 */
	public static List<Map<String, Object>> items(String kind) {
		synchronized (Api.LOCK) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : Api.t(kind)) out.add(new LinkedHashMap<>(m));
			return out;
		}
	}

	/** Sets a field of a stored item (e.g. a record's status, a member's chat_point), as a moderator would. */
	public static void setField(String kind, String id, String field, Object value) {
		synchronized (Api.LOCK) {
			Map<String, Object> m = Api.get(kind, id);
			if (m != null) m.put(field, value);
		}
	}

	/** Whether new photos, voices, records, posts and videos are approved at once (data file: auto_approve). */
	public static void setAutoApprove(boolean on) {
		synchronized (Api.LOCK) {
			Api.SHARED.put("autoApprove", on);
		}
	}

	/** Sends a member a system notice, as the operator would (nptype "noti_postdetail?id=N" links a post). */
	public static void notice(String memberId, String title, String content, String nptype) {
		synchronized (Api.LOCK) {
			Api.add("notice", "member_id", memberId, "title", title, "content", content, "is_read", 0, "nptype", nptype);
		}
	}

	/** The base64 X.509 RSA public key that Play purchase signatures are checked with (data file: play_public_key). */
	public static void setPlayPublicKey(String key) {
		synchronized (Api.LOCK) {
			Api.SHARED.put("play_public_key", key);
		}
	}

	/** Drops every stored item (reference data and kept files stay). */
	public static void reset() {
		synchronized (Api.LOCK) {
			Api.TABLES.clear();
			Api.current(null);
		}
	}
}
