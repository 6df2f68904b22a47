/*
 * Parses a page address from a reply: status comes first, and links is read only for a non-zero
 * status; status is stored only after both reads succeed.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博页或网页搜索页的地址；status 为 0 时没有 links
 */
public class SWAddress {
	private int status;
	private String links;

	private final String STATUS = "status";
	private final String LINKS = "links";

	public SWAddress(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				// 缺少 links 时状态保持 0，调用方不会使用空地址
				int s = json.getInt(STATUS);
				if (s != 0) {
					links = json.getString(LINKS);
				}
				status = s;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getLinks() {
		return links;
	}
}
