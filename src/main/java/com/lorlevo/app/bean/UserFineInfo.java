/*
 * A small member summary with a user id, picture file, nickname and view count. The one-argument
 * constructor sets only userid and leaves the other three null.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class UserFineInfo implements Serializable {

	private String userid;
	private String file;
	private String nickname;
	private String seen_num;

	public UserFineInfo() {
	}

	public UserFineInfo(String userid) { this.userid = userid; }

	public String getUserid() { return userid; }
	public String getFile() { return file; }
	public String getNickname() { return nickname; }
	public String getSeen_num() { return seen_num; }
}
