/*
 * Plays audio for list items through a second singleton with its own MediaPlayer. Each start
 * overload either toggles pause and resume for the current URL or resets and asynchronously
 * prepares a new one, and it swaps the play/pause icon of the caller's ImageView. onPrepared marks
 * the player ready and autostarts when requested. start() then posts a runnable that reports
 * position to the listener each second. playView holds the icon of the last item started, which
 * stop and onCompletion set back to the play icon, and completion also refreshes the stored
 * CommonAdapter.
 */
package com.lorlevo.app.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.widget.ImageView;

import com.lorlevo.app.adapter.CommitSincereAdapter;
import com.lorlevo.app.adapter.CommonAdapter;
import com.lorlevo.app.bean.SincereInfo;
import com.thevoicelover2.app.R;

public class PlayUtilForSincere implements OnPreparedListener, OnBufferingUpdateListener, OnCompletionListener {
    private MediaPlayer mPlayer = null;
    private String mPlayingPath = null;
    private onPlayerListener mPlayerCompletion;
    private boolean isToPlay = false;
    private static boolean sendBroadcast = false;
    private SincereInfo sincereInfo;
    CommonAdapter adapter;
    CommitSincereAdapter adapter2;
    /**
     * Icon of the last item whose start call got past setup. stop (while playing) and onCompletion
     * dereference it, so such a call must have happened first.
     */
    ImageView playView;

    public void setonPlayerListener(onPlayerListener listener) {
        mPlayerCompletion = listener;
    }

    private static PlayUtilForSincere recorderAndPlayUtil;

    public interface onPlayerListener {
        void onBufferingUpdate(int percent, int totalSecond);

        void onPlayerCompletion();

        void onPlayerPlaying(int playCurrentPosition, int duration);

        void onPlayerPrepared(int duration);
    }

    private PlayUtilForSincere() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    /**
     * Synchronized so only one instance is created, and each call sets sendBroadcast.
     */
    public static synchronized PlayUtilForSincere getInstence() {
        sendBroadcast = true;
        if (recorderAndPlayUtil == null) {
            recorderAndPlayUtil = new PlayUtilForSincere();
        }
        return recorderAndPlayUtil;
    }

    /**
     * Does nothing until prepared. The runnable is removed before posting so only one chain runs.
     */
    public void start() {
        if (isonPrepared) {
            mPlayer.start();
            handler.removeCallbacks(updateThread);
            handler.postDelayed(updateThread, 0);
        }
    }

    /**
     * The current URL. An equal URL toggles playback, and a failed setup clears it so the next
     * call reloads.
     */
    private String fileUrl;

    /**
     * playView must be non-null because it is dereferenced first. It shows the pause icon
     * immediately and switches back to play when this call pauses the current URL or the new
     * URL cannot be set.
     */
    public void start(String fileUrl, SincereInfo sincereInfo, CommonAdapter adapter, ImageView playView) {
        playView.setImageResource(R.drawable.pause);
        // Resuming through start() keeps the pause icon set above and restarts the progress ticks.
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                handler.removeCallbacks(updateThread);
                playView.setImageResource(R.drawable.play);
            } else {
                start();
            }
        } else {
            // A null URL loads nothing but stores null and leaves the pause icon showing.
            if (fileUrl != null) {
                handler.removeCallbacks(updateThread);
                try {
                    this.mPlayer.reset();
                    this.mPlayer.setDataSource(fileUrl);
                    this.mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isToPlay = false;
                    isonPrepared = false;
                    this.fileUrl = null;
                    playView.setImageResource(R.drawable.play);
                    return;
                }
            }
        }
        this.fileUrl = fileUrl;
        this.sincereInfo = sincereInfo;
        this.adapter = adapter;
        this.playView = playView;
    }

    /**
     * Leaves sincereInfo and adapter unchanged, so onCompletion may still refresh a CommonAdapter
     * stored by an earlier call.
     */
    public void start(String fileUrl, CommitSincereAdapter adapter, ImageView playView) {
        playView.setImageResource(R.drawable.pause);
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                handler.removeCallbacks(updateThread);
                playView.setImageResource(R.drawable.play);
            } else {
                start();
            }
        } else {
            if (fileUrl != null) {
                handler.removeCallbacks(updateThread);
                try {
                    this.mPlayer.reset();
                    this.mPlayer.setDataSource(fileUrl);
                    this.mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isToPlay = false;
                    isonPrepared = false;
                    this.fileUrl = null;
                    playView.setImageResource(R.drawable.play);
                    return;
                }
            }
        }
        this.fileUrl = fileUrl;
        this.adapter2 = adapter;
        this.playView = playView;
    }

    /**
     * The icon is switched back only when the player was actually playing.
     */
    public void stop() {
        isToPlay = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            playView.setImageResource(R.drawable.play);
        }
        handler.removeCallbacks(updateThread);
    }

    /**
     * The player is set to null, so isPlaying returns false and seekTo and stop do nothing on this
     * instance. The singleton is detached so getInstence builds a new one.
     */
    public void release() {
        isToPlay = false;
        isonPrepared = false;
        handler.removeCallbacks(updateThread);
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        synchronized (PlayUtilForSincere.class) {
            if (recorderAndPlayUtil == this) {
                recorderAndPlayUtil = null;
            }
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void seekTo(int pos) {
        if (mPlayer != null && isonPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    /**
     * Keyed on fileUrl here, so it returns milliseconds for any prepared URL source, and 0
     * otherwise.
     */
    public int getDuration() {
        if (fileUrl != null && isonPrepared) {
            return mPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mPlayerCompletion != null) {
            if (isonPrepared) {
                mPlayerCompletion.onBufferingUpdate(percent, mPlayer.getDuration());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isonPrepared = true;
        if (mPlayerCompletion != null) {
            mPlayerCompletion.onPlayerPrepared(mPlayer.getDuration());
        }

        if (isToPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (mPlayerCompletion != null) {
            mPlayerCompletion.onPlayerCompletion();
        }
        playView.setImageResource(R.drawable.play);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        handler.removeCallbacks(updateThread);
    }

    Handler handler = new Handler();

    /**
     * Reposts every 1000 ms until removed, sending position and duration in milliseconds.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            if (mPlayerCompletion != null) {
                mPlayerCompletion.onPlayerPlaying(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            handler.postDelayed(updateThread, 1000);
        }
    };

    /**
     * True from onPrepared until the next reset or release.
     */
    private boolean isonPrepared = false;
}
