package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * Serializable country-code entry.
 */
public class CountryCodeInfo implements Serializable {

	private String code;

	@Override
	public String toString() { return code; }

	public String getCode() { return code; }
}
