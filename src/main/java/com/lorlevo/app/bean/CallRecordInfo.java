/*
 * Holds one call record: a date string, two CallRecordSrcDst values and a billsec count, each read
 * and written through plain getters and setters with no checks.
 */
package com.lorlevo.app.bean;

public class CallRecordInfo extends BaseBean{

	private String calldate;
	private CallRecordSrcDst src;
	private CallRecordSrcDst dst;
	/**
	 * Starts at 0, so a record whose billsec was never set reports zero.
	 */
	private int billsec=0;
	
	public CallRecordInfo() {
	}

	public String getCalldate() {
		return calldate;
	}

	public void setCalldate(String calldate) {
		this.calldate = calldate;
	}

	public CallRecordSrcDst getSrc() {
		return src;
	}

	public void setSrc(CallRecordSrcDst src) {
		this.src = src;
	}

	public CallRecordSrcDst getDst() {
		return dst;
	}

	public void setDst(CallRecordSrcDst dst) {
		this.dst = dst;
	}

	public int getBillsec() {
		return billsec;
	}

	public void setBillsec(int billsec) {
		this.billsec = billsec;
	}
	
}
