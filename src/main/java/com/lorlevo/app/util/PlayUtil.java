/*
 * Plays audio through one shared MediaPlayer held by a lazily created singleton, from a local path
 * or a URL, and toggles between pause and resume when the current URL is requested again. Each
 * start variant resets the player and calls prepareAsync. onPrepared then sets isonPrepared and,
 * if isToPlay was set, calls start(), which begins playback and posts updateThread on the handler.
 * updateThread reports position to the registered listener each second, and once playback passes
 * five seconds it records the current announcer as seen. Several overloads also restyle
 * caller-supplied views or list items so the latest one looks active, and onCompletion restores
 * them.
 */
package com.lorlevo.app.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.EffectInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.thevoicelover2.app.R;

import java.io.File;

public class PlayUtil implements OnPreparedListener, OnBufferingUpdateListener, OnCompletionListener {
    private MediaPlayer mPlayer = null;
    /**
     * Set only by setFilePath, and read by getDuration, so getDuration returns 0 until setFilePath
     * has accepted a path, even while a URL started by another overload is playing.
     */
    private String mPlayingPath = null;
    private onPlayerListener mPlayerCompletion;
    /**
     * When true, onPrepared starts playback as soon as preparation finishes. setFilePath clears it
     * so that path only prepares, while the start overloads set it so playback begins
     * automatically.
     */
    private boolean isToPlay = false;
    /**
     * Static, so it is shared by every instance. Each getInstence call sets it, and updateThread
     * clears it after recording a view, so ticks record at most once per getInstence call.
     * onCompletion records without clearing it.
     */
    private static boolean sendBroadcast = false;
    /**
     * The voice icon and text/button pair that currently show the playing look. They are replaced
     * by the startPlayVoice overloads and reset to the idle look when another item starts or
     * playback completes.
     */
    ImageView img_voicePlaying;
    TextView tv_name,btn_audition;
    private RadioAnnouncerInfo radioAnnouncerInfo;
    EffectInfo effectInfo;
    BaseAdapter adapter;
    RecyclerView.Adapter adapter2;

    public void setonPlayerListener(onPlayerListener listener) {
        mPlayerCompletion = listener;
    }

    /**
     * Cleared by release, so the next getInstence builds a fresh player.
     */
    private static PlayUtil recorderAndPlayUtil;

    /**
     * Durations and positions come straight from MediaPlayer, so they are in milliseconds.
     */
    public interface onPlayerListener {
        void onBufferingUpdate(int percent, int totalSecond);

        void onPlayerCompletion();

        void onPlayerPlaying(int playCurrentPosition, int duration);

        void onPlayerPrepared(int duration);
    }

    /**
     * Registers this object for buffering, prepared and completion events, so the three overrides
     * below are driven by this one player.
     */
    private PlayUtil() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Every call re-arms
     * sendBroadcast, even when the instance already exists.
     */
    public static synchronized PlayUtil getInstence() {
        sendBroadcast = true;
        if (recorderAndPlayUtil == null) {
            recorderAndPlayUtil = new PlayUtil();
        }
        return recorderAndPlayUtil;
    }

    /**
     * filePath must be non-null, since it is passed to new File first. It is accepted if it starts
     * with "http" or names an existing file. Otherwise mPlayingPath becomes null and the player is
     * left untouched. The player prepares without autoplay, so the caller must call start() after
     * onPlayerPrepared. fileUrl is not changed, so the string overloads do not see this source.
     */
    public void setFilePath(String filePath) {
        File file = new File(filePath);
        if (!(filePath.startsWith("http") || file.exists())) {
            mPlayingPath = null;
            return;
        }
        mPlayingPath = filePath;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mPlayingPath);
            mPlayer.prepareAsync();
            isToPlay = false;
            isonPrepared = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until prepared. Removing before posting keeps a single updateThread chain, and
     * the 0 delay sends the first progress report at once.
     */
    public void start() {
        if (isonPrepared) {
            mPlayer.start();
            handler.removeCallbacks(updateThread);
            handler.postDelayed(updateThread, 0);
        }
    }

