/*
 * Carries one member profile across screens: identity, call and message charge settings, location
 * and body details, five picture values with their status strings, chatpoint prices, counters and
 * tags. Almost every value is a String, including counts such as favorite_num and flags such as
 * online; only identity and records_sum are int and last_online_time is long. Four fields start at
 * "N" (OpStat, ConnectStat, talk_charge, online), so a profile whose reply omits those keys, or
 * one built in code, reads as not online, not connected and not charging for calls. Being
 * Serializable, an instance can travel inside a Bundle.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A member profile as the member and radio lists return it; Gson fills it by field name.
 */
public class RadioAnnouncerInfo implements Serializable {

	/**
	 * seen_time and the other String time fields (block_time, auth_time, favorite_time and so on)
	 * stay exactly as the server sent them; this class neither parses nor checks them.
	 */
	private String seen_time;
	private String userid;
	/** JSON keys OpStat and ConnectStat, as in RecordAudioInfo; "N" until the server says otherwise. */
	private String OpStat = "N";
	private String ConnectStat = "N";
	private String block_time;
	private String talk_charge = "N"; // the player builds this from a recording, which carries no call rate
	/**
	 * Both charge rates, for talk and for messages, are kept as text, so parse them before any
	 * arithmetic, and expect null when the key was absent.
	 */
	private String talk_charge_rate;
	/**
	 * sipid has a getter but no setter, so only deserialization can fill it.
	 */
	private String sipid;
	private String allow_talk_period;
	private String msg_charge;
	private String msg_charge_rate;
	private String nickname;
	/**
	 * The fields file to file5 hold five picture values; the fileN_status fields that go with them
	 * can only be read.
	 */
	private String file;
	private String file2;
	private String country_id;
	private String spk_lang;
	private String country;
	private String city;
	private String birth_year;
	private String birth_month;
	private String birth_day;
	private String height;
	private String weight;
	private String occupation;
	private String slogan;
	/**
	 * identity is the one int among the profile details; the text identity_name goes with it.
	 */
	private int identity;
	private String ideal;
	private String appointment;
	private String identity_name;
	private String online = "N"; // not known to be online until the server says so (a chat opened from the list)
	private String allow_talk;
	private String auth_byme_time;
	private String favorite_time;
	private String block_byme_time;
	/**
	 * zh_tw and zh_cn have the same names as the codes BaseFragment.lang can take, and like the
	 * status strings they have getters only.
	 */
	private String zh_tw;
	private String zh_cn;
	private String voice;
	private String voice_status;
	private String file_status;
	private String file2_status;
	private String file3_status;
	private String file4_status;
	private String file5_status;
	private String gender;
	/**
	 * Four chatpoint prices (radio, chat, gift, video), all read-only strings.
	 */
	private String radio_chatpoint;
	private String chat_chatpoint;
	private String gift_chatpoint;
	private String video_chatpoint;
	/**
	 * last_online_time is a long and records_sum an int; both read 0 when the reply omits them.
	 */
	private long last_online_time;
	private int records_sum;
	private String file3;
	private String auth_time;
	private String file4;
	private String file5;
	/**
	 * favorite_num and seen_num are counts kept as strings, unlike records_sum.
	 */
	private String favorite_num;
	private String seen_num;
	/**
	 * Null when the reply had no tags_list, so check for null before iterating.
	 */
	private List<Tags> tags_list;
	private String add_time;
	private String listen_time;

