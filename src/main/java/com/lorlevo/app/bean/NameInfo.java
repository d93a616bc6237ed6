/*
 * Serializable name-and-id pair. Its setters let it be built in code as well as parsed.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class NameInfo implements Serializable {

	private String name;
	private String id;

	@Override
	public String toString() { return name; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
}