    /**
     * effectInfo and adapter must be non-null. If the effect has the same file URL as the stored
     * one, this toggles pause and resume and flips its playing flag. Otherwise it clears the old
     * effect's flag, marks the new one and prepares it with autoplay.
     */
    public void start(EffectInfo effectInfo, BaseAdapter adapter) {
        this.adapter=adapter;
        if(this.effectInfo!=null&&this.effectInfo.getFileUrl().equals(effectInfo.getFileUrl())){
            if(mPlayer.isPlaying()){
                mPlayer.pause();
                this.effectInfo.setPlaying(false);
            }else {
                this.effectInfo.setPlaying(true);
                mPlayer.start();
            }
        }else {
            try {
                if(this.effectInfo!=null){
                    this.effectInfo.setPlaying(false);
                }
                effectInfo.setPlaying(true);
                // Notifies before preparation so the list shows the switch immediately.
                adapter.notifyDataSetChanged();
                // Clearing fileUrl makes a later string-based start with the previous URL load it
                // fresh instead of toggling this effect's playback.
                this.fileUrl = null;
                this.mPlayer.reset();
                this.mPlayer.setDataSource(effectInfo.getFileUrl());
                this.mPlayer.prepareAsync();
                isToPlay = true;
                isonPrepared = false;
            } catch (Exception e) {
                e.printStackTrace();
                effectInfo.setPlaying(false);
            }
        }
        // Runs on every path, including after a failed setDataSource, where the new effect is
        // stored with its flag already set back to false.
        this.effectInfo=effectInfo;
        adapter.notifyDataSetChanged();
    }

    /**
     * URL of the current item for the string-based overloads. An equal URL means toggle, any other
     * means load. It is cleared on setup failure so the next call retries.
     */
    private String fileUrl;

