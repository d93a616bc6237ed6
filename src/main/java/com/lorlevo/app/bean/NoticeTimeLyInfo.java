/*
 * A serializable notice record holding an add time, content, a numeric type and two user ids; it
 * exposes getters only, with no setters.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class NoticeTimeLyInfo implements Serializable {

	private String addtime;
	private String content;
	private int type;
	private String userid1;
	private String userid2;

	public String getAddtime() { return addtime; }
	public String getContent() { return content; }
	public int getType() { return type; }
	public String getUserid1() { return userid1; }
	public String getUserid2() { return userid2; }
}
