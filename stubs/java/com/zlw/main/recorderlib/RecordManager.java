// Small working replacement of the zlw recorder library's RecordManager: records takes from the
// microphone into MP3 files (see RecordHelper).
package com.zlw.main.recorderlib;

import android.app.Application;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {

    private static final RecordManager INSTANCE = new RecordManager();

    private final RecordConfig config = new RecordConfig();

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Sets the default folder (the app's files/Record/); showLog is not used. */
    public void init(Application application, boolean showLog) {
        if (config.getRecordDir() == null) {
            config.setRecordDir(new File(application.getFilesDir(), "Record").getPath() + "/");
        }
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public void changeRecordDir(String recordDir) {
        config.setRecordDir(recordDir);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    /** Starts a take into recordDir/record_<time>.mp3; ignored while a take is running. */
    public void start() {
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date());
        RecordHelper.getInstance().start(config.getRecordDir() + name + config.getFormat().getExtension(), config);
    }

    public void stop() {
        RecordHelper.getInstance().stop();
    }

    public void setRecordStateListener(RecordStateListener listener) {
        RecordHelper.getInstance().setRecordStateListener(listener);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        RecordHelper.getInstance().setRecordResultListener(listener);
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        RecordHelper.getInstance().setRecordSoundSizeListener(listener);
    }
}
