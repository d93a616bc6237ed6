/*
 * Shows and edits the member's settings: the talk_charge and msg_charge switches with their rates,
 * several notification flags, allow_talk and its daily call window. It also links to list
 * management, password reset, FAQ, account deletion and a version check. onCreate builds the
 * views, then hands handler and a what-101 message to getSettingData; when that message is
 * handled, setData copies settingInfo into the widgets and only then attaches the checkbox
 * listeners. Each later change updates settingInfo and posts one field/value pair through
 * updateMemberSetting, except the call window, which is posted from finish(). Both server calls
 * sign their body with the stored email and password.
 */
package com.lorlevo.app.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlevo.app.AppContext;
import com.lorlevo.app.AppManager;
import com.lorlevo.app.util.HttpUtil;
import com.lorlevo.app.util.MD5Util;
import com.lorlevo.app.util.OnHttpLoadListener;
import com.lorlevo.app.util.PortSipSdkHelper;
import com.lorlevo.app.util.PreferenceUtils;
import com.lorlevo.app.util.StringUtils;
import com.lorlevo.app.widget.Button2Dialog;
import com.lorlevo.app.widget.MaterialRangeSlider;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.lorlevo.app.widget.expandablelayout.ExpandableLayout;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.thevoicelover2.app.R;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

/**
 * Acts as the listener for its own checkboxes and for the range slider; button and radio taps
 * arrive in onClick.
 */
