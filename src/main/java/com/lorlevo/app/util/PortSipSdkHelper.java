package com.lorlevo.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.activity.PhoningActivity;

import java.lang.ref.WeakReference;

import voip.engine.SipEngine;

/**
 * The app's one SIP line over the VoIP engine: registration with the account the login gives
 * (broadcasting AppConfig.ACTION_SIP_REGISTER_SUCCESS / _FAILED), one call at a time, outgoing
 * (call) or incoming (which opens PhoningActivity with the extra "number", the caller's SIP id).
 * Call events reach the OnPhoningStateListener on the main thread. Speaker and microphone are
 * switched by PhoningActivity through the AudioManager.
 */
public class PortSipSdkHelper implements SipEngine.Listener {

    public interface OnPhoningStateListener {
        /** The callee answered, or answerCall() connected. */
        void onStartPhoneCall();

        /** The other side hung up. */
        void onEndPhoneCall();

        void onRejectPhoneCall();

        /** The callee is not registered. */
        void onOffLine();

        void onCallFailed();

        void onAnswerCallFailed();
    }

    private static PortSipSdkHelper instance;
    private static volatile boolean registered;

    private final Context context;
    private final SipEngine engine;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WeakReference<OnPhoningStateListener> listener = new WeakReference<>(null);
    private String credentials;
    private long session = -1;

    private PortSipSdkHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        engine = new SipEngine(this);
    }

    public static synchronized PortSipSdkHelper getInstence(Context context) {
        if (instance == null) {
            instance = new PortSipSdkHelper(context);
        }
        return instance;
    }

    public static boolean isRegisterSuccess() {
        return registered;
    }

    /**
     * Registers (again) with the SIP server; the result comes as a broadcast. Another account
     * replaces the current one, the same account just refreshes the registration.
     */
    public static void registerToServer(Context context, String host, String port, String account, String pass) {
        PortSipSdkHelper h = getInstence(context);
        String c = host + "|" + port + "|" + account + "|" + pass;
        if (h.credentials != null && !h.credentials.equals(c)) {
            h.hangUp();
            h.engine.unregister();
            registered = false;
        }
        h.credentials = c;
        h.engine.register(host, port, account, pass);
    }

    public void setOnPhoningStateListener(OnPhoningStateListener l) {
        listener = new WeakReference<>(l);
    }

    /** Calls sipId on the registered server; the outcome comes to the listener. */
    public void call(String sipId) {
        hangUp();
        session = registered ? engine.call(sipId) : -1;
        if (session < 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    OnPhoningStateListener l = listener.get();
                    if (l != null) l.onCallFailed();
                }
            });
        }
    }

    public void answerCall() {
        OnPhoningStateListener l = listener.get();
        if (session >= 0 && engine.answer(session)) {
            if (l != null) l.onStartPhoneCall();
        } else {
            session = -1;
            if (l != null) l.onAnswerCallFailed();
        }
    }

    public void rejectCall() {
        if (session >= 0) engine.reject(session);
        session = -1;
    }

    /** Ends the current call, if any; no listener event follows. */
    public void hangUp() {
        if (session >= 0) engine.hangUp(session);
        session = -1;
    }

    /** Hangs up and unregisters; a later registerToServer registers anew. */
    public void exit() {
        hangUp();
        engine.unregister();
        credentials = null;
        registered = false;
    }

    @Override
    public void onRegisterSuccess() {
        registered = true;
        context.sendBroadcast(new Intent(AppConfig.ACTION_SIP_REGISTER_SUCCESS));
    }

    @Override
    public void onRegisterFailure(String reason) {
        registered = false;
        context.sendBroadcast(new Intent(AppConfig.ACTION_SIP_REGISTER_FAILED));
    }

    @Override
    public void onInviteIncoming(long id, String caller) {
        if (session >= 0) {
            engine.reject(id);
            return;
        }
        session = id;
        Intent intent = new Intent(context, PhoningActivity.class);
        intent.putExtra("number", caller);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onInviteAnswered(long id) {
        OnPhoningStateListener l = listener.get();
        if (id == session && l != null) l.onStartPhoneCall();
    }

    @Override
    public void onInviteFailure(long id, int code) {
        if (id != session) return;
        session = -1;
        OnPhoningStateListener l = listener.get();
        if (l == null) return;
        if (code == SipEngine.OFFLINE) l.onOffLine();
        else if (code == SipEngine.DECLINED) l.onRejectPhoneCall();
        else l.onCallFailed();
    }

    @Override
    public void onInviteClosed(long id) {
        if (id != session) return;
        session = -1;
        OnPhoningStateListener l = listener.get();
        if (l != null) l.onEndPhoneCall();
    }
}
