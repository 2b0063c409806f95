/*
 * Holds one zip code row: its autoid, district, province and zip ids, plus district and province
 * names as PojoDesc pairs of Thai and English text. Plain getters and setters let a JSON mapper
 * fill and read it.
 */
package com.daltafen.pojo;

/**
 * One zip code entry with its district and province names.
 */
public class PojoApplicantZipcode {
	private String autoid;
	private String districtid;
	private String provinceid;
	private String zipid;
	/**
	 * Both name objects stay null until their setters are called.
	 */
	private PojoDesc disname;
	private PojoDesc proname;

	public String getAutoid() {
		return autoid;
	}

	public void setAutoid(String autoid) {
		this.autoid = autoid;
	}

	public String getDistrictid() {
		return districtid;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getZipid() {
		return zipid;
	}

	public void setZipid(String zipid) {
		this.zipid = zipid;
	}

	public PojoDesc getDisname() {
		return disname;
	}

	public void setDisname(PojoDesc disname) {
		this.disname = disname;
	}

	public PojoDesc getProname() {
		return proname;
	}

	public void setProname(PojoDesc proname) {
		this.proname = proname;
	}
}
