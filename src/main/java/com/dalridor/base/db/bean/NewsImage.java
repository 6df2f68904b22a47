/*
 * Holds one news image row, keeping the picture bytes alongside its url and name and the id of the
 * news it belongs to.
 */
package com.dalridor.base.db.bean;

/**
 * 新闻图片，对应 news_image_t，图片内容为二进制
 */
public class NewsImage {
	private int id;
	private int newsId;
	private byte[] image;
	private String url;
	private String imageName;
	private String reserved1;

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

	public byte[] getImage() {
		return image;
	}

	/**
	 * The array is stored as passed, so a caller that changes it afterwards also changes the
	 * stored image.
	 */
	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}
}
