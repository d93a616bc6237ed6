/*
 * Lets the user publish a finished recording by choosing a cover image, entering a title, picking
 * a category and setting the charge and public flags, then uploading it all as one multipart POST.
 * On creation it restores a draft kept in PreferenceUtils and starts fetching the category list,
 * whose raw response is later handed to the category chooser. Leaving via back writes the current
 * form as that draft, and a successful upload resets it. Cover images arrive through a built-in
 * picker, the gallery or the camera, several of which pass through startPhotoZoom before a result
 * reaches onActivityResult or onPhotoCropped and sets imgFilePath.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lorlevo.app.AppConfig;
import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.bean.RecordCatInfo;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.BitmapUtil;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropHelper;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lorlevo.app.widget.Button1Dialog;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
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
 * Acts as the CropHandler, so the crop helper reads its settings through getCropParams, launches
 * intents through handleIntent and reports back through onPhotoCropped.
 */
public class RecordPublishActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, CropHandler {

    /**
     * Together with IMG_HEIGHT this fixes both the aspect of the on-screen cover box and the crop
     * aspect and output size.
     */
    private static final int IMG_WIDTH = 750; // 图片宽度
    private static final int IMG_HEIGHT = 440;// 图片高度

    private ImageView img_cover;
    private EditText et_title;
    private TextView tv_type;
    private CheckBox ck_isCharge, ck_isPublic;
    private RecordCatInfo recordCatInfo;
    /**
     * Stays null until a cover is chosen, and submit refuses to upload while it is null; it is set
     * by draft restore, onPhotoCropped or a crop result.
     */
    private String imgFilePath = null;
    /**
     * Recording length taken from the "duration" extra, defaulting to 0, which blocks the charge
     * option.
     */
    int duration = 0;

    /**
     * Raw category response, null until the request succeeds; passed unparsed to the chooser under
     * "jsonDate".
     */
    private String recordCatsString;

