package com.lorlevo.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorlevo.app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers. Relative names are placed in the app's folder AppContext.path.
 */
public class FileUtil {

    /**
     * Appends each part to dest (created if missing), in order. Recorded MP3 takes are joined
     * this way: MP3 frames stand alone, so the bytes can simply follow each other. A missing part
     * throws FileNotFoundException after the parts before it were appended.
     */
    public static void combine(String dest, String[] parts) throws IOException {
        File out = new File(dest);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(out, true);
        try {
            for (String part : parts) {
                File f = new File(part);
                if (!f.getCanonicalPath().equals(out.getCanonicalPath())) {
                    InputStream in = new FileInputStream(f);
                    try {
                        copy(in, os);
                    } finally {
                        in.close();
                    }
                }
            }
        } finally {
            os.close();
        }
    }

    /** Replaces dest with a copy of src. */
    public static void copyFile(String src, String dest) throws IOException {
        File out = new File(dest);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                copy(in, os);
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }

    public static void deleteFile(String path) {
        if (path != null) delete(new File(path));
    }

    /** Deletes what lies in the folder dir whose name contains key (files and whole folders). */
    public static void delFilesByPath(String dir, String key) {
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (key == null || f.getName().contains(key)) delete(f);
        }
    }

    /** Copies an asset to the cache folder and returns that file (null if the asset is missing). */
    public static File getFileFromAssetsFile(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        try {
            InputStream in = context.getAssets().open(name);
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    copy(in, os);
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes a drawable resource as PNG into file and returns it. */
    public static File drawableToFile(Context context, int resId, File file) {
        File target = resolve(file.getPath());
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        BitmapUtils.saveBitmapFile(bitmap, target);
        return target;
    }

    /** Writes bitmap into name (PNG for ".png", JPEG otherwise); a bare name goes into the image cache, where the cover chooser reads it. */
    public static void saveBitmap(Bitmap bitmap, String name) {
        BitmapUtils.saveBitmapFile(bitmap, new File(name).isAbsolute() ? new File(name) : new File(com.lorlevo.app.AppConfig.IMAGE_CACHE_DIR, name));
    }

    private static File resolve(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(AppContext.path, name);
    }

    private static void copy(InputStream in, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            os.write(buf, 0, n);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) delete(c);
        }
        f.delete();
    }
}
