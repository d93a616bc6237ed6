/*
 * Serializable comment on a record: the author's nickname and file, the comment text, an optional
 * reply with its own nickname2 and file2, and several ids. Some fields have setters, so a comment
 * can also be built or edited in code.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable {

	private String nickname;
	private String comment;
	private String file;
	private String reply;
	private String file2;
	private String nickname2;
	private String record_id;
	private String id;
	private String identity;
	private String member_id;
	private String identity_name;

	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public String getReply() { return reply; }
	public void setReply(String reply) { this.reply = reply; }
	public String getFile2() { return file2; }
	public String getNickname2() { return nickname2; }
	public String getRecord_id() { return record_id; }
	public String getId() { return id; }
	public String getIdentity() { return identity; }
	public void setIdentity(String identity) { this.identity = identity; }
	/**
	 * member_id and identity_name can be set but have no getter in this class.
	 */
	public void setMember_id(String member_id) { this.member_id = member_id; }
	public void setIdentity_name(String identity_name) { this.identity_name = identity_name; }
}
