/*
 * Serializable pair of id and spklang whose toString returns spklang, so anything that prints this
 * object shows that text.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class SpkLangInfo implements Serializable {
	
	
	private String id;
	private String spklang;
	
	public SpkLangInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSpklang() {
		return spklang;
	}

	public void setSpklang(String spklang) {
		this.spklang = spklang;
	}

	/**
	 * Returns null while spklang is unset.
	 */
	@Override
	public String toString() {
		return spklang;
	}
	
	
}
