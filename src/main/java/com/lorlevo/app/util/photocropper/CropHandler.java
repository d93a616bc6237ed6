package com.lorlevo.app.util.photocropper;

import android.content.Intent;
import android.net.Uri;

/**
 * A screen that picks or shoots a photo and has it cropped: it starts the intents it is handed
 * and receives the result.
 */
public interface CropHandler {

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onFailed(String message);

    void onCancel();

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
