package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * Serializable country-name entry.
 */
public class CountryNameInfo implements Serializable {

	private String country;

	@Override
	public String toString() { return country; }

	public String getCountry() { return country; }
}
