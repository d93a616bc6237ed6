/*
 * Read-only Serializable comment: author nickname, file and text. With no setters, it is filled
 * only by reflection-based parsing.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class CommentSincereInfo implements Serializable {

	private String nickname;
	private String file;
	private String comment;

	public String getNickname() { return nickname; }
	public String getFile() { return file; }
	public String getComment() { return comment; }
}
