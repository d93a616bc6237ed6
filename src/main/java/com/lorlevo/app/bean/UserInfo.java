/*
 * Holds account data, profile details, SIP and IM credentials, charge settings and feature
 * switches in one mutable object, so the login reply and a chat row share a single type. Several
 * values, including id, prepass, username, location, status, member_id, updatetime, property, seq,
 * slogan, height, weight, occupation, show_withdraw and notice, have setters but no getters here.
 * Numeric fields default to 0 and the others to null when a reply omits them.
 */
package com.lorlevo.app.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * The signed-in member (login reply, kept as JSON in the preferences) and, in the per-user
 * chat database, one chat partner per row (mid, nickname, file), kept once per mid.
 */
public class UserInfo implements Serializable {

	/**
	 * SlidingMenuFragment overwrites this with the chat_point from the profit reply and saves the
	 * whole object again.
	 */
	private int chat_point;
	private String gender;
	private String id;
	private String email;
	private String pass;
	private String prepass;
	private String prepass_time;
	private String username;
	private int voice_status;
	private String location;
	private String status;
	@Id
	private String mid;
	private String member_id;
	private String nickname;
	private String birth_year;
	private String birth_month;
	private String birth_day;
	private String spk_lang;
	private String country;
	private String country_id;
	private String city;
	private String updatetime;
	private String msg_charge;
	private String talk_charge;
	private String is_fine;
	private String file;
	private String property;
	/**
	 * seq is a String here, unlike the int seq in PictureInfo.
	 */
	private String seq;
	/**
	 * last_online_time is a long with a setter but no getter.
	 */
	private long last_online_time;
	/**
	 * Unread count for one chat row; 0 until it is set.
	 */
	private int unread;
	/**
	 * SIP connection settings; the port is kept as a String, so parse it before using it as a
	 * number.
	 */
	private String sip_host;
	private String sip_port;
	private String sip_account;
	private String sip_pass;
	private String voice;
	/**
	 * Token for the instant-messaging service, stored and returned as given.
	 */
	private String imtoken;
	private String slogan;
	private String height;
	private String weight;
	private String occupation;
	private int identity;
	private String identity_name;
	/**
	 * notification_voiceMe, show_topic, preferential_v2, show_withdraw, show_recharge and PAYWAY
	 * are switches kept as plain strings; this class does not interpret them.
	 */
	private String notification_voiceMe;
	private String show_topic;
	private String preferential_v2;
	private String show_withdraw;
	private String show_recharge;
	/**
	 * The name is in capitals to match its key, so the field and its accessors keep PAYWAY exactly
	 * as written.
	 */
	private String PAYWAY;
	private String notice;
	private String msg_charge_rate;

	public int getChat_point() { return chat_point; }
	public void setChat_point(int chat_point) { this.chat_point = chat_point; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public void setId(String id) { this.id = id; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getPass() { return pass; }
	public void setPass(String pass) { this.pass = pass; }
	public void setPrepass(String prepass) { this.prepass = prepass; }
	public void setPrepass_time(String prepass_time) { this.prepass_time = prepass_time; }
	public void setUsername(String username) { this.username = username; }
	public int getVoice_status() { return voice_status; }
	public void setVoice_status(int voice_status) { this.voice_status = voice_status; }
	public void setLocation(String location) { this.location = location; }
	public void setStatus(String status) { this.status = status; }
	public String getMid() { return mid; }
	public void setMid(String mid) { this.mid = mid; }
	public void setMember_id(String member_id) { this.member_id = member_id; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getBirth_year() { return birth_year; }
	public void setBirth_year(String birth_year) { this.birth_year = birth_year; }
	public String getBirth_month() { return birth_month; }
	public void setBirth_month(String birth_month) { this.birth_month = birth_month; }
	public String getBirth_day() { return birth_day; }
	public void setBirth_day(String birth_day) { this.birth_day = birth_day; }
	public String getSpk_lang() { return spk_lang; }
	public void setSpk_lang(String spk_lang) { this.spk_lang = spk_lang; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getCountry_id() { return country_id; }
	public void setCountry_id(String country_id) { this.country_id = country_id; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
	public String getMsg_charge() { return msg_charge; }
	public void setMsg_charge(String msg_charge) { this.msg_charge = msg_charge; }
	public String getTalk_charge() { return talk_charge; }
	public void setTalk_charge(String talk_charge) { this.talk_charge = talk_charge; }
	public String getIs_fine() { return is_fine; }
	public void setIs_fine(String is_fine) { this.is_fine = is_fine; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public void setProperty(String property) { this.property = property; }
	public void setSeq(String seq) { this.seq = seq; }
	public void setLast_online_time(long last_online_time) { this.last_online_time = last_online_time; }
	public int getUnread() { return unread; }
	public void setUnread(int unread) { this.unread = unread; }
	public String getSip_host() { return sip_host; }
	public void setSip_host(String sip_host) { this.sip_host = sip_host; }
	public String getSip_port() { return sip_port; }
	public void setSip_port(String sip_port) { this.sip_port = sip_port; }
	public String getSip_account() { return sip_account; }
	public void setSip_account(String sip_account) { this.sip_account = sip_account; }
	public String getSip_pass() { return sip_pass; }
	public void setSip_pass(String sip_pass) { this.sip_pass = sip_pass; }
	public String getVoice() { return voice; }
	public void setVoice(String voice) { this.voice = voice; }
	public String getImtoken() { return imtoken; }
	public void setImtoken(String imtoken) { this.imtoken = imtoken; }
	public void setSlogan(String slogan) { this.slogan = slogan; }
	public void setHeight(String height) { this.height = height; }
	public void setWeight(String weight) { this.weight = weight; }
	public void setOccupation(String occupation) { this.occupation = occupation; }
	public int getIdentity() { return identity; }
	public void setIdentity(int identity) { this.identity = identity; }
	public String getIdentity_name() { return identity_name; }
	public void setIdentity_name(String identity_name) { this.identity_name = identity_name; }
	public String getNotification_voiceMe() { return notification_voiceMe; }
	public void setNotification_voiceMe(String notification_voiceMe) { this.notification_voiceMe = notification_voiceMe; }
	public String getShow_topic() { return show_topic; }
	public void setShow_topic(String show_topic) { this.show_topic = show_topic; }
	/**
	 * These accessors are lowercase after get and set, unlike the others, so callers must use this
	 * exact spelling.
	 */
	public String getpreferential_v2() { return preferential_v2; }
	public void setpreferential_v2(String preferential_v2) { this.preferential_v2 = preferential_v2; }
	public void setShow_withdraw(String show_withdraw) { this.show_withdraw = show_withdraw; }
	public String getShow_recharge() { return show_recharge; }
	public void setShow_recharge(String show_recharge) { this.show_recharge = show_recharge; }
	public String getPAYWAY() { return PAYWAY; }
	public void setPAYWAY(String PAYWAY) { this.PAYWAY = PAYWAY; }
	public void setNotice(String notice) { this.notice = notice; }
	public String getMsg_charge_rate() { return msg_charge_rate; }
	public void setMsg_charge_rate(String msg_charge_rate) { this.msg_charge_rate = msg_charge_rate; }
}
