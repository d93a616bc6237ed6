/*
 * A read-only, serializable purchase record with a creation time, body, paid value and extra info,
 * all kept as strings with getters only.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class PurchasingInfo implements Serializable {

	private String gmt_create;
	private String body;
	private String paid;
	private String extrainfo;

	public String getGmt_create() { return gmt_create; }
	public String getBody() { return body; }
	public String getPaid() { return paid; }
	public String getExtrainfo() { return extrainfo; }
}
