/*
 * Builds a list of Option items from the "data" array once Universal reports a non-zero status; on
 * null input or status 0 the list stays empty, and a JSON error keeps what was added so far.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票/调查列表，每项来自 "data" 数组；状态为 0 或网络失败时列表为空
 */
public class VoteList {
	private final String DATA = "data";
	private List<Option> options = new ArrayList<Option>();

	public VoteList(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null && new Universal(json).getStatus() != 0) {
			try {
				JSONArray array = json.getJSONArray(DATA);
				// Items are added in array order, so index i in getOptions matches position i in
				// data.
				for (int i = 0; i < array.length(); i++) {
					options.add(new Option(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<Option> getOptions() {
		return options;
	}
}
