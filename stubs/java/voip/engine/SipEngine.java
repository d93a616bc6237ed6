/*
 * Stand-in for the VoIP/SIP engine under the app's util.PortSipSdkHelper: no audio and no
 * network. Lines registered in this process form one switchboard per SIP host, on which they can
 * call each other by account name.
 *
 * - register(host, port, account, password) succeeds when all four are non-empty and port is a
 *   number from 1 to 65535; it is reported to the listener about 0.3 s later. Registering the
 *   same account again refreshes it (calls go on); a failed or different registration first
 *   ends the line's old registration and calls.
 * - call(callee) rings the line registered as callee on the same host about 0.5 s later; with no
 *   such line the call fails with OFFLINE, with a line already in a call with BUSY. An unanswered
 *   call ends with TIMEOUT after 60 s.
 * - A line created without a listener (a test peer) answers its incoming calls by itself when they
 *   ring.
 * Every event reaches the listeners on the main thread.
 */
package voip.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SipEngine {
    public static final int TIMEOUT = 408, OFFLINE = 480, BUSY = 486, DECLINED = 603;
    static final long REGISTER_DELAY = 300, RING_DELAY = 500, RING_TIMEOUT = 60000;

    /** Engine events, all on the main thread. session is the id call() returned or the callee got. */
    public interface Listener {
        void onRegisterSuccess();

        void onRegisterFailure(String reason);

        void onInviteIncoming(long session, String caller);

        void onInviteAnswered(long session);

        /** The outgoing call did not connect; code is OFFLINE, BUSY, DECLINED or TIMEOUT. */
        void onInviteFailure(long session, int code);

        /** The other side hung up (or the caller gave up before the call was answered). */
        void onInviteClosed(long session);
    }

    private static final Map<String, SipEngine> LINES = new HashMap<>();
    private static final Map<Long, Session> SESSIONS = new HashMap<>();
    private static long nextSession = 1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Listener listener;
    private String host, account;
    private volatile boolean registered;
    private Object pending;

    public SipEngine(Listener listener) {
        this.listener = listener;
    }

    public void register(final String host, String port, final String account, String password) {
        final String error = empty(host) || empty(account) || empty(password) ? "missing host, account or password"
                : !validPort(port) ? "bad port " + port : null;
        final Object token = new Object();
        synchronized (SipEngine.class) {
            pending = token;
        }
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (SipEngine.class) {
                    if (token != pending) return;
                    pending = null;
                    if (error != null) {
                        unregisterLocked();
                    } else if (!registered || !key(account, host).equals(key(SipEngine.this.account, SipEngine.this.host))) {
                        unregisterLocked();
                        SipEngine.this.host = host;
                        SipEngine.this.account = account;
                        registered = true;
                        LINES.put(key(account, host), SipEngine.this);
                    }
                }
                if (listener == null) return;
                if (error == null) listener.onRegisterSuccess();
                else listener.onRegisterFailure(error);
            }
        }, REGISTER_DELAY);
    }

    /** Ends this line's calls and takes it off the switchboard; a pending register() is dropped. */
    public void unregister() {
        synchronized (SipEngine.class) {
            pending = null;
            unregisterLocked();
        }
    }

    /** Starts a call to callee on this line's host; -1 when this line is not registered. */
    public long call(final String callee) {
        final Session s;
        synchronized (SipEngine.class) {
            if (!registered) return -1;
            s = new Session(nextSession++, this);
            SESSIONS.put(s.id, s);
        }
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                SipEngine line;
                int failure = 0;
                synchronized (SipEngine.class) {
                    if (SESSIONS.get(s.id) != s) return;
                    line = LINES.get(key(callee, host));
                    if (line == null || line == SipEngine.this) failure = line == null ? OFFLINE : BUSY;
                    else if (line.inCall()) failure = BUSY;
                    if (failure != 0) SESSIONS.remove(s.id);
                    else s.callee = line;
                }
                if (failure != 0) {
                    if (listener != null) listener.onInviteFailure(s.id, failure);
                    return;
                }
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!s.answered && end(s)) {
                            notifyFailure(s, TIMEOUT);
                            if (s.callee.listener != null) s.callee.listener.onInviteClosed(s.id);
                        }
                    }
                }, RING_TIMEOUT);
                if (line.listener == null) line.answer(s.id);
                else line.listener.onInviteIncoming(s.id, account);
            }
        }, RING_DELAY);
        return s.id;
    }

    /** Accepts a ringing incoming call; false when it is gone (the caller gave up). */
    public boolean answer(long session) {
        final Session s;
        synchronized (SipEngine.class) {
            s = SESSIONS.get(session);
            if (s == null || s.callee != this || s.answered) return false;
            s.answered = true;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (SESSIONS.get(s.id) == s && s.caller.listener != null) s.caller.listener.onInviteAnswered(s.id);
            }
        });
        return true;
    }

    /** Declines a ringing incoming call. */
    public void reject(long session) {
        Session s;
        synchronized (SipEngine.class) {
            s = SESSIONS.get(session);
            if (s == null || s.callee != this || s.answered) return;
        }
        if (end(s)) post(s, true, DECLINED);
    }

    /** Ends a call of this line, ringing or connected; the other side hears onInviteClosed. */
    public void hangUp(long session) {
        Session s;
        synchronized (SipEngine.class) {
            s = SESSIONS.get(session);
            if (s == null || (s.caller != this && s.callee != this)) return;
        }
        if (end(s)) post(s, s.callee == this, 0);
    }

    private void post(final Session s, final boolean toCaller, final int failure) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (toCaller && failure != 0) notifyFailure(s, failure);
                else {
                    SipEngine other = toCaller ? s.caller : s.callee;
                    if (other != null && other.listener != null) other.listener.onInviteClosed(s.id);
                }
            }
        });
    }

    private static void notifyFailure(Session s, int code) {
        if (s.caller.listener != null) s.caller.listener.onInviteFailure(s.id, code);
    }

    private static boolean end(Session s) {
        synchronized (SipEngine.class) {
            return SESSIONS.remove(s.id) != null;
        }
    }

    private boolean inCall() {
        for (Session s : SESSIONS.values()) {
            if (s.caller == this || s.callee == this) return true;
        }
        return false;
    }

    private void unregisterLocked() {
        for (Iterator<Session> it = SESSIONS.values().iterator(); it.hasNext(); ) {
            final Session s = it.next();
            if (s.caller != this && s.callee != this) continue;
            it.remove();
            post(s, s.callee == this, s.callee == this && !s.answered ? OFFLINE : 0);
        }
        if (registered && LINES.get(key(account, host)) == this) LINES.remove(key(account, host));
        registered = false;
    }

    private static String key(String account, String host) {
        return account + "@" + host.toLowerCase();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean validPort(String port) {
        try {
            int p = Integer.parseInt(port.trim());
            return p > 0 && p < 65536;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static class Session {
        final long id;
        final SipEngine caller;
        SipEngine callee;
        boolean answered;

        Session(long id, SipEngine caller) {
            this.id = id;
            this.caller = caller;
        }
    }
}
