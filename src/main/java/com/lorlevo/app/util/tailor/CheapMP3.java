package com.lorlevo.app.util.tailor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * MPEG audio Layer III frames of a file. Each frame starts with a 4-byte header (11 sync bits,
 * version, layer, CRC flag, bitrate index, sample rate index, padding, ...) from which its length
 * follows. ID3 tags, junk between frames and Xing/Info/VBRI tag frames (which carry no audio and
 * whose frame count would be wrong after a cut) are skipped.
 */
public class CheapMP3 extends CheapSoundFile {
    private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATE_V1 = {44100, 48000, 32000};

    private byte[] mData;
    private int[] mOffsets = new int[256];
    private int[] mLengths = new int[256];
    private int mNumFrames;
    private int mSampleRate;
    private int mSamplesPerFrame;

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    @Override
    protected void ReadFile(File file) throws IOException {
        mData = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0, n;
            while (read < mData.length && (n = in.read(mData, read, mData.length - read)) > 0) read += n;
        } finally {
            in.close();
        }
        int pos = 0, end = mData.length;
        while (pos + 4 <= end) {
            if (mProgressListener != null && !mProgressListener.reportProgress(pos / (double) end)) break;
            if (mData[pos] == 'I' && mData[pos + 1] == 'D' && mData[pos + 2] == '3' && pos + 10 <= end) {
                int size = (mData[pos + 6] & 0x7f) << 21 | (mData[pos + 7] & 0x7f) << 14
                        | (mData[pos + 8] & 0x7f) << 7 | (mData[pos + 9] & 0x7f);
                pos += 10 + size + ((mData[pos + 5] & 0x10) != 0 ? 10 : 0);
                continue;
            }
            int len = frameLength(pos);
            if (len <= 0 || pos + len > end || !(pos + len == end || frameLength(pos + len) > 0 || tagAt(pos + len))) {
                pos++;
                continue;
            }
            if (!isTagFrame(pos)) {
                if (mNumFrames == 0) {
                    int version = (mData[pos + 1] >> 3) & 3;
                    int rateIndex = (mData[pos + 2] >> 2) & 3;
                    mSampleRate = RATE_V1[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
                    mSamplesPerFrame = version == 3 ? 1152 : 576;
                }
                addFrame(pos, len);
            }
            pos += len;
        }
        if (mNumFrames == 0) throw new IOException("No MP3 frames in " + file);
    }

    /** Writes numFrames frames from startFrame on (clipped to the file) into out, replacing it. */
    public void WriteFile(File out, int startFrame, int numFrames) throws IOException {
        int from = Math.max(0, startFrame);
        int to = Math.min(mNumFrames, startFrame + Math.max(0, numFrames));
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out);
        try {
            for (int i = from; i < to; i++) {
                os.write(mData, mOffsets[i], mLengths[i]);
            }
        } finally {
            os.close();
        }
    }

    /** Length in bytes of the Layer III frame whose header is at pos, or 0 if none is there. */
    private int frameLength(int pos) {
        if (pos + 4 > mData.length) return 0;
        int b1 = mData[pos] & 0xff, b2 = mData[pos + 1] & 0xff, b3 = mData[pos + 2] & 0xff;
        if (b1 != 0xff || (b2 & 0xe0) != 0xe0) return 0;
        int version = (b2 >> 3) & 3, layer = (b2 >> 1) & 3;
        int bitrateIndex = b3 >> 4, rateIndex = (b3 >> 2) & 3, padding = (b3 >> 1) & 1;
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) return 0;
        int sampleRate = RATE_V1[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        int bitrate = (version == 3 ? BITRATE_V1 : BITRATE_V2)[bitrateIndex] * 1000;
        return (version == 3 ? 144 : 72) * bitrate / sampleRate + padding;
    }

    private boolean tagAt(int pos) {
        return pos + 3 <= mData.length && (mData[pos] == 'I' && mData[pos + 1] == 'D' && mData[pos + 2] == '3'
                || mData[pos] == 'T' && mData[pos + 1] == 'A' && mData[pos + 2] == 'G');
    }

    /** A Xing/Info tag sits right after the side information, a VBRI tag 32 bytes after the header. */
    private boolean isTagFrame(int pos) {
        boolean v1 = ((mData[pos + 1] >> 3) & 3) == 3, mono = ((mData[pos + 3] >> 6) & 3) == 3;
        int side = v1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        int at = pos + 4 + ((mData[pos + 1] & 1) == 0 ? 2 : 0) + side;
        return text(at, "Xing") || text(at, "Info") || text(pos + 36, "VBRI");
    }

    private boolean text(int at, String s) {
        if (at + 4 > mData.length) return false;
        for (int i = 0; i < 4; i++) {
            if (mData[at + i] != s.charAt(i)) return false;
        }
        return true;
    }

    private void addFrame(int offset, int length) {
        if (mNumFrames == mOffsets.length) {
            mOffsets = java.util.Arrays.copyOf(mOffsets, mNumFrames * 2);
            mLengths = java.util.Arrays.copyOf(mLengths, mNumFrames * 2);
        }
        mOffsets[mNumFrames] = offset;
        mLengths[mNumFrames] = length;
        mNumFrames++;
    }
}
