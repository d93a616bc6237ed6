/*
 * A serializable entry with an id, title, update time, body text and counters. comments and
 * is_public are the only values that can change after the object is filled; everything else is
 * read-only. seen_num is text, while comments and sincere_nums are ints.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class SincereInfo implements Serializable {

	private int comments;
	private String sincere_id;
	private String title;
	private String updatetime;
	private String seen_num;
	private String sincere;
	private int sincere_nums;
	private String is_public;
	private int status;

	public int getComments() { return comments; }
	public void setComments(int comments) { this.comments = comments; }
	public String getSincere_id() { return sincere_id; }
	public String getTitle() { return title; }
	public String getUpdatetime() { return updatetime; }
	public String getSeen_num() { return seen_num; }
	public String getSincere() { return sincere; }
	public int getSincere_nums() { return sincere_nums; }
	public String getIs_public() { return is_public; }
	public void setIs_public(String is_public) { this.is_public = is_public; }
	public int getStatus() { return status; }
}
