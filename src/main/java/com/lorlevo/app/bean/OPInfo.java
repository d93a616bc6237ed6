/*
 * Serializable holder of one entry's opid, op_name, status flags, start and talk times, a head
 * image path and a list of further image paths. Each field is a plain getter/setter pair with no
 * validation, so values stay exactly as the caller supplies them.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;
import java.util.List;

public class OPInfo implements Serializable {

	private String opid;//":"5672",
	private String op_name;
	private String connect_stat;// "N",
	private String op_stat;//":"N",
	/**
	 * Kept as an int although the trailing sample shows a quoted value, so whatever fills this
	 * field must supply a number.
	 */
	private int notice_me;//":"YorN",
	private String start_time;//"10:10",
	private int talk_time;//":"0",
	private String op_head_img;//":"602/878782.JPG",
	/**
	 * The setter stores the given list reference itself, so later changes to that list show
	 * through the getter; null until set.
	 */
	private List<String> op_imgs;

	/**
	 * These three int flags start at 0 until set.
	 */
	private int talk_min;// "Minute".to_i,
	private int has_file;// "Have file".to_i,
	private int is_favorite;
	
	public OPInfo() {
	}

	public String getOpid() {
		return opid;
	}

	public void setOpid(String opid) {
		this.opid = opid;
	}

	public String getOp_name() {
		return op_name;
	}

	public void setOp_name(String op_name) {
		this.op_name = op_name;
	}

	public String getConnect_stat() {
		return connect_stat;
	}

	public void setConnect_stat(String connect_stat) {
		this.connect_stat = connect_stat;
	}

	public String getOp_stat() {
		return op_stat;
	}

	public void setOp_stat(String op_stat) {
		this.op_stat = op_stat;
	}

	public int getNotice_me() {
		return notice_me;
	}

	public void setNotice_me(int notice_me) {
		this.notice_me = notice_me;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public int getTalk_time() {
		return talk_time;
	}

	public void setTalk_time(int talk_time) {
		this.talk_time = talk_time;
	}

	public String getOp_head_img() {
		return op_head_img;
	}

	public void setOp_head_img(String op_head_img) {
		this.op_head_img = op_head_img;
	}

	public List<String> getOp_imgs() {
		return op_imgs;
	}

	public void setOp_imgs(List<String> op_imgs) {
		this.op_imgs = op_imgs;
	}

	public int getTalk_min() {
		return talk_min;
	}

	public void setTalk_min(int talk_min) {
		this.talk_min = talk_min;
	}

	public int getHas_file() {
		return has_file;
	}

	public void setHas_file(int has_file) {
		this.has_file = has_file;
	}

	public int getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(int is_favorite) {
		this.is_favorite = is_favorite;
	}
	
	
}
