/*
 * Hands video capture to the camera app. Back in onActivityResult, it makes sure AppContext.mMP4
 * holds the clip, reads its metadata and opens the publish screen. The activity finishes after one
 * result, so it lives for a single capture.
 */
package melrato.whole.record;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.BaseActivity;
import com.lorlevo.app.activity.VideoPublishActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：录制视频。用相机录到AppContext.mMP4，取时长（毫秒）与首帧封面后交给发布界面
 */
public class RecorderActivity extends BaseActivity {

    private static final int REQUEST_VIDEO = 1;
    /** 最长录制秒数 */
    private static final int MAX_SECONDS = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity waits for the pending result instead of starting a second capture.
        if (savedInstanceState == null) {
            startCapture();
        }
    }

    private void startCapture() {
        // Deleting the old clip means a zero length after capture shows that the camera wrote
        // nothing.
        AppContext.mMP4.delete();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera runs in another app, so it gets a content Uri from the FileProvider with this
        // authority, plus the read and write grants below.
        Uri output = FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", AppContext.mMP4);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // EXTRA_DURATION_LIMIT is in seconds; quality 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            showToast("No camera app found");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // 有的相机不写EXTRA_OUTPUT，而是返回自己的Uri
            if (AppContext.mMP4.length() == 0 && data != null && data.getData() != null) {
                copy(data.getData());
            }
            // Checked again because a failed copy deletes the file.
            if (AppContext.mMP4.length() > 0) {
                publish();
            }
        }
        // Also runs on cancel or failure, returning to the previous screen.
        finish();
    }

    private void copy(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(AppContext.mMP4)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed so the length check skips publishing.
            AppContext.mMP4.delete();
        }
    }

    /**
     * 读取时长与封面，打开发布界面
     */
    private void publish() {
        String path = AppContext.mMP4.getPath();
        // Stays 0 if the duration is missing or extraction fails; the metadata value is in
        // milliseconds.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                duration = Integer.parseInt(ms);
            }
            // The frame goes into AppContext.bmp_cover rather than into the Intent.
            AppContext.bmp_cover = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release can throw too, so it has its own catch and the publish screen still
                // opens.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, VideoPublishActivity.class);
        intent.putExtra("VideoFilePath", path);
        intent.putExtra("Duration", duration);
        startActivity(intent);
    }
}
