// Small working replacement of the IM SDK's client. Messages really travel: each call is an HTTP POST to the
// backend replacement's /im/ endpoints (stubserver.ImHandler) at the base URL of system property "rong.server";
// a poller fetches the connected user's new messages every second (property "rong.poll", in ms) and hands them to
// the app on the main thread. Request: form fields (upload: the raw bytes, its fields in the query). Reply: lines,
// each a form-encoded map whose "k" is ok, token (unknown token), kicked, msg, conv or error.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

/**
 * Keeps no local message store, unlike the SDK: history, clearing unread counts and sending each
 * go to the server through the one worker thread. Conversations come only from the snapshot the
 * poller last fetched.
 */
public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();
    /** One worker keeps the app's calls in order (connect before send before history). */
    private static final ExecutorService WORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-work");
        t.setDaemon(true);
        return t;
    });
    /** Bumped whenever a connection ends: the poller and deliveries of an older one stop. */
    private static final AtomicInteger GEN = new AtomicInteger();
    private static Context context;
    private static volatile OnReceiveMessageListener receiveListener;
    private static volatile ConnectionStatusListener statusListener;
    private static volatile String token, userId;
    private static volatile long session;
    private static volatile Map<String, Conversation> conversations = new HashMap<>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        GEN.incrementAndGet();
        token = null;
        userId = null;
        receiveListener = null;
        statusListener = null;
        conversations = new HashMap<>();
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static RongIMClient connect(final String tok, final ConnectCallback callback) {
        WORK.execute(() -> {
            final String current = userId;
            if (tok != null && tok.equals(token) && current != null) {
                main(() -> callback.onSuccess(current));
                return;
            }
            try {
                Map<String, String> r = check(call("connect", null, form("token", tok)));
                final int gen = GEN.incrementAndGet();
                final String uid = r.get("user");
                final long sid = Long.parseLong(r.get("session"));
                token = tok;
                userId = uid;
                session = sid;
                Thread poller = new Thread(() -> poll(gen, tok, sid), "im-poll");
                poller.setDaemon(true);
                poller.start();
                status(gen, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                main(() -> callback.onSuccess(uid));
            } catch (Refused e) {
                main("token".equals(e.kind) ? callback::onTokenIncorrect : () -> callback.onError(ErrorCode.REJECTED));
            } catch (Exception e) {
                main(() -> callback.onError(ErrorCode.NETWORK_UNAVAILABLE));
            }
        });
        return INSTANCE;
    }

    public void logout() {
        GEN.incrementAndGet();
        final String tok = token;
        final long sid = session;
        token = null;
        userId = null;
        conversations = new HashMap<>();
        if (tok != null) {
            WORK.execute(() -> {
                try {
                    call("logout", null, form("token", tok, "session", "" + sid));
                } catch (Exception ignored) {
                    // the server forgets the session when the next client connects anyway
                }
            });
        }
    }

    /** From the copy the poller last fetched; null when there is no conversation with targetId. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        // The SDK reads conversations from its local store. This returns the map the poller last
        // replaced, so it gives null until a poll has listed that conversation, and it gives null
        // again after logout or init.
        return targetId == null ? null : conversations.get(targetId);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, final String targetId,
                                          final ResultCallback<Boolean> callback) {
        Conversation c = getConversation(type, targetId);
        if (c != null) {
            c.setUnreadMessageCount(0);
        }
        WORK.execute(() -> {
            try {
                check(call("clear", null, form("token", token, "target", targetId)));
                main(() -> callback.onSuccess(true));
            } catch (Exception e) {
                main(() -> callback.onError(errorOf(e)));
            }
        });
    }

    /** The last count messages with targetId, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, final String targetId, final int count,
                                  final ResultCallback<List<Message>> callback) {
        WORK.execute(() -> {
            try {
                // The SDK reads its local message store here. This asks the server on every call,
                // so a network failure ends in onError instead of giving stored messages.
                List<Map<String, String>> lines = call("history", null, form("token", token, "target", targetId, "count", "" + count));
                String me = check(lines).get("user");
                final List<Message> list = new ArrayList<>();
                for (Map<String, String> m : lines) {
                    if ("msg".equals(m.get("k"))) {
                        list.add(toMessage(m, me));
                    }
                }
                main(() -> callback.onSuccess(list));
            } catch (Exception e) {
                main(() -> callback.onError(errorOf(e)));
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        final Message msg = outgoing(targetId, content);
        if (resultCallback != null) {
            main(() -> resultCallback.onSuccess(msg));
        }
        WORK.execute(() -> {
            try {
                store(msg);
                if (callback != null) {
                    main(() -> callback.onSuccess(msg.getMessageId()));
                }
            } catch (Exception e) {
                msg.setSentStatus(Message.SentStatus.FAILED);
                if (callback != null) {
                    main(() -> callback.onError(msg.getMessageId(), errorOf(e)));
                }
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, final SendImageMessageCallback callback) {
        final Message msg = outgoing(targetId, content);
        main(() -> callback.onAttached(msg));
        WORK.execute(() -> {
            try {
                store(msg);
                main(() -> {
                    // The SDK calls onProgress repeatedly while the upload runs. Here it is called
                    // once, with 100, and only after the whole message has been uploaded and
                    // stored.
                    callback.onProgress(msg, 100);
                    callback.onSuccess(msg);
                });
            } catch (Exception e) {
                msg.setSentStatus(Message.SentStatus.FAILED);
                main(() -> callback.onError(msg, errorOf(e)));
            }
        });
    }

    private static Message outgoing(String targetId, MessageContent content) {
        return new Message(0, targetId, Message.MessageDirection.SEND, Message.SentStatus.SENDING,
                System.currentTimeMillis(), content);
    }

    /** Uploads the files of a voice or image message, then stores the message on the server. */
    private static void store(Message msg) throws IOException {
        MessageContent c = msg.getContent();
        Map<String, String> p = c.toMap();
        if (c instanceof VoiceMessage) {
            p.put("uri", upload(((VoiceMessage) c).getUri()));
        } else if (c instanceof ImageMessage) {
            ImageMessage img = (ImageMessage) c;
            p.put("thumb", upload(img.getThumUri()));
            img.setRemoteUri(Uri.parse(upload(img.getLocalUri())));
            p.put("remote", img.getRemoteUri().toString());
            p.remove("local");
        }
        p.put("token", token);
        p.put("to", msg.getTargetId());
        Map<String, String> r = check(call("send", null, p));
        msg.setMessageId(Integer.parseInt(r.get("id")));
        msg.setSentTime(Long.parseLong(r.get("time")));
        msg.setSentStatus(Message.SentStatus.SENT);
    }

    private static String upload(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return uri.toString();
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = scheme == null || scheme.equals("file") ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri)) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String name = String.valueOf(uri.getLastPathSegment());
        String ext = name.lastIndexOf('.') < 0 ? "bin" : name.substring(name.lastIndexOf('.') + 1);
        return base() + check(call("upload", buf.toByteArray(), form("token", token, "ext", ext))).get("path");
    }

    private static void poll(final int gen, String tok, long sid) {
        long ack = 0, every = Long.getLong("rong.poll", 1000L);
        boolean lost = false;
        while (gen == GEN.get()) {
            try {
                List<Map<String, String>> lines = call("poll", null, form("token", tok, "session", "" + sid, "ack", "" + ack));
                if ("kicked".equals(lines.get(0).get("k"))) {
                    if (GEN.compareAndSet(gen, gen + 1)) {
                        token = null;
                        userId = null;
                        status(gen + 1, ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                    }
                    return;
                }
                String me = check(lines).get("user");
                if (lost) {
                    lost = false;
                    status(gen, ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                final List<Message> in = new ArrayList<>();
                Map<String, Conversation> convs = new HashMap<>();
                for (Map<String, String> m : lines) {
                    if ("msg".equals(m.get("k"))) {
                        Message msg = toMessage(m, me);
                        in.add(msg);
                        ack = Math.max(ack, msg.getMessageId());
                    } else if ("conv".equals(m.get("k"))) {
                        convs.put(m.get("target"), new Conversation(Integer.parseInt(m.get("unread")),
                                Long.parseLong(m.get("time")), MessageContent.fromMap(m)));
                    }
                }
                if (gen != GEN.get()) {
                    return;
                }
                conversations = convs;
                if (!in.isEmpty()) {
                    main(() -> {
                        for (int i = 0; i < in.size() && gen == GEN.get(); i++) {
                            OnReceiveMessageListener l = receiveListener;
                            if (l != null) {
                                l.onReceived(in.get(i), in.size() - 1 - i);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                if (!lost) {
                    lost = true;
                    status(gen, ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                }
            }
            try {
                Thread.sleep(every);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static Message toMessage(Map<String, String> m, String me) {
        boolean out = m.get("from").equals(me);
        Message.SentStatus status = !out ? Message.SentStatus.RECEIVED
                : "1".equals(m.get("read")) ? Message.SentStatus.READ : Message.SentStatus.SENT;
        return new Message(Integer.parseInt(m.get("id")), out ? m.get("to") : m.get("from"),
                out ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, status,
                Long.parseLong(m.get("time")), MessageContent.fromMap(m));
    }

    private static void status(final int gen, final ConnectionStatusListener.ConnectionStatus status) {
        main(() -> {
            ConnectionStatusListener l = statusListener;
            if (l != null && gen == GEN.get()) {
                l.onChanged(status);
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String base() {
        return System.getProperty("rong.server", "https://app.talkhub.example");
    }

    private static List<Map<String, String>> call(String op, byte[] raw, Map<String, String> fields) throws IOException {
        String form = encode(fields);
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/im/" + op + (raw == null ? "" : "?" + form)).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", raw == null ? "application/x-www-form-urlencoded; charset=UTF-8" : "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(raw == null ? form.getBytes("UTF-8") : raw);
            }
            if (c.getResponseCode() != 200) {
                throw new IOException("IM server answered " + c.getResponseCode());
            }
            List<Map<String, String>> lines = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        lines.add(decode(line));
                    }
                }
            }
            if (lines.isEmpty()) {
                throw new IOException("empty IM reply");
            }
            return lines;
        } finally {
            c.disconnect();
        }
    }

    /** The first line of a reply when it says ok. */
    private static Map<String, String> check(List<Map<String, String>> lines) throws Refused {
        Map<String, String> first = lines.get(0);
        if (!"ok".equals(first.get("k"))) {
            throw new Refused(first.get("k"));
        }
        return first;
    }

    private static ErrorCode errorOf(Exception e) {
        if (e instanceof Refused) {
            return "token".equals(((Refused) e).kind) ? ErrorCode.NOT_CONNECTED : ErrorCode.REJECTED;
        }
        return ErrorCode.NETWORK_UNAVAILABLE;
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String encode(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Map<String, String> decode(String line) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static final class Refused extends IOException {
        final String kind;

        Refused(String kind) {
            super("IM server refused: " + kind);
            this.kind = kind;
        }
    }

    /**
     * Only three codes. The SDK defines many more, and here every failure is folded into one of
     * these three by errorOf.
     */
    public enum ErrorCode {
        NOT_CONNECTED(30001, "not connected"),
        NETWORK_UNAVAILABLE(30002, "network unavailable"),
        REJECTED(30003, "rejected by the IM server");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /** Called on the main thread; left is the number of messages of the same batch still to come. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Only three states. The SDK's enum has more, such as connecting and disconnected,
             * which this client never reports.
             */
            CONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }
}
