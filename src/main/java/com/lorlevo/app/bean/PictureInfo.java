/*
 * A serializable picture entry holding a file, a property, a sequence number and a status, tagged
 * with its own id and member id. The id, member_id and property values can be set but have no
 * getters here, while file, seq and status can be both read and written.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class PictureInfo implements Serializable {

	private String id;
	private String member_id;
	private String file;
	private String property;
	private int seq;
	private int status;

	public void setId(String id) { this.id = id; }
	public void setMember_id(String member_id) { this.member_id = member_id; }
	public String getFile() { return file; }
	public void setFile(String file) { this.file = file; }
	public void setProperty(String property) { this.property = property; }
	public int getSeq() { return seq; }
	public void setSeq(int seq) { this.seq = seq; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
