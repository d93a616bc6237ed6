/*
 * Serializable sound-effect entry: id, file URL and name, plus a playing flag. Only fileUrl can be
 * read back; the other fields are set but have no getters here.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class EffectInfo implements Serializable {

	private String id;
	private String fileUrl;
	private String fileName;
	private boolean playing;

	public void setId(String id) { this.id = id; }
	public String getFileUrl() { return fileUrl; }
	public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public void setPlaying(boolean playing) { this.playing = playing; }
}
