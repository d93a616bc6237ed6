/*
 * Serializable record of one party in a call record: member id, nickname, two file fields and
 * m_status. With no setters, values can only come from reflection-based parsing such as Gson.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class CallRecordSrcDst implements Serializable {

	private String mid;
	private String nickname;
	private String file;
	private String file2;
	private String m_status;

	public String getMid() { return mid; }
	public String getNickname() { return nickname; }
	public String getFile() { return file; }
	public String getFile2() { return file2; }
	public String getM_status() { return m_status; }
}
