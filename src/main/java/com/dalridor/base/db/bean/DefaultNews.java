/*
 * Extends News, so it has its own News fields plus newsId and a separate News reference; these are
 * all set independently.
 */
package com.dalridor.base.db.bean;

/**
 * 默认新闻，对应 default_news_t（id 为 default_news_id），news 为其指向的新闻
 */
public class DefaultNews extends News {
	private int newsId;
	private News news;

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}
}
