/*
 * Lets the user give a recorded video a title, a cover image and charge/public flags, then uploads
 * it all as one multipart POST. onCreate reads the video path and duration from the launching
 * intent and saves the shared cover bitmap as the first upload image. The submit button sends the
 * video straight to submit, or first through compression when it is large. Tapping the cover opens
 * a chooser whose results come back through onActivityResult and the CropHandler callbacks. Those
 * callbacks rewrite imgFilePath, the state that decides which image submit uploads.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.util.BitmapUtils;
import com.lorlevo.app.util.FileSizeUtil;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.LogUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.VideoCompressUtil;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.BitmapUtil;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.Button1Dialog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Implements CropHandler so the cropping helper can read mCropParams, start intents through
 * handleIntent and report the finished crop through onPhotoCropped.
 */
public class VideoPublishActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, CropHandler {

    private EditText et_title;
    private ImageView img_cover;
    private CheckBox ck_isCharge;
    private CheckBox ck_isPublic;

    /**
     * Used as both the crop aspect and the output size, so every cropped cover is exactly 750 by
     * 440 pixels, a ratio of about 1.70 to 1.
     */
    private static final int IMG_WIDTH = 750;
    private static final int IMG_HEIGHT = 440;

    /**
     * Milliseconds, as passed by the caller, or 0 if the extra is missing. It is checked against
     * 14000 when charging is enabled and rounded to seconds on upload.
     */
    int duration = 0;
    String videoFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_publish);
        videoFilePath = getIntent().getStringExtra("VideoFilePath");
        duration = getIntent().getIntExtra("Duration", 0);
        // If saving succeeds, the cover already shown becomes the upload image. Otherwise
        // imgFilePath keeps its empty value until the user picks a cover.
        if (BitmapUtils.saveBitmapFile(AppContext.bmp_cover, AppContext.mCropFile)) {
            imgFilePath = AppContext.mCropFile.getPath();
        }
        LogUtil.print(duration + "videoFilePath" + videoFilePath);
        initView();
        // Keeps the soft keyboard closed when the screen opens, even though the title field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_recordactivity_title);
        getViewById(R.id.layout_image).setOnClickListener(this);
        img_cover = (ImageView) getViewByIdToClick(R.id.img_cover);
        getViewByIdToClick(R.id.btn_submit);
        et_title = (EditText) getViewById(R.id.et_title);
        ck_isCharge = (CheckBox) getViewById(R.id.ck_isCharge);
        ck_isCharge.setOnCheckedChangeListener(this);
        ck_isPublic = (CheckBox) getViewById(R.id.ck_isPublic);
        ck_isPublic.setOnCheckedChangeListener(this);
        ck_isPublic.setChecked(true);
        img_cover.setImageBitmap(AppContext.bmp_cover);
        TextView tvRecordRewards = (TextView) getViewById(R.id.tv_record_rewards);

        // Highlight the last five characters of the rewards text
        SpannableString spannableString = new SpannableString(getString(R.string.text_video_rewards));
        ForegroundColorSpan greenColor = new ForegroundColorSpan(getResColor(R.color.green));
        // The span runs from length minus five to length, so a 20-character string colours indices
        // 15 to 19. This assumes the resource text has at least five characters.
        spannableString.setSpan(greenColor, (spannableString.length() - 5), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRecordRewards.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                // Size in MB; videos of 7 MB or more are compressed before upload
                double size = FileSizeUtil.getFileOrFilesSize(videoFilePath, 3);
                if (size >= 7) {
                    // Compression runs asynchronously. This Handler is built on the UI thread, so
                    // handleMessage runs there. Only a success message, which carries the
                    // compressed file path in msg.obj, leads to an upload; any other message code
                    // ends the flow silently.
                    VideoCompressUtil.newInstance().compressVideoResouce(VideoPublishActivity.this, videoFilePath, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (VideoCompressUtil.VIDEO_COMPRESS_SUCCESS == msg.what) {
                                LogUtil.print("壓縮后的視頻1" + (String) msg.obj);
                                String s = (String) msg.obj;
                                submit(s);
                            }
                        }
                    });
                } else {
                    // Files under 7 MB are uploaded from their original path unchanged.
                    submit(videoFilePath);
                }
                break;
            case R.id.img_cover:
            case R.id.layout_image:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        // A new CropParams is built on each opening so that getCropParams hands the crop helper
        // these fixed settings. Compression of the crop is turned off.
        mCropParams = new CropParams(this);
        mCropParams.enable = true;
        mCropParams.compress = false;
        mCropParams.aspectX = IMG_WIDTH;
        mCropParams.aspectY = IMG_HEIGHT;
        mCropParams.outputX = IMG_WIDTH;
        mCropParams.outputY = IMG_HEIGHT;

        final CharSequence[] items = {getString(R.string.dialog_choosepic_type1),
                getString(R.string.dialog_choosepic_type2),
                getString(R.string.dialog_choosepic_type3)};
        new AlertDialog.Builder(this).setTitle(R.string.dialog_choosepic_msg)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击的是哪个 which 从0到n  0代表第一个
                        if (which == 0) {
                            // Request code 12 is handled at the top of onActivityResult, which
                            // reads the chosen image back from AppContext.mCropFile.
                            openActivity(ChooseRecordImgActivity.class, 12);
                        } else if (which == 1) {
                            openGallery();
                        } else if (which == 2) {
                            // Without camera permission the dialog closes after asking.
                            // onRequestPermissionsResult reopens it once permission is granted, so
                            // the user must pick the camera option again.
                            if (ActivityCompat.checkSelfPermission(VideoPublishActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(VideoPublishActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                                return;
                            }
                            takePhoto();
                        }
                    }
                })
                .create().show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is ever requested, so the first result is enough. The request code
        // is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialog();
        }
    }

    /**
     * s is the path of the video to send, either the original or the compressed copy. An empty
     * title stops here before anything is sent, even after compression has already run.
     */
    private void submit(String s) {
        String title = getEtContent(et_title);
        if (StringUtils.isEmpty(title)) {
            showToast(R.string.text_video_title_prompt);
            return;
        }
        String email = PreferenceUtils.getString("email");
        String userid = PreferenceUtils.getString("userid");
        MyMultipartEntity params = new MyMultipartEntity();
        try {
            params.addPart("userid", userid);
            params.addPart("m", email);
            // The signature is the MD5 of the email, a fixed string and the user id joined
            // together. Only its first eight characters are sent as "s".
            String encode = MD5Util.encode(email + "SIGN_SALT_PLACEHOLDER" + userid);
            String substring = encode.substring(0, 8);
            params.addPart("s", substring);
            params.addPart("title", title);
            // Milliseconds are rounded to whole seconds. For example, 14500 becomes 14.5, which
            // rounds to 15, and 14400 rounds to 14.
            params.addPart("duration", "" + Math.round(duration / 1000f));
            // Uses whatever imgFilePath holds at submit time: the cover saved in onCreate, the
            // chosen image or the last crop result.
            params.addPart("image", new FileBody(new File(imgFilePath)));
            params.addPart("video", new FileBody(new File(s)));
            if (ck_isCharge.isChecked()) {
                params.addPart("is_charge", "Y");
            } else {
                params.addPart("is_charge", "N");
            }
            if (ck_isPublic.isChecked()) {
                params.addPart("is_public", "Y");
            } else {
                params.addPart("is_public", "N");
            }
        } catch (Exception e) {
            // A failure while adding parts is only logged. The request is still sent with the
            // parts added so far.
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        try {
            // lang is not declared here, so it comes from the base class.
            params.addPart("lang", new StringBody(lang));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.example/index.php/api_video/uploadVideo", params, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_submiting, false);
            }

            @Override
            public void onSuccess(String t) {
                // The reply is XML. A code of 1 means the upload was accepted; any other code
                // shows the server's msg text.
                Map<String, String> map = XmlUtils.parse(t);
                int code = Integer.parseInt(map.get("code"));
                if (code == 1) {
                    showToast(R.string.text_recordactivity_success);
                    Bundle bundle = new Bundle();
                    bundle.putInt("page", 1);
                    // Returns result code 999 to the screen that started this one, then closes.
                    setResult(999);
                    finish();
                } else {
                    showToast(map.get("msg"));
                }
            }

            @Override
            public void onFailure(String e) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Closes the loading dialog opened in onStart after both success and failure.
                closeLoadingDialog();
            }
        });
    }

    /**
     * Stays null until first needed and is kept afterwards, so the charge notice is shown only the
     * first time charging is turned on for a long enough video.
     */
    Button1Dialog button1Dialog;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == ck_isCharge.getId()) {//是否收费
            if (isChecked) {
                // Charging needs at least 14000 ms. A 13000 ms video shows the prompt and unticks
                // the box. That re-enters this method with isChecked false, which does nothing.
                if (duration < 14000) {
                    showToast(R.string.text_recordactivity_time15_prompt);
                    ck_isCharge.setChecked(false);
                } else if (button1Dialog == null) {
                    button1Dialog = new Button1Dialog(this, R.string.btn_i_know,
                            R.string.text_charge_video);
                    button1Dialog.show();
                }
            }
        } else if (id == ck_isPublic.getId()) {//是否公开
        }
    }

    CropParams mCropParams;
    /**
     * Path of the file sent as the "image" part. It starts empty and is replaced by onCreate,
     * onPhotoCropped or onActivityResult.
     */
    String imgFilePath = "";

    @Override
    public void onPhotoCropped(Uri uri) {
        // A null crop result leaves both the current cover and its path as they were.
        if (uri == null || uri.getPath() == null) {
            return;
        }
        imgFilePath = uri.getPath();
        img_cover.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The crop helper launches pickers and croppers through here, so their results arrive in
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK, such as a cancelled picker, change nothing.
        if (RESULT_OK == resultCode) {
            Uri imageUri = null;
            Bitmap bitmap = null;
            if (requestCode == 12) {
                // The chooser writes its image to AppContext.mCropFile. Reading it through a
                // content URI from FileProvider gives the bitmap that is shown.
                imageUri = FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", AppContext.mCropFile);//通过FileProvider创建一个content类型的Uri
                imgFilePath = AppContext.mCropFile.getPath();
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img_cover.setImageBitmap(bitmap);
            }
            switch (requestCode) {
                case AppContext.IMAGE_REQUEST_CODE:
                    if (intent != null)
                        startPhotoZoom(intent.getData(), false);
                    break;

                case AppContext.SELECT_PIC_NOUGAT:
                    // The picked URI is first resolved to an absolute file path, then wrapped as a
                    // FileProvider content URI before cropping.
                    startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider",
                            new File(GetImagePath.getImageAbsolutePath(this, intent.getData()))), false);
                    break;

                case AppContext.RESULT_REQUEST_CODE:
                    // The finished crop is in AppContext.mCropFile, so its path becomes the upload
                    // image and its bitmap replaces the cover on screen.
                    imageUri = FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", AppContext.mCropFile);//通过FileProvider创建一个content类型的Uri
                    imgFilePath = AppContext.mCropFile.getPath();
                    try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    img_cover.setImageBitmap(bitmap);
                    break;

                case AppContext.CAMERA_REQUEST_CODE:
                    if (Build.VERSION.SDK_INT >= 24) {
                        startPhotoZoom(FileProvider.getUriForFile(this, "com.thevoicelover2.app.fileprovider", AppContext.mCameraFile), false);
                    } else {
                        startPhotoZoom(Uri.fromFile(AppContext.mCameraFile), false);
                    }
                    break;
            }
        }
    }
}