public class SettingActivity extends BaseActivity implements MaterialRangeSlider.RangeSliderListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox ck_yuyinshoufei, ck_liaotianshoufei, ck_shuilaitingwo, ck_weijielaidian, ck_diantaihuifu,
                     ck_jiaruguanzhu, ck_wodeshoucang, ck_yuyinliaotian, ck_yunxulaidian;
 
    private ExpandableLayout expandableLayout_charge;
    private TextView tv_version_status, tv_version_name, tv_timeQuantum;
    private MaterialRangeSlider seekbar;
    LinearLayout btn_version_update;
    RadioButton rb_voice_60, rb_voice_120, rb_voice_180;
    RadioButton rb_msg_12, rb_msg_24, rb_msg_36;

    LinearLayout ll_voice, ll_msg;
    /**
     * Current rate choices, sent with every talk_charge or msg_charge post; the defaults match
     * rb_voice_60 and rb_msg_12 and are replaced in setData when settingInfo carries rates.
     */
    String talk_charge_rate="60", msg_charge_rate="12";
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // The message only reaches handleMessage through getSettingData; 101 is the one what value
        // handleMessage acts on, so setData runs when this message is delivered.
        Message msg = new Message();
		msg.what = 101;   
        getSettingData(handler, msg);
    }

    @Override
    protected void initView() {
        super.initView();  
        setActivityTitle(R.string.text_sldingmenu_13);
      
        ck_yuyinshoufei = (CheckBox)getViewById(R.id.ck_yuyinshoufei);
        ck_liaotianshoufei = (CheckBox)getViewById(R.id.ck_liaotianshoufei);
        ck_shuilaitingwo = (CheckBox)getViewById(R.id.ck_shuilaitingwo);
        ck_weijielaidian = (CheckBox)getViewById(R.id.ck_weijielaidian);
        ck_diantaihuifu = (CheckBox)getViewById(R.id.ck_diantaihuifu);
        ck_jiaruguanzhu = (CheckBox)getViewById(R.id.ck_jiaruguanzhu);
        ck_wodeshoucang= (CheckBox)getViewById(R.id.ck_wodeshoucang);
        ck_yuyinliaotian= (CheckBox)getViewById(R.id.ck_yuyinliaotian);
        ck_yunxulaidian= (CheckBox)getViewById(R.id.ck_yunxulaidian);
        expandableLayout_charge = (ExpandableLayout)getViewById(R.id.expandableLayout_charge);
        
        tv_version_status = (TextView)getViewById(R.id.tv_version_status);
        tv_version_name = (TextView)getViewById(R.id.tv_version_name);
        tv_timeQuantum = (TextView)getViewById(R.id.tv_timeQuantum);
        seekbar = (MaterialRangeSlider)getViewById(R.id.seekbar);
        seekbar.setLeftTargetColor(Color.parseColor("#FD7DFF"));
        // Slider positions are minutes of the day: 0 is the first minute and 1439 is 23*60+59, the
        // last one.
        seekbar.setMax(1439);
        seekbar.setType(2);
        seekbar.setRangeSliderListener(this);
        getViewByIdToClick(R.id.btn_authorityManagement);
        getViewByIdToClick(R.id.btn_blockManagement);
        getViewByIdToClick(R.id.btn_resetPassword);
        getViewByIdToClick(R.id.btn_FAQ);
        getViewByIdToClick(R.id.btn_deleteAccount);
        btn_version_update = (LinearLayout) getViewByIdToClick(R.id.btn_version_update);
        ll_voice = (LinearLayout)getViewById(R.id.ll_voice);
        ll_msg = (LinearLayout)getViewById(R.id.ll_msg);
       
        rb_voice_60=(RadioButton)getViewByIdToClick(R.id.rb_voice_60);
        rb_voice_120=(RadioButton)getViewByIdToClick(R.id.rb_voice_120);
        rb_voice_180=(RadioButton)getViewByIdToClick(R.id.rb_voice_180);  
        
        rb_msg_12=(RadioButton)getViewByIdToClick(R.id.rb_msg_12);
        rb_msg_24=(RadioButton)getViewByIdToClick(R.id.rb_msg_24);
        rb_msg_36=(RadioButton)getViewByIdToClick(R.id.rb_msg_36);
  
        // Only identity 3 keeps this section openable; setData likewise restores ck_yunxulaidian
        // only for identity 3.
        if(userInfo.getIdentity() != 3){
        	ExpandableLayout expandableLayout = (ExpandableLayout)getViewById(R.id.expandableLayout);
        	expandableLayout.setCanExpand(false);
        }
        if(!userInfo.getGender().equals("F")){//只有女的才有设置付费咨询
        	expandableLayout_charge.setVisibility(View.GONE);
        }
        
        // The stored update flag decides whether the status label shows the new-version text or
        // stays blank.
        boolean update = PreferenceUtils.getBoolean("update");    	
    	if(update)
    		tv_version_status.setText(getString(R.string.tv_version_new));
    	else  		
    		tv_version_status.setText("");
    	tv_version_name.setText(getString(R.string.text_setting_version)+" V"+versionName);
    	// Fires the same handler as a tap, so a version check, or the loading dialog if a download
    	// is already running, starts as soon as the screen opens.
    	btn_version_update.performClick();

    }

    @Override
    public void onClick(View v) {  	  	
        super.onClick(v);
        // Only the two list-management cases fill the bundle; type 1 or 2 is how
        // AuthorityBlockActivity tells the two cases apart.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_authorityManagement://白名单
                bundle.putInt("type", 1);
                openActivity(AuthorityBlockActivity.class, bundle);
                break;
            case R.id.btn_blockManagement://黑名单
            	bundle.putInt("type", 2);
                openActivity(AuthorityBlockActivity.class, bundle);
                break;
            case R.id.btn_resetPassword: 
                openActivity(ResetPasswordActivity.class);
                break;
            case R.id.btn_FAQ:
            	openActivity(FAQ_Activity.class);
                break;
            case R.id.btn_deleteAccount://注销号码
                showDeleteAccountDialog();
                break;
            case R.id.btn_version_update://版本检查及更新
            	// If the shared AppContext.httphandler is still LOADING, the progress dialog is
            	// shown again instead of starting a second check; null or any other state starts
            	// checkVersionUpdate.
            	if(AppContext.httphandler != null && AppContext.httphandler.getState() == HttpHandler.State.LOADING)
        			showLoadingDialog();        		            	
            	else
            		checkVersionUpdate(null);
                break;
            // Each rate button passes its own value with update=true, so the choice is also posted
            // to the server.
            case R.id.rb_voice_60:
            	setVoiceSelect("60",true);
                break;
            case R.id.rb_voice_120:
            	setVoiceSelect("120",true);
                break;
            case R.id.rb_voice_180:
            	setVoiceSelect("180",true);
                break;
                
            case R.id.rb_msg_12:
            	setMsgSelect("12",true);
                break;
            case R.id.rb_msg_24:
            	setMsgSelect("24",true);
                break;
            case R.id.rb_msg_36:
            	setMsgSelect("36",true);
                break;
        }
    }
 

    /**
     * Works as a radio group by hand: all three buttons are cleared, then the one matching select
     * is checked and stored in talk_charge_rate. A value other than 60, 120 or 180 leaves none
     * checked and the rate unchanged. With update=false, as called from setData, it only syncs the
     * UI.
     */
    public void setVoiceSelect(String select,boolean update){
    	rb_voice_60.setChecked(false); 
    	rb_voice_120.setChecked(false); 
    	rb_voice_180.setChecked(false);
    	if(select.equals("60")){
    		rb_voice_60.setChecked(true); 
    		talk_charge_rate="60";
    	}else if(select.equals("120")){
    		rb_voice_120.setChecked(true); 
    		talk_charge_rate="120";
    	}else if(select.equals("180")){
    		rb_voice_180.setChecked(true); 
    		talk_charge_rate="180";
    	}
    	
    	// Posting needs a recorded voice and voice_status 2. The request sends talk_charge with
    	// its current on/off flag, and the rate travels in talk_charge_rate; e.g. tapping
    	// rb_voice_120 while charging is on posts field talk_charge, value Y, talk_charge_rate
    	// 120.
    	if(update){
	    	if(StringUtils.isEmpty(AppContext.getUserInfo().getVoice())){   		
	    		showLongToast("請先錄製自我介紹");
	    		return;
	    	}   		
	    	if(AppContext.getUserInfo().getVoice_status() != 2){
	    		showLongToast("自介審核通過時即可設定費率");
	    		return;
	    	}	
    		updateMemberSetting("talk_charge", settingInfo.getTalk_charge());
    	}
    }
    
    /**
     * Same pattern as setVoiceSelect for 12, 24 and 36, storing into msg_charge_rate and posting
     * msg_charge.
     */
    public void setMsgSelect(String select,boolean update){
    	rb_msg_12.setChecked(false); 
    	rb_msg_24.setChecked(false); 
    	rb_msg_36.setChecked(false);
    	if(select.equals("12")){
    		rb_msg_12.setChecked(true); 
    		msg_charge_rate="12";
    	}else if(select.equals("24")){
    		rb_msg_24.setChecked(true); 
    		msg_charge_rate="24";
    	}else if(select.equals("36")){
    		rb_msg_36.setChecked(true); 
    		msg_charge_rate="36";
    	}
    	if(update){
	    	if(StringUtils.isEmpty(AppContext.getUserInfo().getVoice())){   		
	    		showLongToast("請先錄製自我介紹");
	    		return;	    		
	    	}
	    	if(AppContext.getUserInfo().getVoice_status() != 2){
	    		showLongToast("自介審核通過時即可設定費率");

	    		return;
	    	}    		
    		// The chosen rate reaches the server as msg_charge_rate, which updateMemberSetting
    		// adds for charge fields.
    		updateMemberSetting("msg_charge", settingInfo.getMsg_charge());
    	}
    }
    
    /**
     * Only the right (confirm) button acts; the left-button and general click callbacks are empty.
     */
    private void showDeleteAccountDialog(){
    	 Button2Dialog dialog = new Button2Dialog(SettingActivity.this, R.string.btn_cancel, R.string.btn_confirm,R.string.dialog_delete_account);
         dialog.show();
        
         dialog.setOnDialogClickListener(new OnDialogClickListener() {
			
			@Override
			public void onRightClick(Dialog dialog) {
				unregisterAccount();
			}
			
			@Override
			public void onLeftClick(Dialog dialog) {
				
			}
			
			@Override
			public void onClick(Dialog dialog) {
				
			}
		});
    }

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Runs only for changes made after setData attached the listeners; each case updates
		// settingInfo and posts one field with Y/N or, for allow_talk, 1/0.
		switch (buttonView.getId()) {
        case R.id.ck_yuyinshoufei://电话收费
        		// When a guard fails the box is forced back to unchecked. That setChecked(false)
        		// re-enters this method only if the box was checked, and the same guard then
        		// returns again, so nothing is posted.
        		if(StringUtils.isEmpty(AppContext.getUserInfo().getVoice()) && StringUtils.isEmpty(AppContext.getUserInfo().getVoice())){   		
        			showLongToast("請先錄製自我介紹");
	        		buttonView.setChecked(false);
	        		return;
	        	}
	        	   		
	        	if(AppContext.getUserInfo().getVoice_status() != 2){
	        		showLongToast("自介審核通過時即可設定費率");
	        		buttonView.setChecked(false);
	        		return;
	        	}
	        	  
	        	// The rate row is visible only while charging is on.
	        	if(isChecked){
	        		settingInfo.setTalk_charge("Y");
	        		ll_voice.setVisibility(View.VISIBLE);
	        	}else{
	        		settingInfo.setTalk_charge("N");
	        		ll_voice.setVisibility(View.GONE);
	        	}
	        	updateMemberSetting("talk_charge", settingInfo.getTalk_charge());
	            break;
        case R.id.ck_liaotianshoufei://聊天收费
        	if(StringUtils.isEmpty(AppContext.getUserInfo().getVoice())){   		
        		showLongToast("請先錄製自我介紹");
        		buttonView.setChecked(false);  		
	    		return;
	    	}
	        	   		
	    	if(AppContext.getUserInfo().getVoice_status() != 2){
	    		showLongToast("自介審核通過時即可設定費率");
	    		buttonView.setChecked(false);  	
	    		return;
	    	}
	    	   	
	    	if(isChecked){
	    		settingInfo.setMsg_charge("Y");
	    		ll_msg.setVisibility(View.VISIBLE);
	    	}else{
	    		settingInfo.setMsg_charge("N");
	    		ll_msg.setVisibility(View.GONE);
	    	}
        	updateMemberSetting("msg_charge", settingInfo.getMsg_charge());
            break;
        // The notification switches have no guards: each posts its Y/N flag directly.
        case R.id.ck_shuilaitingwo://有谁来听我
        	if(isChecked){
        		settingInfo.setNotification_listenToMe("Y");
        	}else{
        		settingInfo.setNotification_listenToMe("N");
        	}
        	updateMemberSetting("notification_listenToMe", settingInfo.getNotification_listenToMe());
        	break;
        case R.id.ck_weijielaidian://未接来电
        	if(isChecked){
        		settingInfo.setNotification_noAnswerCall("Y");
        	}else{
        		settingInfo.setNotification_noAnswerCall("N");
        	}
        	updateMemberSetting("notification_noAnswerCall", settingInfo.getNotification_noAnswerCall());
        	break;
        case R.id.ck_diantaihuifu://电台回复
        	if(isChecked){
        		settingInfo.setNotification_recordComment("Y");
        	}else{
        		settingInfo.setNotification_recordComment("N");
        	}
        	updateMemberSetting("notification_recordComment", settingInfo.getNotification_recordComment());
        	break;
        case R.id.ck_jiaruguanzhu://加入关注我
        	if(isChecked){
        		settingInfo.setNotification_favoriteMe("Y");
        	}else{
        		settingInfo.setNotification_favoriteMe("N");
        	}
        	updateMemberSetting("notification_favoriteMe", settingInfo.getNotification_favoriteMe());
        	break;
        case R.id.ck_wodeshoucang://我的收藏
        	if(isChecked){
        		settingInfo.setNotification_yourRecord("Y");
        	}else{
        		settingInfo.setNotification_yourRecord("N");
        	}
        	updateMemberSetting("notification_yourRecord", settingInfo.getNotification_yourRecord());
        	break;
        case R.id.ck_yuyinliaotian://语音聊天
        	if(isChecked){
        		settingInfo.setNotification_voiceMe("Y");
        		// userInfo is updated and saved as well, so the locally stored user copy matches
        		// the value posted for notification_voiceMe.
        		userInfo.setNotification_voiceMe("Y");
        	}else{
        		settingInfo.setNotification_voiceMe("N");
        		userInfo.setNotification_voiceMe("N");
        	}
        	AppContext.saveUserInfo(userInfo);
        	updateMemberSetting("notification_voiceMe", settingInfo.getNotification_voiceMe());
        	break;
        case R.id.ck_yunxulaidian://允许来电
        	if(isChecked){
        		// The slider can only be moved while calls are allowed; the int is posted as "1"
        		// or "0" through string concatenation.
        		settingInfo.setAllow_talk(1);    
        		seekbar.setEnabled(true);
        	}else{
        		settingInfo.setAllow_talk(0);
        		seekbar.setEnabled(false);
        	}
        	updateMemberSetting("allow_talk", settingInfo.getAllow_talk()+"");
        	break;
   
        }
	}
	
	@Override
	public void finish() {
		// The call window is posted once, on leaving, rather than on every slider move. It is
		// skipped when settingInfo is null, when neither the slider nor loaded data set a period,
		// or when no email is stored, which is also the case right after unregisterAccount clears
		// it. The server value joins the two times with '-', while the label uses '~'.
		if(settingInfo != null && periodSet && !StringUtils.isEmpty(PreferenceUtils.getString("email"))){
			updateMemberSetting("allow_talk_period", StringUtils.postionToTime(startTime)+"-"+StringUtils.postionToTime(endTime));
		}
		super.finish();
    }
	
	/**
	 * Slider positions in minutes of the day; periodSet turns true after the first slider move or
	 * a loaded period and gates the post in finish().
	 */
	private int startTime,endTime;
	private boolean periodSet;
	/**
	 * Each slider callback records one end, marks the period as set and refreshes the label; both
	 * ends are sent together from finish().
	 */
	@Override
	public void onMaxChanged(int maxVal) {
		endTime = maxVal;
		periodSet = true;
		setTime();
	}
	@Override
	public void onMinChanged(int minVal) {
		startTime = minVal;
		periodSet = true;
		setTime();
	}
	
	private void setTime(){
		tv_timeQuantum.setText(StringUtils.postionToTime(startTime)+"~"+StringUtils.postionToTime(endTime));
	}
	/**
	 * Copies settingInfo into the widgets. Empty or missing rates keep the field defaults. The
	 * charge switches and each notification flag count as on only when equal to Y, so null, empty
	 * or any other value unchecks the box.
	 */
	private void setData(){
		if(!StringUtils.isEmpty(settingInfo.getTalk_charge_rate()))
			talk_charge_rate = settingInfo.getTalk_charge_rate();
		
		if(!StringUtils.isEmpty(settingInfo.getMsg_charge_rate())){
			msg_charge_rate = settingInfo.getMsg_charge_rate();
			System.out.println("msg_charge_rateget"+ msg_charge_rate);
		}
		
		// update=false, so loading the saved rates does not post them back.
		setVoiceSelect(talk_charge_rate,false);	
        setMsgSelect(msg_charge_rate,false);      
        
		if(!StringUtils.isEmpty(settingInfo.getTalk_charge()) && settingInfo.getTalk_charge().equals("Y")){
			ck_yuyinshoufei.setChecked(true);
			ll_voice.setVisibility(View.VISIBLE);
		}
		else{
			ck_yuyinshoufei.setChecked(false);
			ll_voice.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(settingInfo.getMsg_charge()) && settingInfo.getMsg_charge().equals("Y")){
			ck_liaotianshoufei.setChecked(true);
			ll_msg.setVisibility(View.VISIBLE);
		}
		else{
			ck_liaotianshoufei.setChecked(false);
			ll_msg.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(settingInfo.getNotification_listenToMe()) && settingInfo.getNotification_listenToMe().equals("Y"))
			ck_shuilaitingwo.setChecked(true);
		else
			ck_shuilaitingwo.setChecked(false);
		if(!StringUtils.isEmpty(settingInfo.getNotification_noAnswerCall()) && settingInfo.getNotification_noAnswerCall().equals("Y"))
			ck_weijielaidian.setChecked(true);
		else
			ck_weijielaidian.setChecked(false);
		if(!StringUtils.isEmpty(settingInfo.getNotification_recordComment()) && settingInfo.getNotification_recordComment().equals("Y"))
			ck_diantaihuifu.setChecked(true);
		else
			ck_diantaihuifu.setChecked(false);
		if(!StringUtils.isEmpty(settingInfo.getNotification_favoriteMe()) && settingInfo.getNotification_favoriteMe().equals("Y")){
			ck_jiaruguanzhu.setChecked(true);
			
		}else ck_jiaruguanzhu.setChecked(false);
		if(!StringUtils.isEmpty(settingInfo.getNotification_yourRecord()) && settingInfo.getNotification_yourRecord().equals("Y"))
			ck_wodeshoucang.setChecked(true);
		else
			ck_wodeshoucang.setChecked(false);
		
		if(!StringUtils.isEmpty(settingInfo.getNotification_voiceMe()) && settingInfo.getNotification_voiceMe().equals("Y"))
			ck_yuyinliaotian.setChecked(true);
		else
			ck_yuyinliaotian.setChecked(false);
		
		// For any other identity this box is left untouched.
		if(userInfo.getIdentity() == 3){
			if(settingInfo.getAllow_talk() == 1)
				ck_yunxulaidian.setChecked(true);
			else
				ck_yunxulaidian.setChecked(false);
		}
		
		// period is stored as "HH:mm-HH:mm"; slider positions are minutes of the day
		if(!StringUtils.isEmpty(settingInfo.getAllow_talk_period())){
			String[] time = settingInfo.getAllow_talk_period().split("-");
			String[] startTimes = time[0].split(":");
			String[] endTimes = time[1].split(":");
			// Example: a stored period 08:30-22:00 gives startTime 8*60+30 = 510 and endTime
			// 22*60+0 = 1320.
			startTime = Integer.parseInt(startTimes[0]) * 60 + Integer.parseInt(startTimes[1]);
			endTime = Integer.parseInt(endTimes[0]) * 60 + Integer.parseInt(endTimes[1]);
			
			seekbar.setMinProgress(startTime);
			seekbar.setMaxProgress(endTime);
			// Marking the period as set means finish() posts it back even if the user never
			// touches the slider.
			periodSet = true;
			tv_timeQuantum.setText(StringUtils.postionToTime(startTime)+"~"+StringUtils.postionToTime(endTime));
		}
       			
		// Listeners are attached only after all the setChecked calls above, so restoring the saved
		// state does not fire onCheckedChanged and re-post every setting.
		ck_yuyinshoufei.setOnCheckedChangeListener(this);
		ck_liaotianshoufei.setOnCheckedChangeListener(this);
		ck_shuilaitingwo.setOnCheckedChangeListener(this);
		ck_weijielaidian.setOnCheckedChangeListener(this);
		ck_diantaihuifu.setOnCheckedChangeListener(this);
		ck_jiaruguanzhu.setOnCheckedChangeListener(this);
		ck_wodeshoucang.setOnCheckedChangeListener(this);
		ck_yuyinliaotian.setOnCheckedChangeListener(this);
		ck_yunxulaidian.setOnCheckedChangeListener(this);
	}
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread,
     * where setData may touch views.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				setData();        		
			}
		}
    };
  
    //更新设置
    private void updateMemberSetting(String field, String value) {
 
    	try {
    		// Both requests authenticate with the email and password saved in preferences.
    		String m = PreferenceUtils.getString("email");
    		String p = PreferenceUtils.getString("password");
    		
    		RequestParams args = new RequestParams();
			MultipartEntity requestEntity = new MultipartEntity();
			requestEntity.addPart("m", new StringBody(m));
			requestEntity.addPart("p", new StringBody(p));	
    		// The signature s is the first 8 characters of MD5Util.encode over email, the fixed
    		// salt string and password, joined in that order.
    		String md5data = m + "YOUR_SIGN_SALT" + p;   		
    		requestEntity.addPart("s", new StringBody(MD5Util.encode(md5data).substring(0, 8)));    		
			requestEntity.addPart("lang",new StringBody(lang));	
    		
			requestEntity.addPart("field", new StringBody(field));
			requestEntity.addPart("value", new StringBody(value));
    		
    		// Charge posts always carry both rates, falling back to 60 and 12 when a rate is
    		// empty, so each one repeats the full rate pair.
    		if(field.equals("talk_charge") || field.equals("msg_charge") ){
    			if(StringUtils.isEmpty(talk_charge_rate)) talk_charge_rate = "60";
    			if(StringUtils.isEmpty(msg_charge_rate)) msg_charge_rate = "12";
    			
    			requestEntity.addPart("talk_charge_rate",new StringBody(talk_charge_rate));
    			requestEntity.addPart("msg_charge_rate",new StringBody(msg_charge_rate));
    		}
    		
    		System.out.println("field:"+field+" value："+value+" talk_charge_rate:"+talk_charge_rate+" msg_charge_rate:"+msg_charge_rate);
			
			args.setBodyEntity(requestEntity);
    		// Results arrive in the listener callbacks below.
    		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/updateMemberSetting", args, new OnHttpLoadListener() {
    			
				@Override
				public void onSuccess(String str) {
					 try {
						JSONObject object = new JSONObject(str);					
						int code = object.getInt("code");					
						// Only a code other than 1 is shown to the user, using the server's msg;
						// success is silent and settingInfo is not reverted on a rejected update.
						if (code != 1) {
							showToast(object.getString("msg"));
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
					// A network failure only shows a toast; the local switch stays as the user
					// left it.
					showToast(R.string.toast_network_fail);
				}
			});
    		
		} catch (Exception e) {
			// Errors while building the body are only printed; no request is sent and the UI keeps
			// its new state.
			e.printStackTrace();
		}
	}
    
    /**
     * Asks the server to delete the account, using the same signed fields as updateMemberSetting
     * but no field/value pair.
     */
    private void unregisterAccount() {
    	 	
    	try {
    		String m = PreferenceUtils.getString("email");
    		String p = PreferenceUtils.getString("password");
    		
    		RequestParams args = new RequestParams();
			MultipartEntity requestEntity = new MultipartEntity();
			requestEntity.addPart("m", new StringBody(m));
			requestEntity.addPart("p", new StringBody(p));	
    		String md5data = m + "YOUR_SIGN_SALT" + p;   		
    		requestEntity.addPart("s", new StringBody(MD5Util.encode(md5data).substring(0, 8)));    		
			requestEntity.addPart("lang",new StringBody(lang));	
						
			args.setBodyEntity(requestEntity);
    		new HttpUtil().send(HttpRequest.HttpMethod.POST, "https://app.sample-host.example/index.php/api_me/unregisterAccount", args, new OnHttpLoadListener() {
    			
				@Override
				public void onSuccess(String str) {
					 try {
						JSONObject object = new JSONObject(str);					
						int code = object.getInt("code");					
						// On success the stored credentials and autoLogin are cleared before
						// finish(), so finish() skips its period post. Then the call SDK helper
						// and the RongIM session are shut down, this screen and MainActivity are
						// closed, and LoginRegisterActivity opens.
						if (code == 1) {	

							showToast(getString(R.string.text_setting_15)+getString(R.string.text_success));
							
							PreferenceUtils.setString("email", "");
	                        PreferenceUtils.setString("password", "");
	                        PreferenceUtils.setBoolean("autoLogin", false);
	                        
	                        PortSipSdkHelper.getInstence(SettingActivity.this).exit();
	                        RongIM.getInstance().logout();
	                        finish();
	                        AppManager.getAppManager().finishActivity(MainActivity.class);
	                        openActivity(LoginRegisterActivity.class);
							
						} else {
							// Any code other than 1 leaves the account and stored credentials as
							// they were and shows the server's msg.
							showToast(object.getString("msg"));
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
}
