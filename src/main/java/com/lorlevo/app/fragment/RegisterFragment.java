/*
 * Registration screen that collects nickname, birthday, email, a password typed twice, gender, an
 * appointment choice and an optional profile picture. It checks these inputs locally and then
 * posts them as a multipart form to the account register endpoint. Registering needs
 * READ_PHONE_STATE because the form carries the device IMEI and a signature built from it; when
 * the permission is missing, register is rerun from onRequestPermissionsResult once it is granted.
 * A register reply with code 1 stores basic account data, keeps the GiftQualified flag and calls
 * login, whose reply fills a full UserInfo and opens the next screen. Picture selection goes
 * through gallery, camera and crop activities, and their results set imgFilePath, which register
 * attaches as the file part.
 */
package com.lorlevo.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.activity.DealTextActivity;
import com.lorlevo.app.activity.InputPhoneNumberActivity;
import com.lorlevo.app.activity.MainActivity;
import com.lorlevo.app.bean.UserInfo;
import com.lorlevo.app.util.GetImagePath;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.MyMultipartEntity;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lorlevo.app.util.photocropper.CropHandler;
import com.lorlevo.app.util.photocropper.CropParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public class RegisterFragment extends BaseFragment implements CropHandler {

    /**
     * The picker starts at 1 January 1990. mMonth is zero-based, as DatePicker reports months, so
     * 0 means January. After a pick, these fields hold the chosen date, so reopening the dialog
     * starts from it.
     */
    protected int mYear = 1990;
    protected int mMonth = 0;
    protected int mDay = 1;
    ImageView img_picture;
    private RadioButton rb_man, rb_woman;
    private RadioButton rb_appointment, rb_noappointment;
    /**
     * Birthday text built in onDateSet as year/MM/dd and shown in tv_birthday.
     */
    private String seletedDate;
    /**
     * Absolute path of the chosen or cropped profile picture. It stays null until a picture is
     * picked, and in that case register sends no file part.
     */
    private String imgFilePath;
    private TextView tv_birthday;
    /**
     * GiftQualified value from the register reply. login compares it to "Y" to choose the next
     * screen, so it must be set before login runs.
     */
    private String giftQualified;
    /**
     * nickname, birthday and password are filled by verify and read back by register; register
     * reads email and password again from the inputs.
     */
    String nickname;
    String birthday;
    String password;

    /**
     * Crop settings, rebuilt each time the picture dialog opens and handed to the cropper through
     * getCropParams. The field is null until that dialog is first shown.
     */
    CropParams mCropParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters on the root element of
        // fragment_register are not resolved against a container.
        return inflater.inflate(R.layout.fragment_register, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after the fragment view has been created by onCreateView.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The ids fetched with getViewByIdToClick are the ones that onClick dispatches on below.
        getViewByIdToClick(R.id.btn_nextStep);
        getViewByIdToClick(R.id.tv_deal);

        rb_man = (RadioButton) getViewById(R.id.rb_man);
        rb_woman = (RadioButton) getViewById(R.id.rb_woman);
        rb_appointment = (RadioButton) getViewById(R.id.rb_appointment);
        rb_noappointment = (RadioButton) getViewById(R.id.rb_noappointment);
        // In this code the birthday field is filled only through the date dialog that opens when
        // it is tapped.
        tv_birthday = (TextView) getViewByIdToClick(R.id.et_birthdayRegister);
        img_picture = (ImageView) getViewByIdToClick(R.id.img_picture);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Next step checks the network first, then runs verify, and calls register only when
            // both pass. Each failure shows a toast and sends no request.
            case R.id.btn_nextStep:
                if (isNetworkConnected()) {
                    if (verify())
                        register();
                } else
                    showToast(R.string.toast_network_fail);
                break;

            case R.id.tv_deal:
                openActivity(DealTextActivity.class);
                break;

            case R.id.et_birthdayRegister:
                showDateDialog();
                break;
            case R.id.img_picture:
                showSetPicDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Offers two sources: item 0 opens the gallery and item 1 the camera. The crop parameters are
     * reset before either runs to a square 372 by 372 output with compression off, and the cropper
     * reads them later through getCropParams.
     */
    private void showSetPicDialog() {
        CharSequence[] items = new CharSequence[]{
                getString(R.string.dialog_choosepic_type2),
                getString(R.string.dialog_choosepic_type3)
        };
        mCropParams = new CropParams(mContext);
        mCropParams.enable = true;
        mCropParams.compress = false;
        mCropParams.aspectX = 372;
        mCropParams.aspectY = 372;
        mCropParams.outputX = 372;
        mCropParams.outputY = 372;
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.dialog_choosepic_msg)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openGallery();
                        } else if (which == 1) {
                            // The camera needs a runtime permission. Without it, request code 2 is
                            // used, and onRequestPermissionsResult reopens this dialog once it is
                            // granted, so the user taps the camera item a second time.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 2);
                                return;
                            }
                            takePhoto();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Reads every input and checks them in a fixed order: nickname, birthday, email present, email
     * format, password, confirmation present, passwords equal, gender, then appointment. Only the
     * first failure shows a toast before returning false. The nickname, birthday and password
     * fields are set even when the check fails.
     */
    private boolean verify() {
        nickname = getEtContent(R.id.et_nicknameRegister);
        birthday = ((TextView) getViewById(R.id.et_birthdayRegister)).getText().toString();
        String email = getEtContent(R.id.et_emailRegister);
        password = getEtContent(R.id.et_passwordRegister);
        String password2 = getEtContent(R.id.et_password2);
        if (StringUtils.isEmpty(nickname)) {
            showToast(R.string.text_prompt_nick);
            return false;
        }
        if (StringUtils.isEmpty(birthday)) {
            showToast(R.string.text_prompt_birthday);
            return false;
        }
        if (StringUtils.isEmpty(email)) {
            showToast(R.string.toast_login_email_null);
            return false;
        }
        if (!StringUtils.isEmail(email)) {
            showToast(R.string.toast_login_email_error);
            return false;
        }

        if (StringUtils.isEmpty(password)) {
            showToast(R.string.toast_login_password_null);
            return false;
        }

        if (StringUtils.isEmpty(password2)) {
            showToast(R.string.toast_login_password_null2);
            return false;
        }

        // The comparison is exact, so "abc" and "abc " count as different and the confirmation
        // fails.
        if (!password2.equals(password)) {
            showToast(R.string.toast_password_error);
            return false;
        }

        // Either button of each pair passes. register sends F whenever rb_man is unchecked, so
        // this check makes F mean that rb_woman was chosen; the appointment pair works the same
        // way with N.
        if (!(rb_man.isChecked() || rb_woman.isChecked())) {
            showToast(R.string.text_prompt_gender);
            return false;
        }

        if (!(rb_appointment.isChecked() || rb_noappointment.isChecked())) {
            showToast(R.string.text_prompt_appointment);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 111 comes from register's READ_PHONE_STATE request. Granting it calls register
        // again without rerunning verify, relying on the fields verify already filled. Code 2
        // comes from the camera request in the picture dialog.
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                register();
            }
        } else if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSetPicDialog();
            }
        }
    }

    /**
     * Opens a DatePickerDialog at the last chosen date, with the range limited so the birthday
     * gives an age of 12 to 99 today.
     */
    private void showDateDialog() {

        DatePickerDialog datePicker = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;

                // The +1 turns the zero-based month into a calendar month. For example, picking 5
                // March 1995 delivers year 1995, monthOfYear 2 and dayOfMonth 5, which becomes
                // "1995/03/05".
                seletedDate = mYear + "/" + String.format("%02d", mMonth + 1) + "/" + String.format("%02d", mDay);
                tv_birthday.setText(seletedDate);
            }
        }, mYear, mMonth, mDay);
        Date today = new Date();
        // Allowed ages: between 12 and 99 years
        datePicker.getDatePicker().setMaxDate(new Date(today.getYear() - 12, today.getMonth(), today.getDate()).getTime());
        // The same calculation with 99 gives the earliest birthday the picker allows.
        datePicker.getDatePicker().setMinDate(new Date(today.getYear() - 99, today.getMonth(), today.getDate()).getTime());

        datePicker.show();
        datePicker.show();
    }

    /**
     * Builds and sends the registration form. If READ_PHONE_STATE is missing, it asks for it with
     * code 111 and returns, and the retry comes from onRequestPermissionsResult.
     */
    private void register() {
        TelephonyManager TelephonyMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    111);
            return;
        }
        // The IMEI is read only after the permission check, and it feeds both the imei part and
        // the signature.
        String szImei = TDevice.getIMEI();
        String email = getEtContent(R.id.et_emailRegister);
        String password = getEtContent(R.id.et_passwordRegister);

        // Parts are added inside a try. An exception is only printed, and the request is still
        // sent with whatever parts were added before it.
        MyMultipartEntity entity = new MyMultipartEntity();
        try {
            entity.addPart("m", email);
            entity.addPart("p", password);
            entity.addPart("imei", szImei);
            // The signature is MD5Util.encode over email, the literal "lover", password and IMEI
            // joined with no separators. Only the first eight characters of the result are sent as
            // s.
            String s = MD5Util.encode(email + "lover" + password + szImei);
            entity.addPart("s", s.substring(0, 8));
            // lang is not declared in this class and comes from the superclass.
            entity.addPart("lang", lang);
            // The file part is added only after a picture was chosen, and imgFilePath must then
            // name a readable file when the form is built.
            if (imgFilePath != null) {
                entity.addPart("file", new FileBody((new File(imgFilePath))));
            }

            entity.addPart("nickname", nickname);
            entity.addPart("birth", birthday);

            // Gender is M when rb_man is checked and F otherwise. Appointment is mapped the same
            // way to Y or N just below.
            if (rb_man.isChecked()) {
                entity.addPart("gender", "M");
            } else {
                entity.addPart("gender", "F");
            }

            if (rb_appointment.isChecked()) {
                entity.addPart("appointment", "Y");
            } else {
                entity.addPart("appointment", "N");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtil httpUtil = new HttpUtil();
        String photoUrl = "https://app.chatservice.example/index.php/api_member_account/register_v6";
        // onStart shows a cancellable loading dialog and onFinished closes it. onFailure only
        // shows the network toast.
        httpUtil.send(HttpRequest.HttpMethod.POST, photoUrl, entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_logining_submit, true);
            }

            @Override
            public void onSuccess(String result) {
                // The XML reply is parsed into a flat map. Code 1 means the account was created;
                // any other code shows the server's msg text.
                Map<String, String> data = XmlUtils.parse(result);
                System.out.println("注册信息" + data.get("code"));
                if (Integer.parseInt(data.get("code")) == 1) {
                    showToast(R.string.toast_register_success);

                    // The UserInfo saved here holds only the member id, email, gender and SIP
                    // connection fields from this reply. login saves a fuller one over it.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setMid(data.get("userid"));
                    userInfo.setEmail(email);

                    LogUtils.w("host================" + data.get("host"));
                    userInfo.setSip_host(data.get("host"));
                    userInfo.setSip_port(data.get("port"));
                    userInfo.setSip_account(data.get("account"));
                    userInfo.setSip_pass(data.get("pass"));
                    userInfo.setGender(data.get("gender"));
                    AppContext.saveUserInfo(userInfo);

                    // The credentials and the returned userid and userpass are stored now; login
                    // writes email, password and userpass again on success.
                    PreferenceUtils.setString("email", email);
                    PreferenceUtils.setString("password", password);
                    PreferenceUtils.setString("userid", data.get("userid"));
                    PreferenceUtils.setString("userpass", data.get("userpass"));

                    // Set before login is called, because login's success handler reads it.
                    giftQualified = data.get("GiftQualified");
                    login();

                } else {
                    showToast("" + data.get("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    /**
     * Logs in with the email and password read again from the inputs. It signs with the first
     * eight characters of MD5Util.encode over email, "lover" and password, without the IMEI, and
     * sends a fixed version part.
     */
    private void login() {
        final String email = getEtContent(R.id.et_emailRegister);
        final String password = getEtContent(R.id.et_passwordRegister);

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            String body = email + "lover" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(body).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("version", new StringBody("20200415"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.send(HttpRequest.HttpMethod.POST, "https://app.chatservice.example/index.php/api_member_account/login_v2", entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_logining, true);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    Map<String, String> data = XmlUtils.parse(result);
                    // Only code 1 fills the user record. Any exception while parsing or reading
                    // fields is caught by the outer try, which then skips saving and navigation.
                    if (Integer.parseInt(data.get("code")) == 1) {
                        // 用户信息保存至Preferences，Application
                        showToast(R.string.toast_login_success);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(data.get("id"));
                        userInfo.setEmail(data.get("email"));
                        userInfo.setPass(data.get("pass"));
                        userInfo.setPrepass(data.get("prepass"));
                        userInfo.setPrepass_time(data.get("prepass_time"));
                        userInfo.setUsername(data.get("username"));
                        // chat_point is parsed whenever code is 1, while last_online_time, unread
                        // and identity are parsed only when they are non-empty.
                        userInfo.setChat_point(Integer.parseInt(data.get("chat_point")));
                        userInfo.setLocation(data.get("location"));
                        userInfo.setStatus(data.get("status"));
                        userInfo.setMid(data.get("mid"));
                        userInfo.setMember_id(data.get("member_id"));
                        userInfo.setNickname(data.get("nickname"));
                        userInfo.setBirth_year(data.get("birth_year"));
                        userInfo.setBirth_month(data.get("birth_month"));
                        userInfo.setBirth_day(data.get("birth_day"));
                        userInfo.setGender(data.get("gender"));
                        userInfo.setSpk_lang(data.get("spk_lang"));
                        userInfo.setCountry(data.get("country"));
                        userInfo.setCountry_id(data.get("country_id"));
                        userInfo.setCity(data.get("city"));
                        userInfo.setUpdatetime(data.get("updatetime"));
                        // The file value is stored only when status is "2".
                        if (data.get("status").equals("2"))
                            userInfo.setFile(data.get("file"));
                        userInfo.setProperty(data.get("property"));
                        userInfo.setSeq(data.get("seq"));
                        if (!StringUtils.isEmpty(data.get("last_online_time")))
                            userInfo.setLast_online_time(Long.parseLong(data.get("last_online_time")));
                        if (!StringUtils.isEmpty(data.get("unread")))
                            userInfo.setUnread(Integer.parseInt(data.get("unread")));
                        userInfo.setSip_host(data.get("host"));
                        userInfo.setSip_port(data.get("port"));
                        userInfo.setSip_account(data.get("account"));
                        // The same pass key fills both the account password and the SIP password.
                        userInfo.setSip_pass(data.get("pass"));
                        userInfo.setVoice(data.get("voice"));
                        userInfo.setMsg_charge(data.get("msg_charge"));
                        userInfo.setTalk_charge(data.get("talk_charge"));
                        userInfo.setIs_fine(data.get("is_fine"));
                        userInfo.setImtoken(data.get("imtoken"));
                        userInfo.setSlogan(data.get("slogan"));
                        userInfo.setHeight(data.get("height"));
                        userInfo.setWeight(data.get("weight"));
                        userInfo.setOccupation(data.get("occupation"));
                        if (!StringUtils.isEmpty(data.get("identity"))) {
                            userInfo.setIdentity(Integer.parseInt(data.get("identity")));
                        }
                        userInfo.setIdentity_name(data.get("identity_name"));
                        userInfo.setNotification_voiceMe(data.get("notification_voiceMe"));
                        AppContext.saveUserInfo(userInfo);

                        PreferenceUtils.setString("email", email);
                        PreferenceUtils.setString("password", password);
                        PreferenceUtils.setBoolean("autoLogin", true);
                        PreferenceUtils.setString("userid", data.get("mid"));
                        PreferenceUtils.setString("userpass", data.get("userpass"));
                        // talk_second is parsed in its own try, so a missing or bad value only
                        // skips usablesecond and the login still completes.
                        try {
                            PreferenceUtils.setInt("usablesecond", Integer.parseInt(data.get("talk_second")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // "Y" leads to phone number entry and any other value to the main screen.
                        // The host activity is then finished, so going back does not return to
                        // registration.
                        if (giftQualified.equals("Y")) {
                            openActivity(InputPhoneNumberActivity.class);
                        } else {
                            openActivity(MainActivity.class);
                        }
                        getActivity().finish();
                    } else {
                        showToast(data.get("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled pick leaves imgFilePath and the
        // preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // For code 12, the URI path is turned into a file path by dropping the camera_photos
            // or root_photos segment and prefixing the external storage directory. The request
            // code is then also checked by the switch below.
            if (requestCode == 12) {
                Uri uri = data.getData();
                imgFilePath = uri.getPath();
                imgFilePath = uri.getPath();
                imgFilePath = imgFilePath.replace("/camera_photos/", "/");
                imgFilePath = imgFilePath.replace("/root_photos/", "/");

                imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
                img_picture.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
            }
            switch (requestCode) {
                // A gallery result goes straight to cropping when an intent with data is returned.
                case AppContext.IMAGE_REQUEST_CODE: // 用原系统相册，所以直接给裁剪了。
                    if (data != null)
                        startPhotoZoom(data.getData(), true);
                    break;

                // The picked URI is resolved to an absolute path by GetImagePath and wrapped again
                // as a FileProvider URI before cropping.
                case AppContext.SELECT_PIC_NOUGAT:
                    File file = new File(GetImagePath.getImageAbsolutePath(getActivity(), data.getData()));

                    Uri photoURI = FileProvider.getUriForFile(mContext, "com.thevoicelover2.app.fileprovider", file);
                    startPhotoZoom(photoURI, true);

                    break;

                // The camera writes to AppContext.mCameraFile. From Android N onward a
                // FileProvider content URI is passed, because file URIs may not be exposed to
                // other apps there; older versions get a plain file URI.
                case AppContext.CAMERA_REQUEST_CODE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        Uri contentUri = FileProvider.getUriForFile(mContext, "com.thevoicelover2.app.fileprovider", AppContext.mCameraFile);
                        startPhotoZoom(contentUri, true);
                    } else {
                        startPhotoZoom(Uri.fromFile(AppContext.mCameraFile), true);
                    }
                    break;

                // The cropped picture is in AppContext.mCropFile and is reached through the same
                // FileProvider authority.
                case AppContext.RESULT_REQUEST_CODE:
                    //头像裁剪返回

                    Uri originalUri = FileProvider.getUriForFile(mContext, "com.thevoicelover2.app.fileprovider", AppContext.mCropFile);

                    // try-with-resources closes the stream. An IOException is only printed, and
                    // the path rebuild below still runs.
                    try (InputStream in = mContext.getContentResolver().openInputStream(originalUri)) {
                        BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The provider URI path is rewritten into a file path. For example,
                    // /root_photos/Pictures/crop.jpg becomes the external storage directory
                    // followed by /Pictures/crop.jpg, which is then decoded for the preview.
                    imgFilePath = originalUri.getPath();
                    imgFilePath = imgFilePath.replace("/camera_photos/", "/");
                    imgFilePath = imgFilePath.replace("/root_photos/", "/");

                    imgFilePath = Environment.getExternalStorageDirectory() + imgFilePath;
                    img_picture.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * CropHandler callback. A URI with a non-null path replaces imgFilePath with that path
     * unchanged, with no storage prefix added, and previews it.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        if (null != uri && null != uri.getPath()) {
            imgFilePath = uri.getPath();
            img_picture.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
        }
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    /**
     * Cancel leaves the previous picture and imgFilePath in place.
     */
    @Override
    public void onCancel() {
    }

    /**
     * A failure message is ignored, and imgFilePath keeps its previous value.
     */
    @Override
    public void onFailed(String message) {

    }

    /**
     * The cropper starts its activities through the fragment, so their results arrive in this
     * fragment's onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns the parameters built in showSetPicDialog, or null if that dialog has not been opened
     * yet.
     */
    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * Uploads imgFilePath as picture seq 1 for the account stored in preferences. It signs with
     * the first eight characters of MD5Util.encode over email, "lover" and userid. On code 1 the
     * preview is redrawn from the same path; otherwise the server msg is shown.
     */
    private void uploadPic() {

        String email = PreferenceUtils.getString("email");
        String userId = PreferenceUtils.getString("userid");

        MultipartEntity entity = new MultipartEntity();

        try {
            entity.addPart("userid", new StringBody(userId));
            entity.addPart("m", new StringBody(email));
            String body = (email + "lover" + userId);
            entity.addPart("s", new StringBody(MD5Util.encode(body).substring(0, 8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("file", new FileBody(new File(imgFilePath)));
            entity.addPart("seq", new StringBody("1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil httpUtil = new HttpUtil();
        String photoUrl = "https://app.chatservice.example/index.php/api_member_account/uploadPic";
        httpUtil.send(HttpRequest.HttpMethod.POST, photoUrl, entity, new OnHttpLoadListener() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog(R.string.dialog_uploading, false);
            }

            @Override
            public void onSuccess(String result) {
                Map<String, String> data = XmlUtils.parse(result);
                if (Integer.parseInt(data.get("code")) == 1) {
                    showToast(R.string.dialog_upload_success);
                    img_picture.setImageBitmap(BitmapFactory.decodeFile(imgFilePath));
                } else {
                    showToast(data.get("msg"));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                closeLoadingDialog();
            }

            @Override
            public void onFailure(String error) {
                showToast(R.string.toast_network_fail);
            }
        });
    }

}
