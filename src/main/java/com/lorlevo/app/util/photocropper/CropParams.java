package com.lorlevo.app.util.photocropper;

import android.content.Context;

/**
 * Settings of one crop: whether the system crop runs (enable) and the result is compressed, the
 * frame's aspect ratio and the output size in pixels. Defaults: a 1:1 crop to 300 x 300.
 */
public class CropParams {
    public boolean enable = true;
    public boolean compress = false;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
    }
}
