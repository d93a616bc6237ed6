package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * Serializable comment on a video: author nickname and file, text, an optional reply with
 * nickname2 and file2, the video id and the comment id.
 */
public class CommentVideoInfo implements Serializable {

	private String nickname;
	private String comment;
	private String file;
	private String reply;
	private String file2;
	private String nickname2;
	private String video_id;
	private String id;

	public String getNickname() { return nickname; }
	public String getComment() { return comment; }
	public String getFile() { return file; }
	public String getReply() { return reply; }
	/**
	 * reply is the only field here with a setter, so it is the only one that can be changed after
	 * parsing.
	 */
	public void setReply(String reply) { this.reply = reply; }
	public String getFile2() { return file2; }
	public String getNickname2() { return nickname2; }
	public String getVideo_id() { return video_id; }
	public String getId() { return id; }
}
