/*
 * Reads an image Uri through the ContentResolver into a full-size Bitmap.
 */
package com.lorlevo.app.util.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /** Decodes a file:// or content:// image; null when it can't be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (uri == null) return null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, and decodeStream returns null for data it can't
            // decode.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
