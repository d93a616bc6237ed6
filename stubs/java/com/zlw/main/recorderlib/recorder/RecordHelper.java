// Small working replacement of the zlw recorder library's RecordHelper: one take at a time, PCM from
// AudioRecord encoded to MP3 frames by jump3r on a background thread; callbacks on the main thread.
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordHelper {

    /**
     * This stub has no PAUSE or FINISH states, and no pause or resume, which the library's
     * RecordHelper offers.
     */
    public enum RecordState { IDLE, RECORDING, STOP }

    private static final RecordHelper INSTANCE = new RecordHelper();

    private volatile RecordStateListener stateListener;
    private volatile RecordResultListener resultListener;
    private volatile RecordSoundSizeListener soundSizeListener;
    private volatile boolean busy;
    private volatile boolean recording;

    public static RecordHelper getInstance() {
        return INSTANCE;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    public synchronized void start(String path, final RecordConfig config) {
        if (busy) {
            return;
        }
        busy = true;
        recording = true;
        final File file = new File(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(file, config);
            }
        }, "recorder").start();
    }

    public void stop() {
        recording = false;
    }

    private void record(final File file, RecordConfig config) {
        int rate = config.getSampleRate();
        byte[] pcm = new byte[rate / 10 * 2]; // 100 ms of 16-bit mono
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord rec = null;
        LameEncoder encoder = null;
        OutputStream out = null;
        String error = null;
        try {
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length * 2));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("the microphone could not be opened");
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(file));
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(rate, 16, 1, true, false),
                    config.getBitRate(), LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            rec.startRecording();
            notifyState(RecordState.RECORDING);
            long started = System.nanoTime();
            long bytes = 0;
            while (recording) {
                int n = rec.read(pcm, 0, pcm.length);
                if (n < 0) {
                    throw new IOException("AudioRecord.read returned " + n);
                }
                out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
                notifySoundSize(level(pcm, n));
                // A source that answers at once (an emulated microphone) is held to real time.
                bytes += n;
                long ahead = bytes * 1000 / (rate * 2) - (System.nanoTime() - started) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (Exception e) {
            error = e.toString();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                error = e.toString();
            }
            if (encoder != null) {
                encoder.close();
            }
            if (rec != null) {
                if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    rec.stop();
                }
                rec.release();
            }
        }
        busy = false;
        final String failure = error;
        if (failure != null) {
            file.delete();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    if (stateListener != null) {
                        stateListener.onError(failure);
                    }
                } else if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
        notifyState(RecordState.STOP);
    }

    /** The input level in dB of full 16-bit samples (RMS), 0 for silence. */
    private static int level(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0 : (int) (20 * Math.log10(rms));
    }

    private void notifyState(final RecordState newState) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(newState);
                }
            }
        });
    }

    private void notifySoundSize(final int size) {
        post(new Runnable() {
            @Override
            public void run() {
                if (soundSizeListener != null) {
                    soundSizeListener.onSoundSize(size);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
