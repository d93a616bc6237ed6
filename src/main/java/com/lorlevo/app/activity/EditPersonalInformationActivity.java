/*
 * Lets the user edit their profile. onCreate reads a RadioAnnouncerInfo from the intent, fills the
 * form from it, and starts the requests that load each choice list. Tapping a selectable field
 * opens SingleChooseActivity with the matching list under request code 1002 and records the field
 * in singleChooseType, so onActivityResult knows where the chosen item belongs. Height is set with
 * the range slider instead, whose position indexes the downloaded height list. The complete button
 * runs updateInformation, which checks the required fields, posts a multipart request, and on
 * success returns the updated announcer object to the caller and finishes.
 */
package com.lorlevo.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.RadioAnnouncerInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title:编辑人们资料
 */
public class EditPersonalInformationActivity extends BaseActivity implements
        MaterialRangeSlider.RangeSliderListener {
    /**
     * Display fields, all read back as text by updateInformation; most also open a picker on tap.
     */
    private TextView tv_appointment, tv_birthday, tv_language, tv_country,
            tv_city, tv_work, tv_shape, tv_identity;
    private TextView tv_stature;
    private EditText et_ideal, et_mood;
    private EditText et_nick;
    /**
     * Items chosen in this session; each stays null until its picker returns, and
     * updateInformation sends a field only when its item is non-null.
     */
    private NameInfo identityInfo, wightInfo, occupationInfo;
    private CountryCityInfo cityInfo, countryInfo;
    private SpkLangInfo spkLangInfo;
    private RadioAnnouncerInfo radioAnnouncerInfo;
    /**
     * Identity as a 1-based index into array_identity; 0 means none is set, and only positive
     * values are used for a lookup.
     */
    private int identityId;
    /**
     * Localized labels loaded in onCreate; appointment index 0 stands for "N" and 1 for "Y".
     */
    private String[] array_identity, array_appointment;
    private String seletedDate, fileUrl;
    /**
     * Set by updateInformation to the same object as radioAnnouncerInfo (a reference, not a copy),
     * so edits made through it also change radioAnnouncerInfo.
     */
    private RadioAnnouncerInfo tempRadioAnnouncerInfo;
    /**
     * Chosen by the slider, not a picker; points into HeightList.
     */
    private NameInfo heightInfo;// 身高
    private NameInfo appointmentInfo;// 是否接约
    /**
     * Range slider whose minimum thumb picks a height index; its max is set once the height list
     * arrives.
     */
    private MaterialRangeSlider seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_information);
        array_appointment = getResources().getStringArray(R.array.array_appointment);
        array_identity = getResources().getStringArray(R.array.array_identity);
        // Profile passed in by the caller; it must be read before initView, which fills the form
        // from it.
        radioAnnouncerInfo = (RadioAnnouncerInfo) getIntent()
                .getSerializableExtra("radioAnnouncerInfo");
        initView();
        getSpkLang();
        // The first area request passes no id; a second request with the profile's own country id
        // follows only when that id is present.
        getAreaData(null);
        if (radioAnnouncerInfo != null
                && !StringUtils.isEmpty(radioAnnouncerInfo.getCountry_id())) {
            getAreaData(radioAnnouncerInfo.getCountry_id());
        }
        getOccupationList(true);// 职业
        getNameList(1);
        // The no-argument overload is the height request shown below; it must finish before the
        // slider can select anything.
        getNameList();// 获取身高
        getNameList(3);
        getNameList(4);
    }

    @Override
    protected void initView() {
        super.initView();
        setActivityTitle(R.string.text_sldingmenu_7);
        getViewByIdToClick(R.id.btn_complete);
        getViewByIdToClick(R.id.btn_identityExplain);
        et_ideal = (EditText) getViewById(R.id.et_ideal);
        et_nick = (EditText) getViewById(R.id.et_nick);
        tv_appointment = (TextView) getViewByIdToClick(R.id.tv_appointment);
        tv_birthday = (TextView) getViewByIdToClick(R.id.tv_birthday);
        tv_language = (TextView) getViewByIdToClick(R.id.tv_language);
        tv_country = (TextView) getViewByIdToClick(R.id.tv_country);
        tv_city = (TextView) getViewByIdToClick(R.id.tv_city);
        tv_stature = (TextView) getViewById(R.id.tv_stature);
        tv_work = (TextView) getViewByIdToClick(R.id.tv_work);
        et_mood = (EditText) getViewByIdToClick(R.id.et_mood);
        tv_shape = (TextView) getViewByIdToClick(R.id.tv_shape);
        tv_identity = (TextView) getViewByIdToClick(R.id.tv_identity);
        seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
        // Slider minimum is index 0, so each thumb position maps straight to a list index.
        seekbar.setRangeSliderListener(this);
        seekbar.setMin(0);
        // With no profile, the form stays empty and identityId keeps its default of 0.
        if (radioAnnouncerInfo == null)
            return;
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getNickname())) {

            et_nick.setText(radioAnnouncerInfo.getNickname());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getSpk_lang())) {
            tv_language.setText(radioAnnouncerInfo.getSpk_lang());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCountry())) {
            tv_country.setText(radioAnnouncerInfo.getCountry());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getCity())) {
            tv_city.setText(radioAnnouncerInfo.getCity());
        }
        // The birthday fields are only parsed when birth_year is present; month and day are
        // assumed present with it.
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getBirth_year())) {
            mYear = Integer.parseInt(radioAnnouncerInfo.getBirth_year());
            // The server month is 1-based, while DatePicker and mMonth are 0-based: a stored "3"
            // becomes mMonth 2, and updateInformation adds 1 back.
            mMonth = Integer.parseInt(radioAnnouncerInfo.getBirth_month()) - 1;
            mDay = Integer.parseInt(radioAnnouncerInfo.getBirth_day());
            tv_birthday.setText(radioAnnouncerInfo.getBirth_year() + "/"
                    + radioAnnouncerInfo.getBirth_month() + "/"
                    + radioAnnouncerInfo.getBirth_day());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getHeight())) {
            tv_stature.setText(radioAnnouncerInfo.getHeight());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getWeight())) {
            tv_shape.setText(radioAnnouncerInfo.getWeight());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getOccupation())) {
            tv_work.setText(radioAnnouncerInfo.getOccupation());
        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getSlogan())) {
            et_mood.setText(radioAnnouncerInfo.getSlogan());
        }
        // Identity 2 shows array_identity[1]; values of 0 or below leave the field blank.
        if (radioAnnouncerInfo.getIdentity() > 0) {
            identityId = radioAnnouncerInfo.getIdentity();
            tv_identity.setText(array_identity[radioAnnouncerInfo.getIdentity() - 1]);

        }
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getIdeal())) {
            et_ideal.setText(radioAnnouncerInfo.getIdeal());
        }
        // "Y" shows array_appointment[1]; any other non-empty value shows index 0.
        if (!StringUtils.isEmpty(radioAnnouncerInfo.getAppointment())) {
            tv_appointment.setText(array_appointment["Y".equals(radioAnnouncerInfo
                    .getAppointment()) ? 1 : 0]);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Stays null when a tapped field's list has not loaded yet, so nothing opens until the
        // data arrives.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_complete:
                updateInformation();
                break;
            case R.id.btn_identityExplain:
                openActivity(IdentityExplainActivity.class);
                break;
            case R.id.tv_language:
                singleChooseType = SingleChooseActivity.TYPE_LANG;
                if (spkLangInfoList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) spkLangInfoList);
                }
                break;
            case R.id.tv_country:
                singleChooseType = SingleChooseActivity.TYPE_COUNTRY;
                if (countryList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) countryList);
                }
                break;
            // City needs a country, either from the loaded profile or picked here; without one a
            // prompt is shown instead of the picker.
            case R.id.tv_city:
                if ((radioAnnouncerInfo != null && !StringUtils.isEmpty(radioAnnouncerInfo
                        .getCountry_id())) || countryInfo != null) {
                    singleChooseType = SingleChooseActivity.TYPE_CITY;
                    if (cityList != null) {
                        intent = new Intent(this, SingleChooseActivity.class);
                        intent.putExtra("data", (Serializable) cityList);
                    }
                    break;
                }
                showToast(R.string.text_prompt_country);
                break;
            case R.id.tv_birthday:
                showDateDialog();
                break;
            case R.id.tv_work:
                singleChooseType = SingleChooseActivity.TYPE_OCCUPATION;
                if (occupationList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) occupationList);
                }
                break;
            case R.id.tv_shape:
                singleChooseType = SingleChooseActivity.TYPE_SHAPE;
                if (WeightList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) WeightList);
                }
                break;
            case R.id.tv_identity:
                singleChooseType = SingleChooseActivity.TYPE_IDENTITY;
                if (IdentityList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) IdentityList);
                }
                break;
            case R.id.tv_appointment:
                singleChooseType = SingleChooseActivity.TYPE_APPOINTMENT;
                if (AppointmentList != null) {
                    intent = new Intent(this, SingleChooseActivity.class);
                    intent.putExtra("data", (Serializable) AppointmentList);
                }
                break;
        }
        // Every picker uses request code 1002; the field is told apart by singleChooseType, which
        // is set before launch and also sent to the picker as "type".
        if (intent != null) {
            intent.putExtra("type", singleChooseType);
            startActivityForResult(intent, 1002);
        }
    }

    @Override
    public void onMaxChanged(int max) {
    }

    /**
     * Takes the minimum thumb's position as an index into HeightList; with 50 heights the max is
     * 49, and position 10 selects the 11th entry.
     */
    @Override
    public void onMinChanged(int min) {
        try {
            // Moves made before the list loads, or past its end, are ignored and keep the previous
            // height.
            if (HeightList != null && HeightList.size() > 0) {
                if (min < HeightList.size()) {
                    heightInfo = HeightList.get(min);
                    tv_stature.setText(heightInfo.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other request codes change nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 1002) {
            data.getIntExtra("position", 0);
            // Dispatches on the field remembered at launch; the returned "data" extra is the
            // chosen list item.
            switch (singleChooseType) {
                case SingleChooseActivity.TYPE_LANG:
                    spkLangInfo = (SpkLangInfo) data.getSerializableExtra("data");
                    if (spkLangInfo != null) {
                        tv_language.setText(spkLangInfo.getSpklang());
                    }
                    break;
                // A new country clears the city text, the chosen city and the city list, then asks
                // for area data for the new country id, so a city from the old country is not
                // submitted.
                case SingleChooseActivity.TYPE_COUNTRY:
                    countryInfo = (CountryCityInfo) data.getSerializableExtra("data");
                    if (countryInfo != null) {
                        tv_country.setText(countryInfo.getArea());
                        tv_city.setText("");
                        cityInfo = null;
                        if (cityList != null)
                            cityList.clear();
                        getAreaData(countryInfo.getId());
                    }
                    break;
                case SingleChooseActivity.TYPE_CITY:
                    cityInfo = (CountryCityInfo) data.getSerializableExtra("data");
                    if (cityInfo != null) {
                        tv_city.setText(cityInfo.getArea());
                    }
                    break;
                // Picking identity id "3" needs mood, occupation and shape filled; if any is empty
                // a notice is shown and the previous identity is kept.
                case SingleChooseActivity.TYPE_IDENTITY:
                    identityInfo = (NameInfo) data.getSerializableExtra("data");
                    if (identityInfo.getId().equals("3")
                            && (StringUtils.isEmpty(getEtContent(et_mood))
                            || StringUtils.isEmpty(getEtContent(tv_work)) || StringUtils
                            .isEmpty(getEtContent(tv_shape)))) {
                        showChangeIdentityDialog();
                    } else {
                        // The picked id becomes identityId, which updateInformation uses as a
                        // 1-based index into array_identity.
                        identityId = Integer.parseInt(identityInfo.getId());
                        tv_identity.setText(identityInfo.getName());
                    }
                    break;
                case SingleChooseActivity.TYPE_SHAPE:
                    wightInfo = (NameInfo) data.getSerializableExtra("data");
                    tv_shape.setText(wightInfo.getName());
                    break;
                case SingleChooseActivity.TYPE_OCCUPATION:
                    occupationInfo = (NameInfo) data.getSerializableExtra("data");
                    tv_work.setText(occupationInfo.getName());
                    break;
                // The chosen item's id is mapped later: id "2" is sent as "Y" and any other id as
                // "N".
                case SingleChooseActivity.TYPE_APPOINTMENT:
                    appointmentInfo = (NameInfo) data.getSerializableExtra("data");
                    tv_appointment.setText(appointmentInfo.getName());
                    break;
            }
        }
    }

    /**
     * 提示切换身份
     */
    private void showChangeIdentityDialog() {
        // Single-button notice explaining why the identity change above was refused.
        new Button1Dialog(this, R.string.btn_i_know, R.string.dialog_change_identity_msg2)
                .show();
    }

    /**
     * 提示录音
     */
    private void showPromptDialog() {
        // Prompt offering to record a voice clip; the positive button opens RecordVoiceActivity
        // with recordIndex 1, and the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_listenme_msg2);
        builder.setTitle(R.string.dialog_recordactivity_title);
        builder.setPositiveButton(R.string.dialog_listenme_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("recordIndex", 1);
                        openActivity(RecordVoiceActivity.class, bundle);
                    }
                }).setNegativeButton(R.string.dialog_comment_btn_right, null).create()
                .show();
    }

    /**
     * 显示编辑日期
     */
    private void showDateDialog() {
        // Opens on the current mYear/mMonth/mDay, which initView fills from the profile.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                // Pads month and day to two digits: year 2000, monthOfYear 0, day 5 gives
                // "2000/01/05"; dates loaded from the profile are shown unpadded.
                seletedDate = mYear + "/" + String.format("%02d", mMonth + 1) + "/"
                        + String.format("%02d", mDay);
                tv_birthday.setText(seletedDate);
            }
        }, mYear, mMonth, mDay);
        // Date keeps years counted from 1900, so subtracting 12 or 99 from getYear moves the limit
        // back that many calendar years from today.
        Date date = new Date();
        // 年龄限定在 12 到 99 岁之间
        dialog.getDatePicker().setMaxDate(
                new Date(date.getYear() - 12, date.getMonth(), date.getDate()).getTime());
        dialog.getDatePicker().setMinDate(
                new Date(date.getYear() - 99, date.getMonth(), date.getDate()).getTime());
        dialog.show();
        dialog.show();
    }

    /**
     * 获取身高
     */
    public void getNameList() {
        // Posts the stored credentials, a short hash and lang; on code 1 it parses "data" into
        // HeightList and sizes the slider to fit.
        try {
            String email = PreferenceUtils.getString("email");
            String password = PreferenceUtils.getString("password");
            RequestParams params = new RequestParams();
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("m", new StringBody(email));
            entity.addPart("p", new StringBody(password));
            // The "s" part is the first 8 hex characters of the MD5 of email, a fixed joining word
            // and password; updateInformation builds it the same way.
            String temp = email + "lover" + password;
            entity.addPart("s", new StringBody(MD5Util.encode(temp).substring(0,
                    8)));
            entity.addPart("lang", new StringBody(lang));
            params.setBodyEntity(entity);
            new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.service.example/index.php/api_member_account/getHeightList", params,
                    new OnHttpLoadListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (json.getInt("code") == 1) {
                                    Gson gson = new GsonBuilder().enableComplexMapKeySerialization()
                                            .create();
                                    // TypeToken keeps the generic List<NameInfo> type so Gson
                                    // builds NameInfo items rather than plain maps.
                                    HeightList = gson.fromJson(json.getString("data"),
                                            new TypeToken<List<NameInfo>>() {
                                            }.getType());
                                    // An empty or missing list leaves the slider max untouched, so
                                    // onMinChanged then finds nothing to select.
                                    if (HeightList != null && HeightList.size() > 0) {
                                        seekbar.setMax(HeightList.size() - 1);
                                    }
                                } else {
                                    showToast(json.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }

                        @Override
                        public void onFailure(String error) {
                            showToast(R.string.toast_network_fail);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新信息
     */
    private void updateInformation() {
        // Reads the visible text of each field; the birthday text itself is what is sent as
        // "birth".
        String nick = getEtContent(et_nick);
        String birth = getEtContent(tv_birthday);
        String language = getEtContent(tv_language);
        String country = getEtContent(tv_country);
        String city = getEtContent(tv_city);
        String work = getEtContent(tv_work);
        String mood = getEtContent(et_mood);

        getEtContent(tv_shape);
        getEtContent(tv_identity);
        // Checks run in the order nickname, birthday, country, and stop at the first empty one
        // with a matching prompt.
        if (StringUtils.isEmpty(nick)) {
            showToast(R.string.text_prompt_nick);
            return;
        }
        if (StringUtils.isEmpty(birth)) {
            showToast(R.string.text_prompt_birthday);
            return;
        }
        if (StringUtils.isEmpty(country)) {
            showToast(R.string.text_prompt_country);
            return;
        }
        // Writes go into the object passed in, so the caller gets back the same instance, now
        // carrying the edits.
        tempRadioAnnouncerInfo = radioAnnouncerInfo;
        tempRadioAnnouncerInfo.setNickname(nick);
        tempRadioAnnouncerInfo.setBirth_year("" + mYear);
        // mMonth is 0-based from the picker or from initView, so 1 is added before saving.
        tempRadioAnnouncerInfo.setBirth_month("" + (mMonth + 1));
        tempRadioAnnouncerInfo.setBirth_day("" + mDay);
        tempRadioAnnouncerInfo.setIdentity(identityId);
        // identityId 0 leaves identity_name unchanged.
        if (identityId > 0) {
            tempRadioAnnouncerInfo.setIdentity_name(array_identity[identityId - 1]);
        }
        String email = PreferenceUtils.getString("email");
        String password = PreferenceUtils.getString("password");

        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("p", new StringBody(password));
            String temp = email + "lover" + password;
            entity.addPart("m", new StringBody(email));
            entity.addPart("s", new StringBody(MD5Util.encode(temp).substring(0,
                    8)));
            entity.addPart("lang", new StringBody(lang));
            entity.addPart("nickname", new StringBody(nick));
            entity.addPart("birth", new StringBody(birth));
            // Optional parts are added only for items picked in this session; for those the local
            // copy is updated with the shown text, and unchanged fields are not sent.
            if (spkLangInfo != null) {
                entity.addPart("spk_lang", new StringBody(spkLangInfo.getId()));
                tempRadioAnnouncerInfo.setSpk_lang(language);
            }
            if (countryInfo != null) {
                entity.addPart("country", new StringBody(countryInfo.getId()));
                tempRadioAnnouncerInfo.setCountry(country);
                tempRadioAnnouncerInfo.setCountry_id(countryInfo.getId());
            }
            if (cityInfo != null) {
                entity.addPart("city", new StringBody(cityInfo.getId()));
                tempRadioAnnouncerInfo.setCity(city);
            }
            if (occupationInfo != null) {
                entity.addPart("occupation", new StringBody(occupationInfo.getId()));
                tempRadioAnnouncerInfo.setOccupation(work);
            }
            if (!StringUtils.isEmpty(mood)) {
                entity.addPart("slogan", new StringBody(mood));
                tempRadioAnnouncerInfo.setSlogan(mood);
            }
            // Height and weight send the item id and store the item's name locally.
            if (heightInfo != null) {
                entity.addPart("height", new StringBody(heightInfo.getId()));
                tempRadioAnnouncerInfo.setHeight(heightInfo.getName());
            }
            if (wightInfo != null) {
                entity.addPart("weight", new StringBody(wightInfo.getId()));
                tempRadioAnnouncerInfo.setWeight(wightInfo.getName());
            }
            // Identity and ideal are always sent, even when identity is 0 or ideal is empty.
            entity.addPart("identity", new StringBody(identityId + ""));
            if (appointmentInfo != null) {
                entity.addPart("appointment",
                        new StringBody("2".equals(appointmentInfo.getId()) ? "Y" : "N"));
                tempRadioAnnouncerInfo.setAppointment("2".equals(appointmentInfo.getId())
                        ? "Y" : "N");
            }
            entity.addPart("ideal",
                    new StringBody(et_ideal.getText().toString()));
            tempRadioAnnouncerInfo.setIdeal((et_ideal.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog opens when the request starts and closes in onFinished.
        new HttpUtil().send(HttpRequest.HttpMethod.POST,
                "https://app.service.example/index.php/api_me/updateMyProfile", entity,
                new OnHttpLoadListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(R.string.dialog_uploading, false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only code 1 counts as saved; any other code shows the server's "msg"
                            // and leaves the screen open.
                            if (json.getInt("code") == 1) {
                                // Keeps the shared userInfo consistent with the new identity, and
                                // with the country id when one is known.
                                userInfo.setIdentity(identityId);
                                if (!StringUtils.isEmpty(tempRadioAnnouncerInfo.getCountry_id())) {
                                    userInfo.setCountry_id(tempRadioAnnouncerInfo.getCountry_id());
                                }
                                // The caller gets the updated object under "radioAnnouncerInfo",
                                // the same key this screen reads in onCreate.
                                Intent data = new Intent();
                                data.putExtra("radioAnnouncerInfo", tempRadioAnnouncerInfo);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            } else {
                                showToast(json.getString("msg"));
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


}
