/*
 * Parses a response whose data key holds a single object of e_-prefixed string fields, and keeps a
 * Universal built from the whole response. Unlike the list beans, it reads data whatever the
 * status is.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

public class Explain {
	public static final int MAX_IMAGE_NUM = 5;
	private final String DATA = "data";
	private final String E_ID = "e_id";
	private final String E_TYPE = "e_type";
	private final String E_TITLE = "e_title";
	private final String E_CONTENT = "e_content";
	private final String E_ENABLE = "e_enable";
	private final String E_DATALINE = "e_dateline";

	private String eID;
	private String eType;
	private String eTitle;
	private String eContent;
	private String eEnable;
	/**
	 * Holds the value of the e_dateline key.
	 */
	private String eDataling;
	private Universal universal;



	public class Type {
		// 报料
		public static final String BL = "bl";
		// 调研
		public static final String DY = "dy";
	}

	public Explain() {
	}

	public Explain(JSONObject json) {
		fromJson(json);
	}

	/**
	 * The Universal is set before the try block, so it is present even when data is missing.
	 * Fields are read in the order content, type, id, title, enable, dateline, and a missing key
	 * stops reading at that point. For example, a response lacking e_id has eContent and eType set
	 * but eID, eTitle, eEnable and eDataling left null.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			setUniversal(new Universal(json));
			try {
				JSONObject o = json.getJSONObject(DATA);
				seteContent(o.getString(E_CONTENT));
				seteType(o.getString(E_TYPE));
				seteID(o.getString(E_ID));
				seteTitle(o.getString(E_TITLE));
				seteEnable(o.getString(E_ENABLE));
				seteDataling(o.getString(E_DATALINE));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public Universal getUniversal() {
		return universal;
	}

	public void setUniversal(Universal universal) {
		this.universal = universal;
	}

	public String geteID() {
		return eID;
	}

	public void seteID(String eID) {
		this.eID = eID;
	}

	public String geteType() {
		return eType;
	}

	public void seteType(String eType) {
		this.eType = eType;
	}

	public String geteTitle() {
		return eTitle;
	}

	public void seteTitle(String eTitle) {
		this.eTitle = eTitle;
	}

	public String geteContent() {
		return eContent;
	}

	public void seteContent(String eContent) {
		this.eContent = eContent;
	}

	public String geteEnable() {
		return eEnable;
	}

	public void seteEnable(String eEnable) {
		this.eEnable = eEnable;
	}

	public String geteDataling() {
		return eDataling;
	}

	public void seteDataling(String eDataling) {
		this.eDataling = eDataling;
	}

}
