/*
 * Holds one column parsed from a JSON object; on null input both fields stay null, and because id
 * is read first, a missing name leaves id set while name stays null.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器上的一个栏目：id（按字符串读取）和 name
 */
public class Column {
	private String id;
	private String name;

	private final String ID = "id";
	private final String NAME = "name";

	public Column(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				id = json.getString(ID);
				name = json.getString(NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
