package com.lorlevo.app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Writes the bitmap as PNG when the name ends in ".png", else as JPEG (quality 90), creating
     * parent folders; false when it could not.
     */
    public static boolean saveBitmapFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean png = file.getName().toLowerCase().endsWith(".png");
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }
}
