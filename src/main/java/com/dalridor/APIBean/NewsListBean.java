/*
 * Builds a list of News items from a response: the Universal status block decides whether to
 * parse, the raw JSON is kept in cacheDatas, and items from the optional "image" array come before
 * those of the required "list" array inside the "data" object.
 */
package com.dalridor.APIBean;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新闻列表的数据儿模型 整合请求回的数据儿应用于页面
 * 
 */
public class NewsListBean {
	/** 信息描述 */
	private Universal universal;
	/** 新闻列表 */
	private ArrayList<News> newList = new ArrayList<News>();

	private final String NEWS_DATA = "data";
	private final String IMG_DATA = "image";
	private final String DEF_DATA = "list";

	private String cacheDatas = "";

	/**
	 * Number of leading newList entries taken from the image array; a parse that reaches its end
	 * leaves it at least 1.
	 */
	private int countOfImgNews = 0;
	public int getCountOfImgNews() {
		return countOfImgNews;
	}

	public void setCountOfImgNews(int countOfImgNews) {
		this.countOfImgNews = countOfImgNews;
	}

	public String getCacheDatas() {
		return cacheDatas;
	}

	public NewsListBean(JSONObject jsonObject) {
		// 解析json字符串
		fromJson(jsonObject);
	}

	public NewsListBean() {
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

			if (json != null && !json.equals("")) {
				setUniversal(new Universal(json));

				// Stored before the status check, so a zero-status response is kept as well.
				cacheDatas = json.toString();

				if (getUniversal().getStatus() != 0) {
					JSONObject jo = json.getJSONObject(NEWS_DATA);
					JSONArray imgArray;
					// A failure inside the image array is caught here so the list array is still
					// read; the count is set only once the whole array is added.
					if (jo.has(IMG_DATA)) {
						try {

							imgArray = jo.getJSONArray(IMG_DATA);
							for (int i = 0; i < imgArray.length(); i++) {
								
									newList.add(new News(imgArray
											.getJSONObject(i)));
							}
							setCountOfImgNews(imgArray.length());
						} catch (Exception e) {
						}
					}
					JSONArray defArray = jo.getJSONArray(DEF_DATA);
					for (int i = 0; i < defArray.length(); i++) {
						newList.add(new News(defArray.getJSONObject(i)));
					}

					// With no image array, or an empty one, the count becomes 1.
					if (getCountOfImgNews() == 0) {
						setCountOfImgNews(1);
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
