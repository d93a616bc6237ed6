/*
 * Collects a user's profile details (nickname, birthday, spoken language, country, city) and posts
 * them to the account service. It prefills the form from the shared userInfo and chooses language
 * and places through SingleChooseActivity, whose results come back under request code 1002. It
 * reads the birthday from a date dialog, and clicking the picture opens the upload screen. Before
 * sending, it checks the required fields and the phone-state permission, then signs the multipart
 * request with a short hash. On success it writes the choices into userInfo, saves it, turns on
 * auto login and opens MainActivity.
 */
package com.lorlevo.app.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.GlideUtil;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.util.TDevice;
import com.lorlevo.app.util.XmlUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.thevoicelover2.app.R;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 完善资料
 * 
 *
 */
public class PerfectInformationActivity extends BaseActivity {
	private ImageView img_picture;
	private EditText et_nick;
	private TextView tv_birthday, tv_language;
	private TextView tv_country, tv_city;
	/**
	 * The text from the last date-dialog pick, in year/MM/dd form; tv_birthday shows the same
	 * value.
	 */
	private String seletedDate;
	/**
	 * Null until a language is picked in this screen; while null, the request leaves out the
	 * spk_lang part even if the label shows a stored language.
	 */
	private SpkLangInfo spkLangInfo;
	/**
	 * The country and city picked here. Each stays null until chosen, and while null its id is
	 * left out of the request.
	 */
	private CountryCityInfo countryInfo, cityInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);
		initView();
		// The area data is fetched once with no id, and again with the stored country id when
		// there is one, so the city list can open before any new country is picked.
		getSpkLang();
		getAreaData(null);
		if (userInfo != null && !StringUtils.isEmpty(userInfo.getCountry_id())) {
			getAreaData(userInfo.getCountry_id());
		}
	}

	@Override
	protected void initView() {
		super.initView();
		img_picture = (ImageView) getViewByIdToClick(R.id.img_picture);
		getViewByIdToClick(R.id.btn_complete);
		et_nick = (EditText) getViewById(R.id.et_nick);
		tv_birthday = (TextView) getViewByIdToClick(R.id.tv_birthday);
		tv_language = (TextView) getViewByIdToClick(R.id.tv_language);
		tv_country = (TextView) getViewByIdToClick(R.id.tv_country);
		tv_city = (TextView) getViewByIdToClick(R.id.tv_city);

		GlideUtil.load_c(PerfectInformationActivity.this,userInfo.getFile(),img_picture,R.drawable.btn_upload_picture_p);
		if (!StringUtils.isEmpty(userInfo.getNickname()))
			et_nick.setText(userInfo.getNickname());
		// A stored birthday is joined from three separate fields with "/", with no zero padding,
		// unlike the dialog format.
		if (!StringUtils.isEmpty(userInfo.getBirth_year())) {
			String birthday = userInfo.getBirth_year() + "/"
					+ userInfo.getBirth_month() + "/" + userInfo.getBirth_day();
			tv_birthday.setText(birthday);
		}

		if (!StringUtils.isEmpty(userInfo.getSpk_lang()))
			tv_language.setText(userInfo.getSpk_lang());
		if (!StringUtils.isEmpty(userInfo.getCountry()))
			tv_country.setText(userInfo.getCountry());
		if (!StringUtils.isEmpty(userInfo.getCity()))
			tv_city.setText(userInfo.getCity());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_picture:
			openActivity(UploadPictureActivity.class);
			break;
		case R.id.btn_complete:
			updateInformation();
			break;
		case R.id.tv_birthday:
			showDateDialog();
			break;
		case R.id.tv_language:
			singleChooseType = SingleChooseActivity.TYPE_LANG;
			if (spkLangInfoList != null) {
				intent = new Intent(PerfectInformationActivity.this,SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) spkLangInfoList);
			}
			break;
		case R.id.tv_country:
			singleChooseType = SingleChooseActivity.TYPE_COUNTRY;
			if (countryList != null){
				intent = new Intent(PerfectInformationActivity.this,SingleChooseActivity.class);
				intent.putExtra("data", (Serializable) countryList);
			}
			break;
		case R.id.tv_city:
			// The city list opens only when a country is known, either stored in userInfo or
			// picked in this screen. Otherwise the user is asked to pick a country first.
			if((userInfo != null && !StringUtils.isEmpty(userInfo.getCountry_id())) || countryInfo != null){
				singleChooseType = SingleChooseActivity.TYPE_CITY;
				if (cityList != null){
					intent = new Intent(PerfectInformationActivity.this,
							SingleChooseActivity.class);
					intent.putExtra("data", (Serializable) cityList);
				}
			}else{
				showToast(R.string.text_prompt_country);
			}
			break;
		}
		// An intent exists only when the matching list has loaded. Until then, a tap on language,
		// country or city does nothing apart from setting singleChooseType.
		if (intent != null) {
			intent.putExtra("type", singleChooseType);
			startActivityForResult(intent, 1002);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A result with code 10000 either redraws the picture from userInfo's file or, when no
			// "file" extra came back, falls back to the upload placeholder.
			if(requestCode == 10000 && data != null){
				String originFile = data.getStringExtra("file");
				if(originFile != null) {
					GlideUtil.load_c(PerfectInformationActivity.this,userInfo.getFile(),img_picture,R.drawable.btn_upload_picture_p);
				}
				if (originFile == null) {
					img_picture.setImageResource(R.drawable.btn_upload_picture_p);
				}
			}else if (requestCode == 1002) {
				// singleChooseType was set at click time, and that value decides how the returned
				// "data" extra is cast.
				switch (singleChooseType) {
				case SingleChooseActivity.TYPE_LANG:
					spkLangInfo = (SpkLangInfo) data.getSerializableExtra("data");
					if (spkLangInfo != null)
						tv_language.setText(spkLangInfo.getSpklang());
					break;
				case SingleChooseActivity.TYPE_COUNTRY:
					countryInfo = (CountryCityInfo) data.getSerializableExtra("data");
					if (countryInfo != null) {
						tv_country.setText(countryInfo.getArea());
						// A new country clears the city label, cityInfo and the cached city list
						// before the new country's areas are fetched. This keeps a city from the
						// old country from being sent with the new one.
						tv_city.setText("");
						cityInfo = null;
						if (cityList != null)
							cityList.clear();
						getAreaData(countryInfo.getId());
					}
					break;
				case SingleChooseActivity.TYPE_CITY:
					cityInfo = (CountryCityInfo) data.getSerializableExtra("data");
					if (cityInfo != null)
						tv_city.setText(cityInfo.getArea());
					break;
				}
			}
		}
	}

	/**
	 * 完善信息
	 */
	private void updateInformation() {
		// Every field is read from what its view shows. Validation stops at the first empty
		// required field in the order nickname, birthday, language, country; the city is optional.
		String nick = getEtContent(et_nick);
		String birthday = getEtContent(tv_birthday);
		String language = getEtContent(tv_language);
		String country = getEtContent(tv_country);
		getEtContent(tv_city);
		if (StringUtils.isEmpty(nick)) {
			showToast(R.string.text_prompt_nick);
			return;
		}
		if (StringUtils.isEmpty(birthday)) {
			showToast(R.string.text_prompt_birthday);
			return;
		}
		if (StringUtils.isEmpty(language)) {
			showToast(R.string.text_prompt_language);
			return;
		}
		if (StringUtils.isEmpty(country)) {
			showToast(R.string.text_prompt_country);
			return;
		}

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE, the method asks for it with code 222 and returns.
		// onRequestPermissionsResult then calls this method again, which runs the checks once more
		// and sends.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 222);
			return;
		}
		String imei = TDevice.getIMEI();

		LogUtils.w(imei+"^^^^^^^^^^^^^^^^^^^imei");
		String m = PreferenceUtils.getString("email");
		String userid = PreferenceUtils.getString("userid");
		MultipartEntity requestData = new MultipartEntity();
		try {
			requestData.addPart("imei", new StringBody(imei));
			requestData.addPart("userid", new StringBody(userid));
			requestData.addPart("m", new StringBody(m));
			// The signature "s" is the first 8 characters of the MD5 of the stored email, a fixed
			// word and the user id, joined in that order.
			String s = m + "lover" + userid;
			requestData.addPart("s", new StringBody(MD5Util.encode(s)
					.substring(0, 8)));

			requestData.addPart("lang", new StringBody(lang));

			requestData.addPart("nickname", new StringBody(nick));
			requestData.addPart("birth", new StringBody(birthday));
			if (spkLangInfo != null)
				requestData.addPart("spk_lang", new StringBody(spkLangInfo.getId()));
			if (countryInfo != null)
				requestData.addPart("country", new StringBody(countryInfo.getId()));
			if (cityInfo != null) {
				requestData.addPart("city", new StringBody(cityInfo.getId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		new HttpUtil().send(HttpRequest.HttpMethod.POST,
				"https://api.example/index.php/api_member_account/registerMore", requestData,
				new OnHttpLoadListener() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(R.string.dialog_uploading, false);
					}

					@Override
					public void onSuccess(String result) {
						// The reply is XML parsed into a map, and a "code" of 1 means success. Any
						// other code shows the server's "msg" text.
						Map<String,String> map = XmlUtils.parse(result);
						int code = Integer.parseInt(map.get("code"));
						if (code == 1) {
							showToast(R.string.dialog_upload_success);
							// The labels are copied into userInfo only for the choices made on
							// this screen; the nickname and birthday are not written back here.
							if (spkLangInfo != null)
								userInfo.setSpk_lang(spkLangInfo.getSpklang());
							if (countryInfo != null)
								userInfo.setCountry(countryInfo.getArea());
							if (cityInfo != null)
								userInfo.setCity(cityInfo.getArea());
							AppContext.saveUserInfo(userInfo);
							PreferenceUtils.setBoolean("autoLogin", true);
							openActivity(MainActivity.class);
						} else {
							showToast(map.get("msg"));
						}
					}

					@Override
					public void onFinished() {
						super.onFinished();
						closeLoadingDialog();
					}

					@Override
					public void onFailure(String message) {
						showToast(R.string.toast_network_fail);
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a grant for request 222 resends. If it is denied, nothing happens until the user
		// taps complete again.
		if(requestCode == 222 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
			updateInformation();
		}

	}

	private void showDateDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked values are stored in the shared mYear, mMonth and mDay, so the next
				// dialog opens on them. The month is zero-based, which is why one is added for
				// display: monthOfYear 0 and day 5 give Y/01/05.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				seletedDate = mYear + "/" + String.format("%02d", monthOfYear + 1) + "/" + String.format("%02d", mDay);
				tv_birthday.setText(seletedDate);
				
			}
		}, mYear, mMonth, mDay);
		Date date = new Date();
		// Date's deprecated year field counts from 1900, so subtracting 12 or 99 gives the same
		// calendar day twelve or ninety-nine years back. The birthday therefore has to fall within
		// that range.
		dialog.getDatePicker().setMaxDate(new Date(date.getYear() - 12, date.getMonth(), date.getDate()).getTime());
		dialog.getDatePicker().setMinDate(new Date(date.getYear() - 99, date.getMonth(), date.getDate()).getTime());
		dialog.show();
	}
}
