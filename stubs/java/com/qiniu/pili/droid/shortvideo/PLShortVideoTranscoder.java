// Stand-in for the Qiniu short-video SDK's PLShortVideoTranscoder: does not re-encode; copies the source
// to the destination on a background thread, reporting progress, success, failure or cancel there.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoTranscoder {

    private static final int ERROR_NO_VIDEO_TRACK = 13;
    private static final int ERROR_SRC_DST_SAME = 14;
    private static final int ERROR_IO = -1;

    private final File src;
    private final File dst;
    private volatile boolean cancelled;

    public PLShortVideoTranscoder(Context context, String srcFilePath, String dstFilePath) {
        this.src = new File(srcFilePath);
        this.dst = new File(dstFilePath);
    }

    /**
     * An empty body: this stub ignores the cap, while the SDK limits the frame rate of the
     * transcoded video to it.
     */
    public void setMaxFrameRate(int maxFrameRate) {
    }

    /** Starts the copy; width, height, bitrate and reverse are not applied. */
    public boolean transcode(int width, int height, int bitrate, boolean reverse, final PLVideoSaveListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy(listener);
            }
        }, "transcoder").start();
        return true;
    }

    public void cancelTranscode() {
        cancelled = true;
    }

    private void copy(PLVideoSaveListener listener) {
        try {
            if (src.getCanonicalPath().equals(dst.getCanonicalPath())) {
                listener.onSaveVideoFailed(ERROR_SRC_DST_SAME);
                return;
            }
            // This stub never looks inside the file: only a missing or empty source gives the
            // no-video-track code.
            if (!src.isFile() || src.length() == 0) {
                listener.onSaveVideoFailed(ERROR_NO_VIDEO_TRACK);
                return;
            }
            dst.getParentFile().mkdirs();
            long total = src.length(), done = 0;
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[256 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    listener.onProgressUpdate((float) done / total);
                }
            } finally {
                in.close();
                out.close();
            }
            if (cancelled) {
                dst.delete();
                listener.onSaveVideoCanceled();
            } else {
                listener.onSaveVideoSuccess(dst.getPath());
            }
        } catch (IOException e) {
            dst.delete();
            listener.onSaveVideoFailed(ERROR_IO);
        }
    }
}
