/*
 * Parses a search response into a Universal status block and a list of News items, reading the
 * "data" key as an array of news objects when the status is nonzero.
 */
package com.dalridor.APIBean;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 搜索结果列表数据儿对象
 * 
 * 
 */
public class SearchResultListBean {
	/** 信息描述 */
	private Universal universal;
	/** 新闻列表 */
	private ArrayList<News> newList = new ArrayList<News>();

	private final String NEWS_DATA = "data";

	public SearchResultListBean(JSONObject jsonObject) {
		// 解析json字符串
		fromJson(jsonObject);
	}

	public SearchResultListBean() {
		super();
	}

	public Universal getUniversal() {
		return universal;
	}

	public void setUniversal(Universal universal) {
		this.universal = universal;
	}

	public ArrayList<News> getNewList() {
		return newList;
	}

	public void setNewList(ArrayList<News> newList) {
		this.newList = newList;
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	public void fromJson(JSONObject json) {

		try {

			// Items are appended to the existing list, so calling fromJson twice on one instance
			// accumulates results.
			if (json != null && !json.equals("")) {
				setUniversal(new Universal(json));

				if (getUniversal().getStatus() != 0) {
					// A missing or non-array "data" key throws; items parsed before a bad entry
					// remain in the list.
					JSONArray ja = json.getJSONArray(NEWS_DATA);
					for (int i = 0; i < ja.length(); i++) {
						newList.add(new News(ja.getJSONObject(i)));
					}

				}
			} else {
				Log.e("JSON", "json is empty");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
