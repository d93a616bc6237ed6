// The IM part of the backend replacement: the server side of the small IM SDK replacement in stubs/java/io/rong.
// It keeps messages, delivery cursors, sessions and uploaded files in memory (shared by every server instance).
// Every call is a POST of form fields (upload: raw bytes, with token and ext in the query); the reply is text
// lines, each a form-encoded map whose "k" says what it is:
//   connect  token                    -> ok&user&session (a new session: the member's older client is kicked)
//   poll     token, session, ack      -> kicked | ok&user, then msg lines (to me, id > my cursor = max ack),
//                                        then one conv line per partner (target, unread + its latest msg)
//   send     token, to, content keys  -> ok&user&id&time
//   history  token, target, count     -> ok&user, then the last count msg lines of that chat, newest first
//   clear    token, target            -> ok&user (the partner's messages to me are read)
//   upload   token, ext (query), body -> ok&user&path (GET path serves the bytes back)
//   logout   token, session           -> ok&user
// An unknown token answers k=token. A msg line: id, from, to, time (epoch ms), read (0/1) and the content keys.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImHandler implements HttpHandler {
    private static final class Msg {
        long id, time;
        String from, to;
        boolean read;
        Map<String, String> content;
    }

    private static final Object LOCK = new Object();
    private static final List<Msg> MESSAGES = new ArrayList<>();
    private static final Map<String, Long> SESSIONS = new HashMap<>(), CURSORS = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static long lastId, lastSession;

    public ImHandler() {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.indexOf("/im/") + 4);
            byte[] body = readAll(ex.getRequestBody());
            if (op.startsWith("file/")) {
                byte[] data;
                synchronized (LOCK) {
                    data = FILES.get(op.substring(5));
                }
                reply(ex, data == null ? 404 : 200, type(op), data == null ? new byte[0] : data);
                return;
            }
            Map<String, String> q = decode(ex.getRequestURI().getRawQuery());
            if (!op.equals("upload")) {
                q.putAll(decode(new String(body, StandardCharsets.UTF_8)));
            }
            StringBuilder out = new StringBuilder();
            String token = q.remove("token");
            String me = token == null || token.isEmpty() ? null : StubServer.memberIdForImToken(token);
            if (me == null) {
                line(out, "k", "token");
            } else {
                synchronized (LOCK) {
                    answer(op, me, q, body, out);
                }
            }
            reply(ex, 200, "text/plain; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(String op, String me, Map<String, String> q, byte[] body, StringBuilder out) {
        Long session = SESSIONS.get(me);
        String target = q.get("target");
        switch (op) {
            case "connect":
                SESSIONS.put(me, ++lastSession);
                line(out, "k", "ok", "user", me, "session", "" + lastSession);
                return;
            case "poll":
                if (session == null || !String.valueOf(session).equals(q.get("session"))) {
                    line(out, "k", "kicked");
                    return;
                }
                long cursor = Math.max(CURSORS.containsKey(me) ? CURSORS.get(me) : 0, parse(q.get("ack")));
                CURSORS.put(me, cursor);
                line(out, "k", "ok", "user", me);
                Map<String, Msg> latest = new LinkedHashMap<>();
                Map<String, Integer> unread = new HashMap<>();
                for (Msg m : MESSAGES) {
                    if (m.to.equals(me) && m.id > cursor) {
                        msg(out, "msg", m);
                    }
                    if (m.to.equals(me) || m.from.equals(me)) {
                        String other = m.to.equals(me) ? m.from : m.to;
                        latest.put(other, m);
                        unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + (m.to.equals(me) && !m.read ? 1 : 0));
                    }
                }
                for (Map.Entry<String, Msg> e : latest.entrySet()) {
                    msg(out, "conv&target=" + enc(e.getKey()) + "&unread=" + unread.get(e.getKey()), e.getValue());
                }
                return;
            case "send":
                String to = q.remove("to");
                if (to == null || to.isEmpty()) {
                    line(out, "k", "error", "msg", "no receiver");
                    return;
                }
                Msg m = new Msg();
                m.id = ++lastId;
                m.time = System.currentTimeMillis();
                m.from = me;
                m.to = to;
                q.keySet().removeAll(Arrays.asList("k", "id", "from", "time", "read", "session", "target", "unread"));
                m.content = q;
                if (!q.containsKey("uid")) {
                    Map<String, String> sender = StubServer.memberSummary(me);
                    if (sender != null) {
                        q.put("uid", me);
                        q.put("uname", String.valueOf(sender.get("nickname")));
                        q.put("uportrait", sender.get("file") == null ? "" : sender.get("file"));
                    }
                }
                MESSAGES.add(m);
                line(out, "k", "ok", "user", me, "id", "" + m.id, "time", "" + m.time);
                return;
            case "history":
                line(out, "k", "ok", "user", me);
                long count = q.containsKey("count") ? parse(q.get("count")) : 20;
                for (int i = MESSAGES.size() - 1; i >= 0 && count > 0; i--) {
                    Msg h = MESSAGES.get(i);
                    if (h.from.equals(me) && h.to.equals(target) || h.to.equals(me) && h.from.equals(target)) {
                        msg(out, "msg", h);
                        count--;
                    }
                }
                return;
            case "clear":
                for (Msg c : MESSAGES) {
                    if (c.to.equals(me) && c.from.equals(target)) {
                        c.read = true;
                    }
                }
                line(out, "k", "ok", "user", me);
                return;
            case "upload":
                String ext = String.valueOf(q.get("ext")).replaceAll("[^A-Za-z0-9]", "");
                String name = (FILES.size() + 1) + "-" + me + "." + (ext.isEmpty() ? "bin" : ext);
                FILES.put(name, body);
                line(out, "k", "ok", "user", me, "path", "/im/file/" + name);
                return;
            case "logout":
                if (session != null && String.valueOf(session).equals(q.get("session"))) {
                    SESSIONS.remove(me);
                }
                line(out, "k", "ok", "user", me);
                return;
            default:
                line(out, "k", "error", "msg", "unknown call " + op);
        }
    }

    private static void msg(StringBuilder out, String kind, Msg m) {
        out.append("k=").append(kind).append("&id=").append(m.id).append("&from=").append(enc(m.from))
                .append("&to=").append(enc(m.to)).append("&time=").append(m.time).append("&read=").append(m.read ? 1 : 0);
        for (Map.Entry<String, String> e : m.content.entrySet()) {
            out.append('&').append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        out.append('\n');
    }

    private static void line(StringBuilder out, String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            out.append(i == 0 ? "" : "&").append(enc(kv[i])).append('=').append(enc(kv[i + 1]));
        }
        out.append('\n');
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".png") ? "image/png"
                : n.endsWith(".amr") ? "audio/amr" : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }
}
