/*
 * Holds one saved-favourite row linking a news id to a user id; the news field can carry the full
 * News object alongside that id.
 */
package com.dalridor.base.db.bean;

/**
 * 收藏记录，对应 collect_t
 */
public class Collect {
	private int id;
	private int newsId;
	private int userId;
	private String reserved1;
	/**
	 * Set separately from newsId; nothing here keeps the two in step.
	 */
	private News news;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}
}
