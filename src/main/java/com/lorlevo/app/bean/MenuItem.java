/*
 * Read-only Serializable menu entry: a category id and name, plus a side value, all filled by
 * reflection-based parsing.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class MenuItem implements Serializable {

	private String side;
	private String categories_id;
	private String categories_name;

	public String getSide() { return side; }
	public String getCategories_id() { return categories_id; }
	public String getCategories_name() { return categories_name; }
}
