/*
 * Serializable holder for one audio record and its related fields: counts, like, pay and fine
 * flags, title, category, image and audio paths, effect files with start timings, record ids,
 * nickname, identity, profit, several timestamps, online and talk status, and charge and public
 * flags. Most members are plain getter/setter pairs. The exceptions are getProfit, which fills in
 * a default on read, and isCharge and isPublic, which turn string flags into booleans. Several
 * fields start with defaults instead of null, so an object built with the no-argument constructor
 * already reports zero counts and "N" statuses.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class RecordAudioInfo implements Serializable {

	private int record_nums;//总数-
	/**
	 * Unlike its neighbours this field has no private modifier, so other classes in the package
	 * can read and write it directly, bypassing the accessors.
	 */
	String is_like;//是否喜欢了-
	private String is_good;//是否点赞了
	private String is_pay;//是否付费
	private String is_fine;
	
	
	private String rid;//":67,
	private String title;//":"不见不散",
	private String category;//分类
	private String image;//男主播"801/1404205215_b47edeb11d9a3d9db645fcd4dbbce763.jpg",
	private String audio;//":"801/142117-128-11117_1403263936-1403517116.xml",
	
	private String updatetime;//":"2014-06-30T11:49:50.000+08:00",
	
	/**
	 * Effect files and their start timings are stored as strings, so timings are not parsed or
	 * checked here.
	 */
	private String effect_file_1;//":"",
	private String effect_file_1_start_timing;//":"",
	private String effect_file_2;//":"",
	private String effect_file_2_start_timing;//":""}
	
	/**
	 * These three ints start at 0 until set.
	 */
	private int volume;
	private int duration;
	private int status;
	
	
	/**
	 * Two record id fields are kept side by side; neither is derived from the other.
	 */
	private String r_record_id;
	private String record_id;
	

	private String nickname;
	private int identity;
	private String identity_name;
	private String listen_duration;
	
	private String profit;
	private String favorite_time;
	private String userid;
	private String seen_time;
	
	private String auth_time;
	private String sipid;
	/**
	 * Declares two independent String fields in one statement; both stay null until their setters
	 * run.
	 */
	private String file,file2;
	
	private String record_favorite_time;//收藏心跳时间
	private String member_favorite_time;//会员心跳时间
	
	/**
	 * The counters start at 0, so a record whose counts were never set reports zero.
	 */
	private int likes=0;//":"1",//点赞
	private int comments=0;//":"0"//评论
	private int seen_num=0;//查看多少次
	
	/**
	 * Status strings default to "N" and the talk fields to an empty string, so their getters
	 * return null only if a caller sets null explicitly.
	 */
	private String online="N";
	/**
	 * OpStat and ConnectStat start with a capital letter; their setters assign the field without
	 * this because the parameter names differ in case.
	 */
	private String OpStat="N";
	private String ConnectStat = "N";
	
	private String allow_talk = "";
	private String allow_talk_period = "";
	private String block_time;//"2014-09-23 19:23:21",
	
	private String is_charge;//"": "Y",
	private String is_public;//"": "N",
	

	/**
	 * Leaves every field at its declared default: null for most strings, 0 for ints, and "N" or ""
	 * for the status and talk fields.
	 */
	public RecordAudioInfo() {
	}

	public int getRecord_nums() {
		return record_nums;
	}

	public void setRecord_nums(int record_nums) {
		this.record_nums = record_nums;
	}

	public String getIs_like() {
		return is_like;
	}

	public void setIs_like(String is_like) {
		this.is_like = is_like;
	}

	public String getIs_good() {
		return is_good;
	}

	public void setIs_good(String is_good) {
		this.is_good = is_good;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public void setIs_pay(String is_pay) {
		this.is_pay = is_pay;
	}

	public String getIs_fine() {
		return is_fine;
	}

	public void setIs_fine(String is_fine) {
		this.is_fine = is_fine;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getEffect_file_1() {
		return effect_file_1;
	}

	public void setEffect_file_1(String effect_file_1) {
		this.effect_file_1 = effect_file_1;
	}

	public String getEffect_file_1_start_timing() {
		return effect_file_1_start_timing;
	}

	public void setEffect_file_1_start_timing(String effect_file_1_start_timing) {
		this.effect_file_1_start_timing = effect_file_1_start_timing;
	}

	public String getEffect_file_2() {
		return effect_file_2;
	}

	public void setEffect_file_2(String effect_file_2) {
		this.effect_file_2 = effect_file_2;
	}

	public String getEffect_file_2_start_timing() {
		return effect_file_2_start_timing;
	}

	public void setEffect_file_2_start_timing(String effect_file_2_start_timing) {
		this.effect_file_2_start_timing = effect_file_2_start_timing;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getR_record_id() {
		return r_record_id;
	}

	public void setR_record_id(String r_record_id) {
		this.r_record_id = r_record_id;
	}

	public String getRecord_id() {
		return record_id;
	}

	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getIdentity_name() {
		return identity_name;
	}

	public void setIdentity_name(String identity_name) {
		this.identity_name = identity_name;
	}

	public String getListen_duration() {
		return listen_duration;
	}

	public void setListen_duration(String listen_duration) {
		this.listen_duration = listen_duration;
	}

	/**
	 * Reading has a side effect: a null profit is replaced by "0" and stored, so once read, the
	 * field stays "0" until setProfit is called again. Example: on a new object, getProfit()
	 * returns "0" and the field is now "0".
	 */
	public String getProfit() {
		if(profit==null){
			this.profit="0";
		}
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getFavorite_time() {
		return favorite_time;
	}

	public void setFavorite_time(String favorite_time) {
		this.favorite_time = favorite_time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSeen_time() {
		return seen_time;
	}

	public void setSeen_time(String seen_time) {
		this.seen_time = seen_time;
	}

	public String getAuth_time() {
		return auth_time;
	}

	public void setAuth_time(String auth_time) {
		this.auth_time = auth_time;
	}

	public String getSipid() {
		return sipid;
	}

	public void setSipid(String sipid) {
		this.sipid = sipid;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile2() {
		return file2;
	}

	public void setFile2(String file2) {
		this.file2 = file2;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}
	public String getOpStat() {
		return OpStat;
	}
	public void setOpStat(String opStat) {
		OpStat = opStat;
	}

	public String getConnectStat() {
		return ConnectStat;
	}

	public void setConnectStat(String connectStat) {
		ConnectStat = connectStat;
	}

	public String getAllow_talk() {
		return allow_talk;
	}

	public void setAllow_talk(String allow_talk) {
		this.allow_talk = allow_talk;
	}

	public String getAllow_talk_period() {
		return allow_talk_period;
	}

	public void setAllow_talk_period(String allow_talk_period) {
		this.allow_talk_period = allow_talk_period;
	}

	public String getRecord_favorite_time() {
		return record_favorite_time;
	}

	public void setRecord_favorite_time(String record_favorite_time) {
		this.record_favorite_time = record_favorite_time;
	}

	public String getMember_favorite_time() {
		return member_favorite_time;
	}

	public void setMember_favorite_time(String member_favorite_time) {
		this.member_favorite_time = member_favorite_time;
	}

	public String getBlock_time() {
		return block_time;
	}

	public void setBlock_time(String block_time) {
		this.block_time = block_time;
	}

	public String getIs_charge() {
		return is_charge;
	}

	public void setIs_charge(String is_charge) {
		this.is_charge = is_charge;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}

	public int getSeen_num() {
		return seen_num;
	}

	public void setSeen_num(int seen_num) {
		this.seen_num = seen_num;
	}
	
	/**
	 * Only the exact, case-sensitive string "Y" yields true; null, "N", "y" or anything else
	 * yields false. The null check avoids calling equals on null.
	 */
	public boolean isCharge(){
		return getIs_charge()!=null && getIs_charge().equals("Y");
	}
	
	// Anything other than an explicit "N" (including null) counts as public
	public boolean isPublic(){
		
		// The "Y" branch logs to standard output and returns true, the same result the final line
		// would give, so this branch changes only the log.
		if(getIs_public()!=null && "Y".equals(getIs_public()) ){
			System.out.println("isPublic:Y");
			return true;
		}
	
		
		// Worked cases: null gives true, "N" gives false, and "n" gives true because the
		// comparison is case-sensitive. isCharge falls to false on null, while this falls to true.
		return !"N".equals(getIs_public());
	}
}