    /**
     * Example: with fileUrl "a", calling start(null) skips loading and stores null, so playback
     * continues and a later start("a") reloads instead of pausing. Progress ticks are cancelled
     * only when loading a new URL.
     */
    public void start(String fileUrl) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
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
                    return;
                }
            }
        }
        this.fileUrl = fileUrl;
    }

    /**
     * Same toggle and load logic, but resume goes through start(), which waits for preparation and
     * restarts the ticks that drive the seen-record. The announcer is stored for updateThread and
     * onCompletion.
     */
    public void start(String fileUrl, RadioAnnouncerInfo radioAnnouncerInfo, BaseAdapter adapter) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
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
                    return;
                }
            }
        }
        this.fileUrl = fileUrl;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
        this.adapter = adapter;
    }

    /**
     * Identical to the BaseAdapter overload except that the adapter is kept in adapter2.
     */
    public void start(String fileUrl, RadioAnnouncerInfo radioAnnouncerInfo, RecyclerView.Adapter adapter) {
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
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
                    return;
                }
            }
        }
        this.fileUrl = fileUrl;
        this.radioAnnouncerInfo = radioAnnouncerInfo;
        this.adapter2 = adapter;
    }

    /**
     * First returns the previous icon and any text/button pair to idle, then drops tv_name so
     * onCompletion no longer restyles that pair. img may be null, since every use is checked. The
     * new icon is stored before the toggle, so the same-URL branch updates it.
     */
    public void startPlayVoice(String fileUrl, ImageView img){
        if(img_voicePlaying!=null){
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        img_voicePlaying=img;
        if(tv_name!=null){
            tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
            btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
            btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
        }
        tv_name=null;
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if(img_voicePlaying!=null){
                    img_voicePlaying.setImageResource(R.drawable.chat_voice);
                }
            } else {
                mPlayer.start();
                if(img_voicePlaying!=null){
                    img_voicePlaying.setImageResource(R.drawable.chat_voice2);
                }
            }
        } else {
            try {
                if(img_voicePlaying!=null){
                    img_voicePlaying.setImageResource(R.drawable.chat_voice2);
                }
                if (fileUrl != null) {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isToPlay = false;
                isonPrepared = false;
                this.fileUrl = null;
                if(img_voicePlaying!=null){
                    img_voicePlaying.setImageResource(R.drawable.chat_voice);
                }
                return;
            }
        }
        this.fileUrl = fileUrl;
    }

    /**
     * Resets any voice icon but keeps img_voicePlaying, so onCompletion resets it again. Inside,
     * the bare btn_audition is the parameter and this.btn_audition is the previous button. tv and
     * btn_audition must be non-null when the URL is new. A caught exception is only printed, and
     * the views and URL are still stored.
     */
    public void startPlayVoice(String fileUrl, TextView tv, TextView btn_audition){
        if(img_voicePlaying!=null){
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        if (this.fileUrl != null && this.fileUrl.equals(fileUrl)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if(tv_name!=null){
                    tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
                }
            } else {
                mPlayer.start();
                if(tv_name!=null){
                    tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.purple) );
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.purple) );
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_playing));
                }
            }
        } else {
            try {
                if(tv_name!=null){
                    tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
                    this.btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
                    this.btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
                }
                // The new pair turns purple with the playing text before preparation starts.
                tv.setTextColor(AppContext.context().getResources().getColor(R.color.purple) );
                btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.purple) );
                btn_audition.setText(AppContext.context().getResources().getString(R.string.text_playing));
                if (fileUrl != null) {
                    mPlayer.reset();
                    mPlayer.setDataSource(fileUrl);
                    mPlayer.prepareAsync();
                    isToPlay = true;
                    isonPrepared = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_name=tv;
        this.btn_audition=btn_audition;
        this.fileUrl = fileUrl;
    }

    /**
     * Clearing isToPlay stops a pending preparation from autostarting. Ticks are cancelled only if
     * the player was actually playing.
     */
    public void pause() {
        isToPlay = false;
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            handler.removeCallbacks(updateThread);
        }
        if(img_voicePlaying!=null){
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
    }

    /**
     * Unlike pause, this always cancels the ticks and leaves the views as they are.
     */
    public void stop() {
        isToPlay = false;
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        handler.removeCallbacks(updateThread);
    }

    /**
     * Detaches the singleton under the same lock getInstence uses. The released player belongs to
     * this instance, so callers get a new one from getInstence afterwards.
     */
    public void release() {
        isToPlay = false;
        handler.removeCallbacks(updateThread);
        synchronized (PlayUtil.class) {
            if (recorderAndPlayUtil == this) {
                recorderAndPlayUtil = null;
            }
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * pos is in milliseconds and is ignored before preparation.
     */
    public void seekTo(int pos) {
        if (mPlayer != null && isonPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    /**
     * Returns milliseconds, or 0 before preparation or when setFilePath has not accepted a path.
     */
    public int getDuration() {
        if (mPlayingPath != null && isonPrepared) {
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
        if(effectInfo!=null){
            effectInfo.setPlaying(false);
        }
        if(img_voicePlaying!=null){
            img_voicePlaying.setImageResource(R.drawable.chat_voice);
        }
        if(tv_name!=null){
            tv_name.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
            btn_audition.setTextColor(AppContext.context().getResources().getColor(R.color.gray) );
            btn_audition.setText(AppContext.context().getResources().getString(R.string.text_audition));
        }
        if (radioAnnouncerInfo != null && mPlayer.getCurrentPosition() > 0) {
            if (radioAnnouncerInfo != null && sendBroadcast) {
                radioAnnouncerInfo.setSeen_time("abc");
                ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
            }
        }
        handler.removeCallbacks(updateThread);
    }

    /**
     * Created with the current thread's Looper, so the first getInstence must run on a Looper
     * thread. The ticks and view changes run there.
     */
    Handler handler = new Handler();

    /**
     * Reposts itself every 1000 ms until removed. Example: at position 5001 ms with sendBroadcast
     * true, it records the announcer and clears the flag, so later ticks skip the record.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            if (mPlayerCompletion != null) {
                mPlayerCompletion.onPlayerPlaying(mPlayer.getCurrentPosition(), mPlayer.getDuration());
            }
            if (mPlayer.getCurrentPosition() > 5000) {
                if (radioAnnouncerInfo != null && sendBroadcast) {
                    radioAnnouncerInfo.setSeen_time("abc");
                    ApiUtil.insertEverSeen(radioAnnouncerInfo.getUserid());
                    sendBroadcast = false;
                }
            }
            handler.postDelayed(updateThread, 1000);
        }
    };

    /**
     * True from onPrepared until the next reset. It gates start, seekTo, getDuration and buffering
     * reports.
     */
    private boolean isonPrepared = false;
}
