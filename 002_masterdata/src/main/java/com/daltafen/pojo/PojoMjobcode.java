/*
 * Holds one job code entry: its id, a PojoDesc name with Thai and English text, and four free-text
 * fields for experience, qualification, responsibility and other notes, each read and written
 * through a getter and setter pair. The class has no inclusion annotation, so under default
 * Jackson settings unset fields are written as null values.
 */
package com.daltafen.pojo;

/**
 * One job code entry with its description texts.
 */
public class PojoMjobcode {
	private String id;
	private PojoDesc name;
	private String experience;
	private String qualification;
	private String responsibility;
	private String other;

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

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public String getResponsibility() {
		return responsibility;
	}

	public void setResponsibility(String responsibility) {
		this.responsibility = responsibility;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