	public String getSeen_time() { return seen_time; }
	public void setSeen_time(String seen_time) { this.seen_time = seen_time; }
	public String getUserid() { return userid; }
	public void setUserid(String userid) { this.userid = userid; }
	public String getOpStat() { return OpStat; }
	/**
	 * The parameter is lowercase while the field keeps the capital letter of its JSON key, so a
	 * plain assignment reaches the field.
	 */
	public void setOpStat(String opStat) { OpStat = opStat; }
	public String getConnectStat() { return ConnectStat; }
	public void setConnectStat(String connectStat) { ConnectStat = connectStat; }
	public String getBlock_time() { return block_time; }
	public void setBlock_time(String block_time) { this.block_time = block_time; }
	public String getTalk_charge() { return talk_charge; }
	public void setTalk_charge(String talk_charge) { this.talk_charge = talk_charge; }
	public String getTalk_charge_rate() { return talk_charge_rate; }
	public void setTalk_charge_rate(String talk_charge_rate) { this.talk_charge_rate = talk_charge_rate; }
	public String getSipid() { return sipid; }
	public String getAllow_talk_period() { return allow_talk_period; }
	public void setAllow_talk_period(String allow_talk_period) { this.allow_talk_period = allow_talk_period; }
	public String getMsg_charge() { return msg_charge; }
	public void setMsg_charge(String msg_charge) { this.msg_charge = msg_charge; }
	public String getMsg_charge_rate() { return msg_charge_rate; }
	public void setMsg_charge_rate(String msg_charge_rate) { this.msg_charge_rate = msg_charge_rate; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getFile2() { return file2; }
	public String getCountry_id() { return country_id; }
	public void setCountry_id(String country_id) { this.country_id = country_id; }
	public String getSpk_lang() { return spk_lang; }
	public void setSpk_lang(String spk_lang) { this.spk_lang = spk_lang; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getBirth_year() { return birth_year; }
	public void setBirth_year(String birth_year) { this.birth_year = birth_year; }
	public String getBirth_month() { return birth_month; }
	public void setBirth_month(String birth_month) { this.birth_month = birth_month; }
	public String getBirth_day() { return birth_day; }
	public void setBirth_day(String birth_day) { this.birth_day = birth_day; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getOccupation() { return occupation; }
	public void setOccupation(String occupation) { this.occupation = occupation; }
	public String getSlogan() { return slogan; }
	public void setSlogan(String slogan) { this.slogan = slogan; }
	public int getIdentity() { return identity; }
	public void setIdentity(int identity) { this.identity = identity; }
	public String getIdeal() { return ideal; }
	public void setIdeal(String ideal) { this.ideal = ideal; }
	public String getAppointment() { return appointment; }
	public void setAppointment(String appointment) { this.appointment = appointment; }
	public String getIdentity_name() { return identity_name; }
	public void setIdentity_name(String identity_name) { this.identity_name = identity_name; }
	public String getOnline() { return online; }
	public void setOnline(String online) { this.online = online; }
	public String getAllow_talk() { return allow_talk; }
	public void setAllow_talk(String allow_talk) { this.allow_talk = allow_talk; }
	public String getAuth_byme_time() { return auth_byme_time; }
	public void setAuth_byme_time(String auth_byme_time) { this.auth_byme_time = auth_byme_time; }
	public String getFavorite_time() { return favorite_time; }
	public void setFavorite_time(String favorite_time) { this.favorite_time = favorite_time; }
	public String getBlock_byme_time() { return block_byme_time; }
	public void setBlock_byme_time(String block_byme_time) { this.block_byme_time = block_byme_time; }
	public String getZh_tw() { return zh_tw; }
	public String getZh_cn() { return zh_cn; }
	public String getVoice() { return voice; }
	public void setVoice(String voice) { this.voice = voice; }
	public String getVoice_status() { return voice_status; }
	public void setVoice_status(String voice_status) { this.voice_status = voice_status; }
	public String getFile_status() { return file_status; }
	public String getFile2_status() { return file2_status; }
	public String getFile3_status() { return file3_status; }
	public String getFile4_status() { return file4_status; }
	public String getFile5_status() { return file5_status; }
	public String getGender() { return gender; }
	public String getRadio_chatpoint() { return radio_chatpoint; }
	public String getChat_chatpoint() { return chat_chatpoint; }
	public String getGift_chatpoint() { return gift_chatpoint; }
	public String getVideo_chatpoint() { return video_chatpoint; }
	/**
	 * Returns 0 when the reply had no last_online_time.
	 */
	public long getLast_online_time() { return last_online_time; }
	public int getRecords_sum() { return records_sum; }
	public String getFile3() { return file3; }
	public String getAuth_time() { return auth_time; }
	public String getFile4() { return file4; }
	public String getFile5() { return file5; }
	public String getFavorite_num() { return favorite_num; }
	public String getSeen_num() { return seen_num; }
	/**
	 * Returns the list itself, not a copy; adding or removing tags through it changes this
	 * profile.
	 */
	public List<Tags> getTags_list() { return tags_list; }
	public String getAdd_time() { return add_time; }
	public String getListen_time() { return listen_time; }
}
