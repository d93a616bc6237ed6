/*
 * Serializable city or area entry with an id.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class CountryCityInfo implements Serializable {

	private String area;
	private String id;

	@Override
	public String toString() { return area; }

	public String getArea() { return area; }
	public String getId() { return id; }
}
