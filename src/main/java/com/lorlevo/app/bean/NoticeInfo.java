/*
 * Serializable notice: id, title, content, a read flag and the nptype string.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class NoticeInfo implements Serializable {

	/**
	 * An int rather than a boolean; its setter lets the app change the read state locally.
	 */
	private int is_read;
	private String nid;
	private String title;
	private String content;
	private String nptype;

	public int getIs_read() { return is_read; }
	public void setIs_read(int is_read) { this.is_read = is_read; }
	public String getNid() { return nid; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public String getNptype() { return nptype; }
}
