package com.lorlevo.app.util;

import android.media.MediaRecorder;

import com.lorlevo.app.AppConfig;

import java.io.File;
import java.io.IOException;

/**
 * Records chat voice messages from the microphone as AMR-NB into AppConfig.AUDIODIR/name.
 * One recording at a time; stop() is harmless when nothing records.
 */
public class ChatVoiceRecorder {
    private static ChatVoiceRecorder instance;
    private MediaRecorder recorder;

    public static synchronized ChatVoiceRecorder getInstence() {
        if (instance == null) {
            instance = new ChatVoiceRecorder();
        }
        return instance;
    }

    /** Starts recording into name, replacing an older file; throws when no microphone can record. */
    public synchronized void start(String name) throws IOException {
        stop();
        File dir = new File(AppConfig.AUDIODIR);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name);
        if (file.exists()) file.delete();
        MediaRecorder r = new MediaRecorder();
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (IOException | RuntimeException e) {
            r.release();
            throw e;
        }
        recorder = r;
    }

    /** Loudness since the last call (0 - 32767), 0 when not recording. */
    public synchronized int getAmplitude() {
        try {
            return recorder == null ? 0 : recorder.getMaxAmplitude();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public synchronized void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after start: no audio was written
        }
        recorder.release();
        recorder = null;
    }
}
