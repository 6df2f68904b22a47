/*
 * Holds one news item read from a JSON object by key, either fully with every key optional through
 * fromJson, or through fromJsonPush, which fills only the article ID, title, content and reply
 * count. Fields keep their Java defaults (0, null, false) for keys that are absent or never read.
 * The key names sit in the private constant fields, so a renamed server key only needs its
 * constant changed.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新闻对象 设置与json对应的属性值
 * 
 * 
 */
public class News {
	/** 新闻ID */
	private int id;
	/** 文章ID */
	private int nId;
	/** 新闻标题 */
	private String nTitle;
	/** 新闻摘要 */
	private String nOutLine;
	/** 新闻内容 */
	private String nContent;
	/** 新闻图片 */
	private String nImage;
	/** 新闻分类ID */
	private int cId;
	/** 新闻回复数 */
	private int nReplies;
	/** 推荐数量 */
	private int nPush;
	/** 发布时间 */
	private String nDateLine;
	/**
	 * Read with getLong from the "timekey" key, so values beyond the int range are kept.
	 */
	private long timeKey;
	/** 是否有图像新闻 */
	private boolean isImage;
	/** 是否有投票 */
	private boolean isVote;

	/**
	 * Each constant is the JSON key for the field of matching name; N_REPLIED is the key for
	 * nReplies.
	 */
	private final String ID = "id";
	private final String N_ID = "n_id";
	private final String N_TITLE = "n_title";
	private final String N_OUTLINE = "n_outline";
	private final String N_CONTENT = "n_content";
	private final String N_IMAGE = "n_image";
	private final String C_ID = "c_id";

	private final String N_REPLIED = "n_replies";
	private final String N_PUSH = "n_push";
	private final String N_DATELINE = "n_dateline";
	private final String TIME_KEY = "timekey";
	private final String IS_IMAGE = "isimage";
	private final String IS_VOTE = "isvote";

	public News() {
	}

	public News(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	/**
	 * Only a true push flag parses anything; with false the object stays as empty as the
	 * no-argument constructor leaves it.
	 */
	public News(JSONObject jsonObject, boolean push) {
		if (push) {
			fromJsonPush(jsonObject);
		}
	}

	public int getId() {
		return id;
	}

	public boolean isVote() {
		return isVote;
	}

	public void setVote(boolean isVote) {
		this.isVote = isVote;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getnId() {
		return nId;
	}

	public void setnId(int nId) {
		this.nId = nId;
	}

	public String getnTitle() {
		return nTitle;
	}

	public void setnTitle(String nTitle) {
		this.nTitle = nTitle;
	}

	public String getnOutLine() {
		return nOutLine;
	}

	public void setnOutLine(String nOutLine) {
		this.nOutLine = nOutLine;
	}

	public String getnContent() {
		return nContent;
	}

	public void setnContent(String nContent) {
		this.nContent = nContent;
	}

	public String getnImage() {
		return nImage;
	}

	public void setnImage(String nImage) {
		this.nImage = nImage;
	}

	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	public int getnReplies() {
		return nReplies;
	}

	public void setnReplies(int nReplies) {
		this.nReplies = nReplies;
	}

	public int getnPush() {
		return nPush;
	}

	public void setnPush(int nPush) {
		this.nPush = nPush;
	}

	public String getnDateLine() {
		return nDateLine;
	}

	public void setnDateLine(String nDateLine) {
		this.nDateLine = nDateLine;
	}

	public long getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(long timeKey) {
		this.timeKey = timeKey;
	}

	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	/**
	 * Each key is read only when present, so a partial object fills what it has. A present key of
	 * the wrong type throws JSONException, which ends the parse there: keys earlier in this order
	 * are set, later ones keep their defaults.
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				if (json.has(ID)) {
					setId(json.getInt(ID));
				}
				if (json.has(N_ID)) {
					setnId(json.getInt(N_ID));
				}

				if (json.has(N_TITLE)) {
					setnTitle(json.getString(N_TITLE));
				}

				if (json.has(N_OUTLINE)) {
					setnOutLine(json.getString(N_OUTLINE));
				}

				if (json.has(N_CONTENT)) {
					setnContent(json.getString(N_CONTENT));
				}

				if (json.has(N_IMAGE)) {
					setnImage(json.getString(N_IMAGE));
				}

				if (json.has(C_ID)) {
					setcId(json.getInt(C_ID));
				}

				if (json.has(N_REPLIED)) {
					setnReplies(json.getInt(N_REPLIED));
				}

				if (json.has(N_PUSH)) {
					setnPush(json.getInt(N_PUSH));
				}

				if (json.has(N_DATELINE)) {
					setnDateLine(json.getString(N_DATELINE));
				}

				if (json.has(TIME_KEY)) {
					setTimeKey(json.getLong(TIME_KEY));
				}

				if (json.has(IS_IMAGE)) {
					// Flags arrive as integers: 1 gives true, and any other number, such as 0 or
					// 2, gives false.
					setImage(1 == json.getInt(IS_IMAGE));
				}

				if (json.has(IS_VOTE)) {
					setVote(1 == json.getInt(IS_VOTE));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * All four keys are required and read in this order; if n_content is missing, nId and nTitle
	 * are set but nContent and nReplies keep their defaults after the exception is printed.
	 */
	public void fromJsonPush(JSONObject json) {
		if (json != null) {
			try {
				setnId(json.getInt(N_ID));
				setnTitle(json.getString(N_TITLE));
				setnContent(json.getString(N_CONTENT));
				setnReplies(json.getInt(N_REPLIED));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 新闻类别ID
	 * 
	 * 
	 */
	public class ClassifyId {
		/** 推荐 */
		public final static String NEWS_TOP = "1";
		/** 娱乐 */
		public final static String NEWS_ENTERTAINMENT = "1";
		/** 军事 */
		public final static String NEWS_MILITARY = "1";
		/** 科技 */
		public final static String NEWS_TECHNOLOGY = "1";
		/** 经济 */
		public final static String NEWS_ECONOMICS = "1";
		/** 体育 */
		public final static String NEWS_SPORTS = "1";
	}
}
