package com.lorlevo.app.util;

import android.graphics.Bitmap;

/**
 * Makes the cover of something not yet seen or heard less clear. level is the share of sharpness
 * kept: 1 gives an unchanged copy, 0.65 a clearly blurred one.
 */
public class ImageOperation {

    public static Bitmap imageoperation(Bitmap source, float level) {
        int radius = Math.round((1 - Math.max(0f, Math.min(1f, level))) * 20);
        if (radius == 0) {
            return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return Blur.blur(source, radius);
    }
}
