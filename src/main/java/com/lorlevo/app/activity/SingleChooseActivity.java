/*
 * Shows a plain list of choices and returns the tapped one to the caller as an activity result.
 * The caller picks the kind of list with the "type" int extra and, for most kinds, passes the
 * items as a serializable list under "data"; the online-state and charge-state lists come from
 * string array resources instead. initView stores the list in the field for that type and binds
 * it, and onItemClick reads the same field at the tapped position, so the two switches must stay
 * in step. The result carries the chosen item as "data", plus "type" and "position".
 */
package com.lorlevo.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlevo.app.bean.CountryCityInfo;
import com.lorlevo.app.bean.CountryNameInfo;
import com.lorlevo.app.bean.CountryCodeInfo;
import com.lorlevo.app.bean.NameInfo;
import com.lorlevo.app.bean.SpkLangInfo;
import com.lorlevo.app.bean.VoiceSendCaseInfo;
import com.thevoicelover2.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final int TYPE_LANG = 1;
	public static final int TYPE_COUNTRY = 2;
	public static final int TYPE_CITY = 3;
	public static final int TYPE_ONLINE_STATE = 4;
	public static final int TYPE_IDENTITY = 5;
	public static final int TYPE_SHAPE = 6;
	public static final int TYPE_OCCUPATION = 7;
	public static final int TYPE_VOICESENDCASE = 8;
	public static final int TYPE_COUNTRY_NAME = 9;
	/**
	 * TYPE_9 has the same value as TYPE_COUNTRY_NAME and TYPE_10 the same as TYPE_COUNTRY_CODE, so
	 * callers using either name reach the same case in both switches.
	 */
	public static final int TYPE_9 = 9;
	public static final int TYPE_COUNTRY_CODE = 10;
	public static final int TYPE_10 = 10;
	public static final int TYPE_CHARGE_STATE = 11;
	public static final int TYPE_APPOINTMENT = 12;
	
	private ListView listView;
	private List<SpkLangInfo> spkLangInfoList;
	private List<CountryCityInfo> countryList;
	private List<CountryCityInfo> cityList;
	private List<NameInfo> nameList;
	private List<VoiceSendCaseInfo> voiceSendCaseInfoList;
	protected List<CountryNameInfo> countryNameList;
	protected List<CountryCodeInfo> countryCodeList;
	/**
	 * Filled only for TYPE_ONLINE_STATE; a non-zero size is what later makes initView bind it and
	 * onItemClick return one of its strings.
	 */
	private ArrayList<String> stringList = new ArrayList<String>();
	private ArrayList<String> chargeList = new ArrayList<String>();
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_single_choose);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		listView = (ListView) getViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// A missing extra gives 0, which matches no case, so the list is left without an adapter.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case TYPE_LANG:
			spkLangInfoList = (List<SpkLangInfo>) getIntent().getSerializableExtra("data");
			// ArrayAdapter with this row layout shows each item's toString() text, so the bean
			// classes decide what the user sees.
			listView.setAdapter(new ArrayAdapter<SpkLangInfo>(this, 
					android.R.layout.simple_list_item_1, spkLangInfoList));
			break;
		case TYPE_COUNTRY:
			countryList = (List<CountryCityInfo>) getIntent().getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<CountryCityInfo>(this, 
					android.R.layout.simple_list_item_1, countryList));
			break;
			
		case TYPE_CITY:
			cityList = (List<CountryCityInfo>) getIntent().getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<CountryCityInfo>(this, 
					android.R.layout.simple_list_item_1, cityList));
			break;
		case TYPE_ONLINE_STATE:
			// No adapter is set here; the size check after the switch binds stringList instead.
			Collections.addAll(stringList, getResources().getStringArray(
					R.array.array_online_state));
		break;
			
		// These four types share one NameInfo list, so the caller's "type" only tells which
		// request the result answers.
		case TYPE_IDENTITY:
		case TYPE_SHAPE:
		case TYPE_OCCUPATION:
		case TYPE_APPOINTMENT:
			nameList = (List<NameInfo>) getIntent().getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<NameInfo>(this, 
					android.R.layout.simple_list_item_1, nameList));
			break;

		case TYPE_VOICESENDCASE:
			voiceSendCaseInfoList = (List<VoiceSendCaseInfo>) getIntent().
				getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<VoiceSendCaseInfo>(this, 
					android.R.layout.simple_list_item_1, voiceSendCaseInfoList));
			break;
			
		case TYPE_COUNTRY_NAME:
			countryNameList = (List<CountryNameInfo>) getIntent().
				getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<CountryNameInfo>(this, 
					android.R.layout.simple_list_item_1, countryNameList));
			break;
			
		case TYPE_COUNTRY_CODE:
			countryCodeList = (List<CountryCodeInfo>) getIntent().
				getSerializableExtra("data");
			listView.setAdapter(new ArrayAdapter<CountryCodeInfo>(this, 
					android.R.layout.simple_list_item_1, countryCodeList));
			break;
		// Charge-state strings go into their own list and are bound directly, so they never
		// trigger the stringList check below.
		case TYPE_CHARGE_STATE:
			Collections.addAll(chargeList, getResources().getStringArray(
					R.array.array_charge_state));
			listView.setAdapter(new ArrayAdapter<String>(this, 
					android.R.layout.simple_list_item_1, chargeList));
			break;
		default:
			break;
		}
		// True only after the TYPE_ONLINE_STATE case filled the list.
		if(stringList.size() > 0){
			listView.setAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_list_item_1, stringList));
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch (type) {
		case TYPE_LANG:
			// The adapter was built over this same list, so the clicked position is a direct index
			// into it.
			intent.putExtra("data", spkLangInfoList.get(position));
			break;
		case TYPE_COUNTRY:
			intent.putExtra("data", countryList.get(position));
			break;
		case TYPE_CITY:
			intent.putExtra("data", cityList.get(position));
			break;
		case TYPE_IDENTITY:
		case TYPE_SHAPE:
		case TYPE_OCCUPATION:
		case TYPE_APPOINTMENT:
			intent.putExtra("data", nameList.get(position));
			break;
		case TYPE_VOICESENDCASE:
			intent.putExtra("data", voiceSendCaseInfoList.get(position));
			break;
		case TYPE_COUNTRY_NAME:
			intent.putExtra("data", countryNameList.get(position));
			break;
		case TYPE_COUNTRY_CODE:
			intent.putExtra("data", countryCodeList.get(position));
			break;
		case TYPE_CHARGE_STATE:
			// Charge state returns a plain String rather than a bean.
			intent.putExtra("data", chargeList.get(position));
			break;
		default:
			break;
		}
		// Type and position are added for every kind, so the caller can tell which list answered
		// and which row was picked.
		intent.putExtra("type", type);
		intent.putExtra("position", position);
		// For online state the switch above hit default and set no data, so the chosen string is
		// added here.
		if(stringList.size() > 0){
			intent.putExtra("data", stringList.get(position));
		}
		
		// The result goes back to the activity that started this one for a result, and finish
		// closes the list.
		setResult(RESULT_OK, intent);
		finish();
	}

}
