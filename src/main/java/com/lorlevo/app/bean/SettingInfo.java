/*
 * Holds one member's settings: member id, talk permission and period, six notification strings, an
 * update time, and talk and message charge flags with their rates. Every member is a plain
 * getter/setter pair, so values pass through unchanged, and this class never reads them to decide
 * anything.
 */
package com.lorlevo.app.bean;

public class SettingInfo extends BaseBean {
	
	private String member_id;
	
	/**
	 * Unlike the other fields this is an int and defaults to 1, so a freshly built object reports
	 * 1 here, not 0, until set otherwise. RecordAudioInfo keeps a field of the same name as a
	 * String defaulting to an empty string, so copying between the two needs a conversion.
	 */
	private int allow_talk=1;
	private String allow_talk_period;
	
	/**
	 * Each notification setting is a String, null until set; no set of allowed values is enforced.
	 */
	private String notification_listenToMe;
	private String notification_noAnswerCall;
	private String notification_recordComment;
	private String notification_favoriteMe;
	private String notification_yourRecord;
	private String notification_voiceMe;
	private String updatetime;
	
	/**
	 * The charge flags and their rates are strings, so a rate must be parsed by the caller before
	 * any arithmetic.
	 */
	private String talk_charge;//Y"
	private String msg_charge;//Y"
	/**
	 * These two rate fields lack the private modifier, so code in the same package can reach them
	 * without the accessors.
	 */
	String talk_charge_rate;
	String msg_charge_rate;

	public SettingInfo() {
	}
	

	public String getTalk_charge_rate() {
		return talk_charge_rate;
	}


	public void setTalk_charge_rate(String talk_charge_rate) {
		this.talk_charge_rate = talk_charge_rate;
	}


	public String getMsg_charge_rate() {
		return msg_charge_rate;
	}


	public void setMsg_charge_rate(String msg_charge_rate) {
		this.msg_charge_rate = msg_charge_rate;
	}


	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public int getAllow_talk() {
		return allow_talk;
	}

	public void setAllow_talk(int allow_talk) {
		this.allow_talk = allow_talk;
	}

	public String getAllow_talk_period() {
		return allow_talk_period;
	}

	public void setAllow_talk_period(String allow_talk_period) {
		this.allow_talk_period = allow_talk_period;
	}

	public String getNotification_listenToMe() {
		return notification_listenToMe;
	}

	public void setNotification_listenToMe(String notification_listenToMe) {
		this.notification_listenToMe = notification_listenToMe;
	}

	public String getNotification_noAnswerCall() {
		return notification_noAnswerCall;
	}

	public void setNotification_noAnswerCall(String notification_noAnswerCall) {
		this.notification_noAnswerCall = notification_noAnswerCall;
	}

	public String getNotification_recordComment() {
		return notification_recordComment;
	}

	public void setNotification_recordComment(String notification_recordComment) {
		this.notification_recordComment = notification_recordComment;
	}

	public String getNotification_favoriteMe() {
		return notification_favoriteMe;
	}

	public void setNotification_favoriteMe(String notification_favoriteMe) {
		this.notification_favoriteMe = notification_favoriteMe;
	}

	public String getNotification_yourRecord() {
		return notification_yourRecord;
	}

	public void setNotification_yourRecord(String notification_yourRecord) {
		this.notification_yourRecord = notification_yourRecord;
	}

	public String getNotification_voiceMe() {
		return notification_voiceMe;
	}

	public void setNotification_voiceMe(String notification_voiceMe) {
		this.notification_voiceMe = notification_voiceMe;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}


	public String getTalk_charge() {
		return talk_charge;
	}


	public void setTalk_charge(String talk_charge) {
		this.talk_charge = talk_charge;
	}


	public String getMsg_charge() {
		return msg_charge;
	}


	public void setMsg_charge(String msg_charge) {
		this.msg_charge = msg_charge;
	}
	
	

}
