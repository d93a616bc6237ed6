/*
 * A serializable category whose id and name are fixed by the only constructor, plus a type id and
 * type name that can be set afterwards; there is no no-argument constructor.
 */
package com.lorlevo.app.bean;

import java.io.Serializable;

public class RecordCatInfo implements Serializable {

	private String id;
	private String name;
	private String typeId;
	private String typeName;

	public RecordCatInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
}
