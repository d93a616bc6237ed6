// Stand-in for the zlw recorder library's RecordSoundSizeListener: the input level in dB (0 for silence,
// about 60 for speech), on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordSoundSizeListener {

    void onSoundSize(int soundSize);
}
