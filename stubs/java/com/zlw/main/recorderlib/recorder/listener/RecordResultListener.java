// Stand-in for the zlw recorder library's RecordResultListener: gets each finished take, on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {

    void onResult(File result);
}
