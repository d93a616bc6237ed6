/*
 * Collects people-search filters and opens the result screen with them. Each filter row opens
 * SingleChooseActivity and records the picker kind in the inherited singleChooseType.
 * onActivityResult reads that same field to decide which filter the returned pick fills, so only
 * the most recently opened picker is handled correctly. The age range comes from the range
 * slider's callbacks. The confirm button packs only the filters that were actually set into extras
 * for SearchPeopleResultActivity.
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.thevoicelover2.app.R;

import java.io.Serializable;

public class SearchPeopleActivity extends BaseActivity implements MaterialRangeSlider.RangeSliderListener{

	private TextView tv_online,tv_charge,tv_age,tv_identity,tv_appointment,
	tv_lang,tv_city,tv_work;
	private MaterialRangeSlider seekbar;
	/**
	 * These defaults match the slider bounds set in initView, so an untouched slider still sends
	 * an age range of 18 to 99.
	 */
	private int ageStart = 18,ageEnd = 99;
	/**
	 * -1 means nothing has been picked yet. search() sends identity and appointment only when they
	 * are above zero, so both -1 and the "unlimited" id 0 leave the filter out.
	 */
	private int identity = -1;
	private int appointment = -1;
	/**
	 * Null means no filter; otherwise each holds "Y" or "N", set from the picker position in
	 * onActivityResult.
	 */
	private String online,charge;
	private NameInfo appointmentInfo,identityInfo,occupationInfo; 
	private SpkLangInfo spkLangInfo;
	private CountryCityInfo cityInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_people);
		initView();
		
		// Writes the initial 18–99 label before any slider callback has fired.
		setAge();
		getSpkLang();
		// The city list depends on the user's country, so it is requested only when a country id
		// is set; without one, tapping the city row shows a toast instead.
		if(userInfo!=null&&!StringUtils.isEmpty(userInfo.getCountry_id()))
			getAreaData(userInfo.getCountry_id());
		getOccupationList(false);
		getNameList(4);
		getNameList(1);
	}
	
	protected void initView() {
		super.initView();
		
		setActivityTitle(R.string.btn_more1);
		TextView btn_complete = (TextView) getViewByIdToClick(R.id.btn_complete);
		btn_complete.setVisibility(View.VISIBLE);
		btn_complete.setText(R.string.btn_confirm);
		
		tv_age = (TextView) getViewById(R.id.tv_age);
		seekbar = (MaterialRangeSlider) getViewById(R.id.seekbar);
        // The slider is bounded to 18..99, the same range as the ageStart/ageEnd defaults, so the
        // label and the thumbs agree from the start.
        seekbar.setLeftTargetColor(Color.parseColor("#FD7DFF"));
        seekbar.setType(2);
        seekbar.setMax(99);
        seekbar.setMin(18);
        seekbar.setRangeSliderListener(this);
        
		tv_online = (TextView) getViewByIdToClick(R.id.tv_online);
		tv_charge = (TextView) getViewByIdToClick(R.id.tv_charge);
		tv_identity = (TextView) getViewByIdToClick(R.id.tv_identity);
		tv_appointment = (TextView) getViewByIdToClick(R.id.tv_appointment);
		tv_lang = (TextView) getViewByIdToClick(R.id.tv_lang);
		tv_city = (TextView) getViewByIdToClick(R.id.tv_city);
		tv_work = (TextView) getViewByIdToClick(R.id.tv_work);
		
		
		// For female users both the charge label and its row are hidden, so charge stays null and
		// is never sent.
		if(userInfo.getGender().equals("F")){
			setViewGone(R.id.tv_search_charge);
			setViewGone(R.id.tv_charge);
		}
		
	}
	//判断跳转
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case either leaves intent null, so nothing opens (for example while its list is
		// still null), or builds a picker intent; the shared tail adds the type and starts it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_lang:
			// The type is recorded even when the list is null and no picker opens, so
			// singleChooseType always reflects the last tapped row.
			singleChooseType = SingleChooseActivity.TYPE_LANG;
			if(spkLangInfoList!=null){
			intent = new Intent(this, SingleChooseActivity.class);
			intent.putExtra("data", (Serializable)spkLangInfoList);
			}
			break;
			//城市
			case R.id.tv_city:
				if(userInfo!=null&&!StringUtils.isEmpty(userInfo.getCountry_id())){
				singleChooseType = SingleChooseActivity.TYPE_CITY;
				if(cityList!=null){
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable)cityList);
				}
				}else
					showToast(R.string.toast_update_country);
				break;
				//在线
			case R.id.tv_online:
				// The online and charge pickers get no list extra; the type alone tells the picker
				// what to show.
				singleChooseType = SingleChooseActivity.TYPE_ONLINE_STATE;
				intent = new Intent(this, SingleChooseActivity.class);
				break;
				//身份
			case R.id.tv_identity:
				singleChooseType = SingleChooseActivity.TYPE_IDENTITY;
				if(IdentityList!=null){
				intent = new Intent(this, SingleChooseActivity.class);
				intent.putExtra("data", (Serializable)IdentityList);
				}
				break;
			case R.id.tv_charge:
				singleChooseType = SingleChooseActivity.TYPE_CHARGE_STATE;
				intent = new Intent(this, SingleChooseActivity.class);
				break;
				//见面
		case R.id.tv_appointment:
			singleChooseType = SingleChooseActivity.TYPE_APPOINTMENT;
			if(AppointmentList!=null){
				// Example: a two-entry list becomes three entries, with "unlimited" (id "0") at
				// index 0. Because the check is for exactly two, reopening the picker does not
				// insert the entry again.
				if(AppointmentList.size()==2){
					//添加不限
					NameInfo info = new NameInfo();
					info.setName(getString(R.string.text_unlimited));
					info.setId("0");
					AppointmentList.add(0,info);
				}
			intent = new Intent(this, SingleChooseActivity.class);
			intent.putExtra("data", (Serializable)AppointmentList);
			}
			break;
		case R.id.tv_work:
			singleChooseType = SingleChooseActivity.TYPE_OCCUPATION;
			if(occupationList!=null){
			intent = new Intent(this, SingleChooseActivity.class);
			intent.putExtra("data", (Serializable)occupationList);
			}
			break;
			
		case R.id.btn_complete:
			search();
			break;
		default:
			break;
		}
		if(intent!=null){
			 intent.putExtra("type",singleChooseType);
			 // Request code 1002 is not checked on return; onActivityResult dispatches on
			 // singleChooseType instead.
			 startActivityForResult(intent, 1002);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Position 0 is used when the picker returns no position.
			int pos = data.getIntExtra("position", 0);
			switch (singleChooseType) {
			case SingleChooseActivity.TYPE_LANG:
				spkLangInfo = (SpkLangInfo) data.getSerializableExtra("data");
				if(spkLangInfo!=null)
					tv_lang.setText(spkLangInfo.getSpklang());
				break;
			case SingleChooseActivity.TYPE_APPOINTMENT:
				appointmentInfo = (NameInfo) data.getSerializableExtra("data");
			
				// The id string is parsed as an int. Picking "unlimited" gives 0, which search()
				// treats as no filter.
				appointment = Integer.parseInt(appointmentInfo.getId());
				tv_appointment.setText(appointmentInfo.getName());
				
				break;
			case SingleChooseActivity.TYPE_IDENTITY:
				identityInfo = (NameInfo) data.getSerializableExtra("data");
				
				identity = Integer.parseInt(identityInfo.getId());
				tv_identity.setText(identityInfo.getName());
				
				break;
			case SingleChooseActivity.TYPE_CITY:
				cityInfo = (CountryCityInfo) data.getSerializableExtra("data");
				if(cityInfo!=null)
					tv_city.setText(cityInfo.getArea());
				break;
				case SingleChooseActivity.TYPE_CHARGE_STATE:
				// Position maps to the request value: 0 clears the filter, 1 gives "Y" and 2 gives
				// "N". The row shows whatever label the picker returned as "data".
				switch (pos) {
				case 0:
					charge = null;
					break;
				case 1:
					charge = "Y";
					break;
				case 2:
					charge = "N";
					break;

				default:
					break;
				}
				String charge = data.getStringExtra("data");
					tv_charge.setText(charge);
					break;
					case SingleChooseActivity.TYPE_ONLINE_STATE:
					// This uses the same 0/1/2 mapping as the charge picker, to null, "Y" and "N".
					switch (pos) {
					case 0:
						online = null;
						break;
					case 1:
						online = "Y";
						break;
					case 2:
						online = "N";
						break;

					default:
						break;
					}
					String online = data.getStringExtra("data");
						tv_online.setText(online);
						break;
					
			case SingleChooseActivity.TYPE_OCCUPATION:
				occupationInfo = (NameInfo) data.getSerializableExtra("data");
				tv_work.setText(occupationInfo.getName());
				break;
			default:
				break;
			}
			
		}
	}
	private void setAge(){
		String content = getString(R.string.text_search_age_text);
		// The resource string is a format with two integer slots, filled for example as (18, 99)
		// at start or (25, 40) after sliding.
		tv_age.setText(String.format(content, ageStart,ageEnd));
	}
	@Override
	public void onMaxChanged(int value) {
		ageEnd = value;
		setAge();
	}
	@Override
	public void onMinChanged(int value) {
		ageStart = value;
		setAge();
	}

	private void search(){ 
		String nickname = getEtContent(R.id.et_nick);
		String spk_lang = getEtContent(tv_lang);
		String city = getEtContent(tv_city);
		String occupation = getEtContent(tv_work);
		
		// The age bounds are always sent, as strings; every other filter is added only when it is
		// set.
		Intent intent = new Intent(this, SearchPeopleResultActivity.class);
		intent.putExtra("nickname", nickname);
		intent.putExtra("fromage", ageStart+"");
		intent.putExtra("toage", ageEnd+"");
		if(online!=null){
			 intent.putExtra("online", online);
		} if(charge!=null){
			 intent.putExtra("charge", charge);
		}if(identity>0){
			intent.putExtra("Identity", identity+"");
		}if(appointment>0){
			intent.putExtra("appointment", appointment+"");
		}if(!StringUtils.isEmpty(spk_lang)){
			intent.putExtra("spk_lang", spkLangInfo.getId());
		}if(!StringUtils.isEmpty(city)){
			intent.putExtra("city",cityInfo.getId());
		}if(!StringUtils.isEmpty(occupation)){
			intent.putExtra("occupation", occupationInfo.getId());
		}
		this.startActivity(intent);
		
	}
	
	
	
	 
}
