/*
 * Builds the column list from a reply whose status is first checked through Universal; only then
 * is the "data" array read, and each element becomes a Column.
 */
package com.dalridor.APIBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目列表，栏目来自 "data" 数组；状态为 0 或网络失败时列表为空
 */
public class ColumnListBean {
	private final String DATA = "data";
	private ArrayList<Column> columns = new ArrayList<Column>();

	public ColumnListBean(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null && new Universal(json).getStatus() != 0) {
			try {
				JSONArray array = json.getJSONArray(DATA);
				// A bad element throws and ends the loop, keeping the columns added before it.
				for (int i = 0; i < array.length(); i++) {
					columns.add(new Column(array.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<Column> getColumns() {
		return columns;
	}
}
