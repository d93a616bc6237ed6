/*
 * A single tag that holds only a name, read through its getter.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class Tags implements Serializable {

	private String name;

	public String getName() { return name; }
}
