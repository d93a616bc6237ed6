package com.lorlevo.app.util.photocropper;

import com.lorlevo.app.AppContext;

import java.io.File;

/**
 * The photo crop flow keeps its pictures in AppContext's camera, gallery and crop files;
 * clearCacheDir empties them once a cover was published or the record screens close.
 */
public class CropHelper {

    public static void clearCacheDir() {
        for (File f : new File[]{AppContext.mCameraFile, AppContext.mGalleryFile, AppContext.mCropFile}) {
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }
}
