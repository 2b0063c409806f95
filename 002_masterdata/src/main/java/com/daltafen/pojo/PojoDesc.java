package com.daltafen.pojo;

/**
 * Thai and English text of one description, serialized as {"tha","eng"}.
 */
public class PojoDesc {
	private String tha;
	private String eng;

	public String getTha() {
		return tha;
	}

	public void setTha(String tha) {
		this.tha = tha;
	}

	public String getEng() {
		return eng;
	}

	public void setEng(String eng) {
		this.eng = eng;
	}
}
