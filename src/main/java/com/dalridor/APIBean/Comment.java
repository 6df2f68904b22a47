/*
 * Reads one comment's author, time and text from fixed JSON keys; the keys are read in order, so a
 * missing key leaves that field and every later field null while earlier ones stay set.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻评论列表中的一条评论：评论人、时间和内容
 */
public class Comment {
	private String username;
	private String dateline;
	private String nMessage;

	private final String USERNAME = "username";
	private final String P_DATELINE = "p_dateline";
	private final String N_MESSAGE = "n_message";

	public Comment(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				username = json.getString(USERNAME);
				// The time is kept as the raw p_dateline string, with no date parsing.
				dateline = json.getString(P_DATELINE);
				nMessage = json.getString(N_MESSAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getUsername() {
		return username;
	}

	public String getDateline() {
		return dateline;
	}

	public String getnMessage() {
		return nMessage;
	}
}
