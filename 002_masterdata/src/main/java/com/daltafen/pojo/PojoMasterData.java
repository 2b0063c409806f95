/*
 * Holds one master data entry as an id, a PojoDesc name and two flag texts. The class-level
 * Jackson annotation leaves every null field out of the serialized JSON, so an entry that sets
 * only id and name has no jb_active or need_description keys.
 */
package com.daltafen.pojo;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One master data entry; fields left unset are omitted from the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PojoMasterData {
	private String id;
	private PojoDesc name;
	private String jb_active;
	private String need_description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public PojoDesc getName() {
		return name;
	}

	public void setName(PojoDesc name) {
		this.name = name;
	}

	public String getJb_active() {
		return jb_active;
	}

	public void setJb_active(String jb_active) {
		this.jb_active = jb_active;
	}

	public String getNeed_description() {
		return need_description;
	}

	public void setNeed_description(String need_description) {
		this.need_description = need_description;
	}
}
