/*
 * Gives every subclass one shared setup in onAttach: the context, the host activity, the
 * application object, the current user and a language code. It also keeps a single loading-dialog
 * slot that each show call replaces and onDestroy closes. Screens opened through openActivity all
 * use request code 10000, so their results come back to this fragment. Picking an image takes
 * steps: takePhoto or openGallery starts another app that writes into AppContext's shared files,
 * and a subclass can then pass the picked image's Uri to startPhotoZoom, whose crop lands in
 * AppContext.mCropFile under RESULT_REQUEST_CODE.
 */
package com.lorlevo.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.UserInfo;

/**
 * 所有Fragment的基类：与BaseActivity相同的辅助方法（取控件、Toast、加载框、打开界面、拍照/相册/裁剪）。
 * 子类在onCreateView中给mView赋值。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mView;
    protected Context mContext;
    protected Activity activity;
    protected AppContext appContext;
    /**
     * 账户信息
     */
    protected UserInfo userInfo;
    protected ProgressDialog loadingDialog;
    protected int mCount = 5 * 10;
    /**
     * Null until onAttach runs; after that it is one of zh_cn, zh_tw or en.
     */
    public String lang = null;

    /**
     * Size for non-square crops: an aspect ratio of 750:440 and an output of 750x440 pixels.
     */
    private static final int IMG_WIDTH = 750;
    private static final int IMG_HEIGHT = 440;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Filled here, before onCreateView, so subclasses can use mContext and userInfo while they
        // build views. userInfo is a snapshot taken at attach time.
        mContext = context;
        activity = getActivity();
        appContext = (AppContext) context.getApplicationContext();
        userInfo = AppContext.getUserInfo();

        //获取系统语言信息
        String topic_str = context.getResources().getConfiguration().locale.getCountry();
        // Only the locale's region is checked: a device on zh_CN gets zh_cn and one on zh_TW gets
        // zh_tw, while a region such as HK, or an empty region, falls through to en even when the
        // language is Chinese.
        if (topic_str.endsWith("CN")) {
            lang = "zh_cn";
        } else if (topic_str.endsWith("TW")) {
            lang = "zh_tw";
        } else {
            lang = "en";
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses any dialog still showing so it does not outlive the fragment's window.
        closeLoadingDialog();
        super.onDestroy();
    }

    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 根据ID获取控件
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int resId) {
        // Uses mView when a subclass has set it, otherwise getView(); before either exists it
        // returns null. The cast is unchecked, so asking for the wrong view type fails with
        // ClassCastException at the caller's assignment.
        View root = mView != null ? mView : getView();
        return root == null ? null : (T) root.findViewById(resId);
    }

    /**
     * 根据ID获取控件并加入点击监听
     */
    protected <T extends View> T getViewByIdToClick(int resId) {
        T view = getViewById(resId);
        // There is no null check, so an id missing from the layout throws NullPointerException
        // here.
        view.setOnClickListener(this);
        return view;
    }

    public String getEtContent(int id) {
        TextView et = getViewById(id);
        String str = null;
        if (et != null)
            str = et.getText().toString();
        // Returns the trimmed text, or null when no view has that id; a blank field gives an empty
        // string.
        return str != null ? str.trim() : str;
    }

    //打开界面
    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Always uses request code 10000, so this fragment's onActivityResult receives the result
        // of every screen opened this way.
        this.startActivityForResult(intent, 10000);
    }

    //判断网络
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Counts a connecting network as connected, so true can come before the link is usable.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     *  ============================  Toast  ============================
     **/
    protected void showToast(String msg) {
        // Skipped only before the first onAttach, the one time mContext is null.
        if (mContext != null) Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        if (mContext != null) Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(int resId) {
        if (mContext != null) Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }

    /**
     *  ============================  加载进度条的封装  ============================
     **/
    protected ProgressDialog showLoadingDialog(int msgResId, boolean cancelable) {
        // Returns null before attach instead of failing on getString.
        return mContext == null ? null : showLoadingDialog(mContext.getString(msgResId), cancelable);
    }

    protected ProgressDialog showLoadingDialog(String msg, boolean cancelable) {
        // The previous dialog is closed first, so at most one loading dialog is open and the field
        // always points at the newest.
        closeLoadingDialog();
        Context context = getActivity();
        // When the fragment is detached, no dialog is shown and the caller gets null.
        if (context == null) {
            return null;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        return loadingDialog;
    }

    protected void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later close does nothing.
        loadingDialog = null;
    }

    public void hideKeyboard() {
        // 隐藏软键盘
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so the keyboard is left as it
        // is.
        if (imm != null && act.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 关键字高亮变色
     */
    public void changeTextColor(TextView tv, String[] target) {
        String tvt = tv.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(tvt);
        for (int i = 0; i < target.length; i++) {
            // Only the first match of each keyword is coloured; for example, the text "abab" with
            // target "b" finds index 1 and colours characters 1 to 2 only.
            int j = tvt.indexOf(target[i]);
            if (j == -1)
                continue;
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FD7DFF")),
                    j, j + target[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Replaces the view's text with the spanned copy, so earlier spans on the TextView are
        // lost.
        tv.setText(style);
    }

    private Uri providerUri(java.io.File file) {
        // The authority must match a FileProvider the app registers and the file must sit in one
        // of its paths; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(mContext, "com.thevoicelover2.app.fileprovider", file);
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri(AppContext.mCameraFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mCameraFile));
        }
        // The photo is written to AppContext.mCameraFile, so the result for CAMERA_REQUEST_CODE
        // should be read from that file rather than from the returned data.
        startActivityForResult(intent, AppContext.CAMERA_REQUEST_CODE);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The request code depends on the platform version, so the result handler has to accept
        // both SELECT_PIC_NOUGAT and IMAGE_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri(AppContext.mGalleryFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, AppContext.SELECT_PIC_NOUGAT);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mGalleryFile));
            startActivityForResult(intent, AppContext.IMAGE_REQUEST_CODE);
        }
    }

    public void startPhotoZoom(Uri uri, boolean squareCrop) {
        // A null uri is logged and ignored, and no crop is started.
        if (uri == null) {
            Log.e("error", "The uri is not exist.");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The cropped image is written to AppContext.mCropFile; with return-data false below, the
        // result carries no bitmap, so the file is the only output.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(AppContext.mCropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // When squareCrop is false the crop uses a 750:440 aspect ratio with a 750x440 output;
        // when it is true it uses 1:1 with a 250x250 output.
        if (!squareCrop) {
            intent.putExtra("aspectX", IMG_WIDTH);
            intent.putExtra("aspectY", IMG_HEIGHT);
            intent.putExtra("outputX", IMG_WIDTH);
            intent.putExtra("outputY", IMG_HEIGHT);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 250);
            intent.putExtra("outputY", 250);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The result comes back under RESULT_REQUEST_CODE.
        startActivityForResult(intent, AppContext.RESULT_REQUEST_CODE);
    }
}
