/*
 * Serializable holder for an audio item's seq and status, written only through setters; this class
 * has no getters.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class AudioInfo implements Serializable {

	private String seq;
	private String status;

	public void setSeq(String seq) { this.seq = seq; }
	public void setStatus(String status) { this.status = status; }
}
