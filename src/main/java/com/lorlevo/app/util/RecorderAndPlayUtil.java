/*
 * Plays audio through a MediaPlayer per instance, with one shared instance lazily created by
 * getInstence. In path mode, setFilePath, setFileUrl or setNetWorkFileUrl post a delayed
 * asynchronous prepare. onPrepared then sets isonPrepared and reports the duration, and only after
 * that does start() play and begin a once-a-second progress loop through handler and updateThread.
 * In list mode, start(EffectInfo, BaseAdapter) prepares synchronously, toggles play or pause on
 * the tapped item and keeps the items' playing flags and the adapter in step. onCompletion ends
 * the loop and clears the flag, and release frees the player and drops the shared instance.
 */
package com.lorlevo.app.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.lorlevo.app.bean.EffectInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

public class RecorderAndPlayUtil implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer mPlayer = null;
    private String mPlayingPath = null;
    /**
     * Set back to null by release, so the next getInstence builds a fresh player.
     */
    private static RecorderAndPlayUtil recorderAndPlayUtil;
    /**
     * True from onPrepared until the next reset or stop; while it is false, start and seekTo do
     * nothing and getDuration returns 0.
     */
    private boolean isonPrepared = false;

    public void setonPlayerListener(onPlayerListener l) {
        mPlayerCompletion = l;
    }

    /**
     * handler is a field initialized before this body runs, so the instance must be created on a
     * thread with a Looper for the posted work to run.
     */
    public RecorderAndPlayUtil() {

        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
    }

    public static synchronized RecorderAndPlayUtil getInstence() {
        if (recorderAndPlayUtil == null) {
            recorderAndPlayUtil = new RecorderAndPlayUtil();
        }
        return recorderAndPlayUtil;
    }

    public void setFilePath(final String filePath) {
        // The completion listener is registered by the setFile methods and the item-based start,
        // not by the constructor.
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        // The 100 ms delay runs the reset and prepare on the handler's thread once the current
        // work finishes; two calls within that window each queue a run, and the later one wins.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (filePath == null || mPlayer == null) {
                    return;
                }

                // Anything starting with "http" goes to the player unchecked; other paths must
                // exist as files, otherwise mPlayingPath is cleared and nothing is prepared.
                if (filePath.startsWith("http") || new File(filePath).exists()) {
                    mPlayingPath = filePath;
                    // reset returns the player to the idle state that setDataSource needs, and
                    // clearing isonPrepared makes start() wait for the new onPrepared.
                    mPlayer.reset();
                    isonPrepared = false;
                    try {
                        mPlayer.setDataSource(filePath);
                        mPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mPlayingPath = null;
                }
            }
        }, 100);

    }

    public void setFileUrl(final String filePath) {
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (filePath == null || mPlayer == null) {
                    return;
                }

                // There is no reset here, so setDataSource is only accepted while the player is
                // still idle, as on a fresh instance; otherwise the exception is printed and
                // nothing plays.
                if (filePath.startsWith("http") || new File(filePath).exists()) {
                    mPlayingPath = filePath;
                    try {
                        mPlayer.setDataSource(filePath);
                        mPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mPlayingPath = null;
                }
            }
        }, 100);

    }
    public void setNetWorkFileUrl(final String filePath) {
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (filePath == null || mPlayer == null) {
                    return;
                }

                if (filePath.startsWith("http") || new File(filePath).exists()) {
                    mPlayingPath = filePath;
                    mPlayer.reset();
                    isonPrepared = false;
                    try {
                        mPlayer.setDataSource(filePath);
                        mPlayer.prepareAsync();

                        LogUtils.w("=========filePath=============" + filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mPlayingPath = null;
                }
            }
        }, 100);

    }

    public void start() {
        if (isonPrepared) {
            mPlayer.start();
            // A delay of 0 sends the first progress report right away; updateThread then reposts
            // itself.
            handler.postDelayed(updateThread, 0);
        }

    }

    EffectInfo effectInfo;
    BaseAdapter adapter;

    /**
     * The same file URL as the current item toggles pause and resume without reloading. A
     * different item clears the previous item's flag, reloads and plays from the start.
     */
    public void start(EffectInfo info, BaseAdapter adapter) {
        this.adapter = adapter;
        if (effectInfo != null && effectInfo.getFileUrl().equals(info.getFileUrl())) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();

                effectInfo.setPlaying(false);
            } else {

                effectInfo.setPlaying(true);
                mPlayer.start();
            }


        } else {
            try {
                if (effectInfo != null) {
                    effectInfo.setPlaying(false);
                    adapter.notifyDataSetChanged();
                }
                info.setPlaying(true);
                adapter.notifyDataSetChanged();
                mPlayer.setOnCompletionListener(this);
                mPlayer.reset();
                mPlayer.setDataSource(info.getFileUrl());
                // prepare is synchronous, so the caller's thread waits until the source, local or
                // remote, is ready. This path posts no updateThread, so onPlayerPlaying is not
                // called for it.
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the new item is unmarked and effectInfo is cleared, so the next tap
                // on any item takes the reload path.
                info.setPlaying(false);
                effectInfo = null;
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Remembered only when loading succeeded, so the next tap on the same item takes the
        // toggle path.
        effectInfo = info;
        adapter.notifyDataSetChanged();

    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            handler.removeCallbacks(updateThread);
        }

    }

    /**
     * isonPrepared is cleared only when the player was playing, so a paused player stays prepared.
     */
    public void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            isonPrepared = false;
        }


        handler.removeCallbacks(updateThread);
    }

    public void release() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
        handler.removeCallbacks(updateThread);
        // Clearing the shared instance makes getInstence build a new player next time, while
        // references still held to this object keep a null mPlayer.
        mPlayer = null;
        recorderAndPlayUtil = null;


    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPlayer != null && isonPrepared) {
            mPlayer.seekTo(msec);
        }


    }

    public int getDuration() {
        if (mPlayer != null && mPlayingPath != null && isonPrepared) {
            return mPlayer.getDuration();
        }
        return 0;
    }


    private onPlayerListener mPlayerCompletion;

    /**
     * Callbacks go to the single listener set by setonPlayerListener. Positions and durations come
     * from MediaPlayer in milliseconds, and percent is the buffered share from 0 to 100.
     */
    public interface onPlayerListener {
        public void onPlayerCompletion();

        public void onPlayerPlaying(int msec, int music);

        public void onPlayerPrepared(int music);

        public void onBufferingUpdate(int percent, int total);
    }

    Handler handler = new Handler();
    /**
     * While a listener is set, it reports the position and duration every 1000 ms and keeps
     * reposting itself until pause, stop, release or onCompletion removes it.
     */
    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            if (mPlayerCompletion != null) {
                mPlayerCompletion.onPlayerPlaying(mPlayer.getCurrentPosition(),
                        mPlayer.getDuration());
            }

            handler.postDelayed(updateThread, 1000);
        }
    };

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int i) {
        if (mPlayerCompletion != null) {
            mPlayerCompletion.onBufferingUpdate(i, mPlayer.getDuration());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        // Set even when no listener is registered, because start, seekTo and getDuration rely on
        // it.
        isonPrepared = true;

        if (mPlayerCompletion != null) {
            LogUtils.w("=========onPrepared=============");
            mPlayerCompletion.onPlayerPrepared(mPlayer.getDuration());
        }

    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // Stops the progress loop first, so no onPlayerPlaying arrives after completion.
        handler.removeCallbacks(updateThread);
        if (mPlayerCompletion != null) {
            mPlayerCompletion.onPlayerCompletion();
        }

        // effectInfo is kept, so tapping the same item again takes the toggle path and start()
        // replays it from the beginning.
        if (effectInfo != null) {
            effectInfo.setPlaying(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }
}
