package com.lorlevo.app.util.tailor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A sound file read as its frames, so ranges of frames can be written out without decoding.
 * create() picks the reader by extension; only MP3 is supported.
 */
public abstract class CheapSoundFile {

    public interface ProgressListener {
        /** fraction read so far (0 - 1); returning false stops reading. */
        boolean reportProgress(double fractionComplete);
    }

    protected ProgressListener mProgressListener;

    /** The file's reader, or null for an unsupported type. */
    public static CheapSoundFile create(String path, ProgressListener listener) throws IOException {
        File f = new File(path);
        if (!f.exists()) throw new FileNotFoundException(path);
        if (!path.toLowerCase().endsWith(".mp3")) return null;
        CheapSoundFile file = new CheapMP3();
        file.mProgressListener = listener;
        file.ReadFile(f);
        return file;
    }

    protected abstract void ReadFile(File file) throws IOException;
}
