package com.lorlevo.app.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Pure-Java blur: the picture is shrunk, box-blurred three times (close to a Gaussian) and scaled
 * back to its size. The source bitmap is left untouched.
 */
public class Blur {
    private static final int SMALL_SIDE = 120;

    public static Bitmap apply(Context context, Bitmap source) {
        return blur(source, 6);
    }

    /** radius is in pixels of the shrunken copy (whose longer side is at most 120 px). */
    static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth(), h = source.getHeight();
        float scale = Math.min(1f, SMALL_SIDE / (float) Math.max(w, h));
        int sw = Math.max(1, Math.round(w * scale)), sh = Math.max(1, Math.round(h * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, sw, sh, true);
        int[] px = new int[sw * sh];
        small.getPixels(px, 0, sw, 0, 0, sw, sh);
        int[] tmp = new int[px.length];
        for (int pass = 0; pass < 3 && radius > 0; pass++) {
            boxBlur(px, tmp, sw, sh, radius, true);
            boxBlur(tmp, px, sw, sh, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, sw, 0, 0, sw, sh);
        return Bitmap.createScaledBitmap(out, w, h, true);
    }

    /** One pass of a running-sum box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        int step = horizontal ? 1 : w, div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long a = 0, rr = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + clamp(i, len) * step];
                a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (int) (a / div) << 24 | (int) (rr / div) << 16 | (int) (g / div) << 8 | (int) (b / div);
                int cIn = in[base + clamp(i + r + 1, len) * step], cOut = in[base + clamp(i - r, len) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                rr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                g += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                b += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
