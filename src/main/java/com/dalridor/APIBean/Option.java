/*
 * Holds one vote question with up to seven option texts, read from a JSON object. Only countperson
 * and imageurl are optional; every other key is read unconditionally, so the first missing or
 * mistyped one ends the parse with later fields left at their defaults.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

public class Option {
	private int id;
	private int vId;
	private int nId;
	private String n_title;
	/**
	 * Option texts are kept exactly as read, empty strings included; no count of filled options is
	 * stored.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;
	private String option6;
	private String option7;
	private String uids;
	private String dataline;
	private int countperson;
	private String imageurl;

	/**
	 * JSON keys for the fields; each maps to the field of matching name, with V_ID for vId and
	 * N_ID for nId.
	 */
	private final String ID = "id";
	private final String V_ID = "v_id";
	private final String N_ID = "n_id";
	private final String N_TITLE = "n_title";
	private final String OPTION1 = "option1";
	private final String OPTION2 = "option2";
	private final String OPTION3 = "option3";
	private final String OPTION4 = "option4";
	private final String OPTION5 = "option5";
	private final String OPTION6 = "option6";
	private final String OPTION7 = "option7";
	private final String UIDS = "uids";
	private final String DATALINE = "dataline";
	private final String COUNT_PRESON = "countperson";
	private final String IMAGE_URL = "imageurl";

	public Option() {
	}

	/**
	 * Parses at construction; a null object leaves every field at its default.
	 */
	public Option(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				
				// The two optional keys are read first, so they are filled even when a required
				// key below is missing.
				if (json.has(COUNT_PRESON)) {
					setCountperson(json.getInt(COUNT_PRESON));
				}
				
				if (json.has(IMAGE_URL)) {
					setImageurl(json.getString(IMAGE_URL));
				}
				
				
				// Required keys in this fixed order: if option5 is absent, vId and option1 to
				// option4 are set, while option5 to option7, id, nId, n_title, uids and dataline
				// stay null or 0.
				setvId(json.getInt(V_ID));
				setOption1(json.getString(OPTION1));
				setOption2(json.getString(OPTION2));
				setOption3(json.getString(OPTION3));
				setOption4(json.getString(OPTION4));
				setOption5(json.getString(OPTION5));
				setOption6(json.getString(OPTION6));
				setOption7(json.getString(OPTION7));
				setId(json.getInt(ID));
				setnId(json.getInt(N_ID));
				setN_title(json.getString(N_TITLE));
				setUids(json.getString(UIDS));
				setDataline(json.getString(DATALINE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getvId() {
		return vId;
	}

	public void setvId(int vId) {
		this.vId = vId;
	}

	public int getnId() {
		return nId;
	}

	public void setnId(int nId) {
		this.nId = nId;
	}

	public String getN_title() {
		return n_title;
	}

	public void setN_title(String n_title) {
		this.n_title = n_title;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	public String getOption6() {
		return option6;
	}

	public void setOption6(String option6) {
		this.option6 = option6;
	}

	public String getOption7() {
		return option7;
	}

	public void setOption7(String option7) {
		this.option7 = option7;
	}

	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	public String getDataline() {
		return dataline;
	}

	public void setDataline(String dataline) {
		this.dataline = dataline;
	}

	public int getCountperson() {
		return countperson;
	}

	public void setCountperson(int countperson) {
		this.countperson = countperson;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

}
