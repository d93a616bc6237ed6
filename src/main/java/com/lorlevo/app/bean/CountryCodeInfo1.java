package com.lorlevo.app.bean;

import java.io.Serializable;

public class CountryCodeInfo1 implements Serializable {

	private String country;

	@Override
	public String toString() { return country; }

	public String getCountry() { return country; }
}