    /**
     * Rebuilt on every showDialog call, so getCropParams returns null before the chooser has been
     * opened.
     */
    CropParams mCropParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_publish);
        duration = getIntent().getIntExtra("duration", 0);

        initView();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The request is asynchronous; if it fails recordCatsString stays null and the category
        // chooser receives null.
        getRecordCats();
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_recordactivity_title);

        View view = getViewById(R.id.layout_image);
        int width = TDevice.getScreenWidth();
        // Height follows the 750:440 ratio, multiplying before dividing to limit integer
        // truncation; e.g. a 1080-wide screen gives 1080*440/750 = 475200/750 = 633.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, width * IMG_HEIGHT / IMG_WIDTH);
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        img_cover = (ImageView) getViewByIdToClick(R.id.img_cover);

        et_title = (EditText) getViewById(R.id.et_title);
        getViewByIdToClick(R.id.btn_submit);
        tv_type = (TextView) getViewByIdToClick(R.id.tv_type);
        ck_isCharge = (CheckBox) getViewById(R.id.ck_isCharge);
        ck_isCharge.setOnCheckedChangeListener(this);
        ck_isPublic = (CheckBox) getViewById(R.id.ck_isPublic);
        ck_isPublic.setOnCheckedChangeListener(this);

        // Draft keys match those saveExitInfo writes and the upload success path resets, so a
        // half-filled form survives leaving the screen.
        String tempTitle = PreferenceUtils.getString("title");
        String tempCategoryName = PreferenceUtils.getString("category");
        String tempCategoryId = PreferenceUtils.getString("category_id");
        String tempImagePath = PreferenceUtils.getString("image");
        boolean tempIsCharge = PreferenceUtils.getBoolean("is_charge");
        // With no stored draft the public flag defaults to true, matching the value a successful
        // upload writes back.
        boolean tempIsPublic = PreferenceUtils.getBoolean("is_public", true);
        if (!StringUtils.isEmpty(tempTitle)) {
            et_title.setText(tempTitle);
        }
        if (!StringUtils.isEmpty(tempCategoryName)) {
            tv_type.setText(tempCategoryName);
            // The category is rebuilt only when its name is non-empty; a stored id without a name
            // is ignored.
            recordCatInfo = new RecordCatInfo(tempCategoryId, tempCategoryName);
        }
        if (!StringUtils.isEmpty(tempImagePath)) {
            imgFilePath = tempImagePath;
            // Decodes the whole file at full size; if the file no longer exists decodeFile yields
            // null and the cover shows nothing while imgFilePath stays set.
            Bitmap image = BitmapFactory.decodeFile(imgFilePath);
            img_cover.setImageBitmap(image);
        }
        ck_isCharge.setChecked(tempIsCharge);
        ck_isPublic.setChecked(tempIsPublic);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // No break here: a tap on the cover falls through to the same chooser as the
            // surrounding layout.
            case R.id.img_cover:
                // 选择图片

            case R.id.layout_image:
                showDialog();
                break;
            case R.id.btn_submit:
                submit();
                break;
            case R.id.tv_type:
                Bundle bundle = new Bundle();
                // Hands over whatever the category request returned, which is null if it has not
                // succeeded yet.
                bundle.putString("jsonDate", recordCatsString);
                openActivity(ChooseRecordCatActivity.class, bundle);
                break;
        }
    }

    private void showDialog() {
        // Crop settings must exist before any route starts, since the crop helper reads them back
        // through getCropParams.
        mCropParams = new CropParams(this);
        mCropParams.enable = true;
        mCropParams.compress = false;
        mCropParams.aspectX = IMG_WIDTH;
        mCropParams.aspectY = IMG_HEIGHT;
        mCropParams.outputX = IMG_WIDTH;
        mCropParams.outputY = IMG_HEIGHT;

        CharSequence[] items = new CharSequence[]{getString(R.string.dialog_choosepic_type1), getString(R.string.dialog_choosepic_type2),
                getString(R.string.dialog_choosepic_type3)};
        new AlertDialog.Builder(this).setTitle(R.string.dialog_choosepic_msg)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items, so the three branches follow the order of
                        // the three strings.
                        if (which == 0) {
                            // 选择图片库
                            openActivity(ChooseRecordImgActivity.class, 12);
                        } else if (which == 1) {
                            openGallery();
                        } else if (which == 2) {
                            // 拍照
                            if (ActivityCompat.checkSelfPermission(RecordPublishActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // Returns without taking the photo; onRequestPermissionsResult
                                // reopens this chooser on a grant so the user can pick the camera
                                // again.
                                ActivityCompat.requestPermissions(RecordPublishActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                                return;
                            }
                            takePhoto();
                        }
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked and requestCode is ignored, so any grant reopens the
        // chooser.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDialog();
        }

    }

    /**
     * Created on the first valid tick and never cleared, so the charge notice shows at most once
     * per activity instance.
     */
    Button1Dialog button1Dialog;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int cid = buttonView.getId();
        if (cid == ck_isCharge.getId()) {
            if (isChecked) {
                // 收费录音至少需要 5 分钟
                if (duration < 300000) {
                    // Unticking here re-enters onCheckedChanged with isChecked false, which does
                    // nothing; 300000 is five minutes counted in milliseconds.
                    showToast(R.string.text_recordactivity_time5_prompt);
                    ck_isCharge.setChecked(false);
                } else {
                    if (button1Dialog == null) {
                        button1Dialog = new Button1Dialog(this, R.string.btn_i_know, R.string.text_charge_record);
                        button1Dialog.show();
                    }
                }
            }
        } else if (cid == ck_isPublic.getId()) {

        }
    }

    /**
     * 提交
     */
    private void submit() {

        // Checks run in order image, title, category, and only the first missing one is reported.
        if (imgFilePath == null) {
            showToast(R.string.text_recordactivity_pic_prompt);
            return;
        }
        String title = getEtContent(et_title);
        if (StringUtils.isEmpty(title)) {
            showToast(R.string.text_recordactivity_title_prompt);
            return;
        }

        if (recordCatInfo == null) {
            showToast(R.string.text_recordactivity_cat_prompt);
            return;
        }
        String userEmail = PreferenceUtils.getString("email");
        String userId = PreferenceUtils.getString("userid");

        MultipartEntity params = new MultipartEntity();
        try {
            params.addPart("userid", new StringBody(userId));
            params.addPart("m", new StringBody(userEmail));
            // The s field is built from email, a fixed word and user id, passed through
            // MD5Util.encode and cut to its first eight characters.
            String s = userEmail + "lover" + userId;
            s = MD5Util.encode(s);
            s = s.substring(0, 8);
            params.addPart("s", new StringBody(s));

            params.addPart("title", new StringBody(title));
            params.addPart("category", new StringBody(recordCatInfo.getId()));
            params.addPart("image", new FileBody(new File(this.imgFilePath)));
            // The audio part always comes from the fixed temporary recording file, not from
            // anything chosen on this screen.
            params.addPart("audio", new FileBody(new File(AppConfig.TEMP_RECORD_FILE)));
            // Both flags are sent as Y or N strings rather than booleans.
            if (ck_isCharge.isChecked()) {// 收费
                params.addPart("is_charge", new StringBody("Y"));
            } else {
                params.addPart("is_charge", new StringBody("N"));
            }
            if (ck_isPublic.isChecked()) {// 公开
                params.addPart("is_public", new StringBody("Y"));
            } else {
                params.addPart("is_public", new StringBody("N"));
            }

        } catch (Exception e) {
            // A failure while building parts is only logged; the request still goes out with the
            // parts added before it.
            e.printStackTrace();
        }

        HttpUtil httpUtil = new HttpUtil();

        try {
            // lang is not declared in this class and comes from the base activity.
            params.addPart("lang", new StringBody(lang));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.audio-share.example/index.php/api_recorder/uploadRec", params, new OnHttpLoadListener() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog opened here is closed in onFinished, which covers both
                // success and failure.
                showLoadingDialog(R.string.dialog_submiting, false);
            }

            @Override
            public void onSuccess(String xmlHead) {
                Map<String, String> map = XmlUtils.parse(xmlHead);
                // The reply is XML parsed into a map; a code of 1 means success and anything else
                // carries a message in "msg".
                int code = Integer.parseInt(map.get("code"));

                if (code == 1) {

                    showToast(R.string.text_recordactivity_success);
                    // Clears cropped images once they are uploaded, since they are no longer
                    // needed.
                    CropHelper.clearCacheDir();

                    // 删除临时数据
                    PreferenceUtils.setString("title", "");
                    // Resets the draft to the same values initView treats as empty, so the next
                    // publish starts blank with public ticked.
                    PreferenceUtils.setString("category", "");
                    PreferenceUtils.setString("category_id", "");
                    PreferenceUtils.setString("image", "");
                    PreferenceUtils.setBoolean("is_charge", false);
                    PreferenceUtils.setBoolean("is_public", true);

                    // Also closes the recording screen, so the user does not return to it after
                    // publishing.
                    AppManager.getAppManager().finishActivity(RecordActivity.class);
                    finish();
                } else {
                    String errorMessage = map.get("msg");
                    // The server message is shown as-is.
                    showToast(errorMessage);
                }
            }

            @Override
            public void onFailure(String strMsg) {
                showToast(R.string.toast_network_fail);
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }
        });

    }

    private void getRecordCats() {
        // The only body part is lang.
        MultipartEntity builder = new MultipartEntity();
        RequestParams params = new RequestParams();
        try {
            builder.addPart("lang", new StringBody(lang));
            params.setBodyEntity(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil util = new HttpUtil();

        util.send(HttpRequest.HttpMethod.POST, "https://app.audio-share.example/index.php/api_recorder/getRecordCats", params, new OnHttpLoadListener() {

            @Override
            public void onSuccess(String content) {
                // Stored raw; parsing is left to the category chooser.
                recordCatsString = content;
            }

            @Override
            public void onFailure(String strMsg) {

            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // A null URI or path is ignored, leaving any earlier cover in place.
        if (uri == null || uri.getPath() == null)
            return;
        // The path of the cropped file becomes the upload image.
        imgFilePath = uri.getPath();
        img_cover.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public CropParams getCropParams() {
        // Returns the settings built by showDialog.
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Crop helper intents start for result here, so their results return through
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Saves or skips the draft before the normal back handling.
        saveExitInfo();
        super.onBackPressed();
    }

    @Override
    public void onBack(View v) {
        // The toolbar back button takes the same route as the system back key.
        saveExitInfo();
        super.onBackPressed();
    }

    /**
     * When title, image, category and recording file are all absent nothing is saved and the
     * screen finishes; otherwise every field is stored, including empty ones.
     */
    private void saveExitInfo() {
        // 标题、图片、分类和录音都为空时直接退出
        if (StringUtils.isEmpty(getEtContent(et_title)) && imgFilePath == null && recordCatInfo == null
                && !new File(AppConfig.TEMP_RECORD_FILE).exists()) {
            finish();
        } else {
            String tempTitle = null, tempCategoryName = null, tempCategoryId = null, tempImagePath = null;
            boolean tempIsCharge, tempIsPublic;
            tempTitle = getEtContent(et_title);
            if (recordCatInfo != null) {
                tempCategoryName = recordCatInfo.getName();
                tempCategoryId = recordCatInfo.getId();
            }
            tempImagePath = imgFilePath;
            tempIsCharge = ck_isCharge.isChecked();
            tempIsPublic = ck_isPublic.isChecked();

            // Null or empty values are stored as "", which initView's isEmpty checks skip on
            // restore.
            PreferenceUtils.setString("title", StringUtils.isEmpty(tempTitle) ? "" : tempTitle);
            PreferenceUtils.setString("category", StringUtils.isEmpty(tempCategoryName) ? "" : tempCategoryName);
            PreferenceUtils.setString("category_id", StringUtils.isEmpty(tempCategoryId) ? "" : tempCategoryId);
            PreferenceUtils.setString("image", StringUtils.isEmpty(tempImagePath) ? "" : tempImagePath);
            PreferenceUtils.setBoolean("is_charge", tempIsCharge);
            PreferenceUtils.setBoolean("is_public", tempIsPublic);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled or failed results are ignored entirely.
        if (resultCode == -1) {
            Bitmap openCamerabm = null;
            if (requestCode == 10000 && data != null) {
                // Request 10000 returns the chosen category serialized under "RecordCat" and
                // replaces the current choice.
                recordCatInfo = (RecordCatInfo) data.getSerializableExtra("RecordCat");
                String name = recordCatInfo.getName();
                tv_type.setText(name);
            } else if (requestCode == 12) {
                // Request 12 comes from the built-in image picker, whose picture is read back from
                // AppContext.mCropFile.
                Uri imgUri = FileProvider.getUriForFile(
                        this,
                        "com.thevoicelover2.app.fileprovider", //与清单文件中的authorities一致
                        AppContext.mCropFile);
                imgFilePath = AppContext.mCropFile.getPath();

                try (InputStream in = getContentResolver().openInputStream(imgUri)) {
                    openCamerabm = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                img_cover.setImageBitmap(openCamerabm);
            }
            // Gallery, camera and the Nougat gallery route all pass their image on to
            // startPhotoZoom, while RESULT_REQUEST_CODE reads the finished crop.
            switch (requestCode) {
                case AppContext.IMAGE_REQUEST_CODE:
                    if (data != null) {
                        this.startPhotoZoom(data.getData(), false);
                    }
                    break;
                // 如果是调用相机拍照时
                case AppContext.CAMERA_REQUEST_CODE:
                    if (Build.VERSION.SDK_INT >= 24) {//适配安卓7.0
                        this.startPhotoZoom(
                                FileProvider.getUriForFile(
                                        this,
                                        "com.thevoicelover2.app.fileprovider", //与清单文件中的authorities一致
                                        AppContext.mCameraFile), false);
                    } else {
                        this.startPhotoZoom(Uri.fromFile(AppContext.mCameraFile), false);
                    }
                    break;
                // 取得裁剪后的图片
                case AppContext.RESULT_REQUEST_CODE:
                    Uri cutImgUri = FileProvider.getUriForFile(
                            this,
                            "com.thevoicelover2.app.fileprovider", //与清单文件中的authorities一致
                            AppContext.mCropFile);
                    // The crop output file becomes the upload image, and its bitmap is decoded
                    // through the content resolver for display.
                    imgFilePath = AppContext.mCropFile.getPath();

                    Bitmap bm = null;
                    try (InputStream in = getContentResolver().openInputStream(cutImgUri)) {
                        bm = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    img_cover.setImageBitmap(bm);
                    break;
                case AppContext.SELECT_PIC_NOUGAT:
                    // Turns the picked content URI into a file path, then wraps that file in a
                    // FileProvider URI for the crop step.
                    String imgPath = GetImagePath.getImageAbsolutePath(this, data.getData());
                    this.startPhotoZoom(FileProvider.getUriForFile(
                            this,
                            "com.thevoicelover2.app.fileprovider", //与清单文件中的authorities一致
                            new File(imgPath)), false);
                    break;
            }
        }

    }
}
