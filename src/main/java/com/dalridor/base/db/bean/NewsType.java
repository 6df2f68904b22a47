/*
 * Holds one per-user news category row: its id, the owning user id, the title shown for it and a
 * spare string, with plain accessors and no checks.
 */
package com.dalridor.base.db.bean;

/**
 * 用户的新闻类别，对应 news_type_t
 */
public class NewsType {
	private int id;
	private int userId;
	private String showTitle;
	private String reserved1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(String showTitle) {
		this.showTitle = showTitle;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}
}
