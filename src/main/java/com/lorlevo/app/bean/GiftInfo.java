/*
 * Read-only Serializable gift record: the sender's user id, nickname and two file fields, the chat
 * points, the time it was added, and msg_charge. All fields are strings, including chat_point, and
 * are filled only by reflection-based parsing.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class GiftInfo implements Serializable {

	private String userid;
	private String chat_point;
	private String nickname;
	private String add_time;
	private String file;
	private String file2;
	private String msg_charge;

	public String getUserid() { return userid; }
	public String getChat_point() { return chat_point; }
	public String getNickname() { return nickname; }
	public String getAdd_time() { return add_time; }
	public String getFile() { return file; }
	public String getFile2() { return file2; }
	public String getMsg_charge() { return msg_charge; }
}
