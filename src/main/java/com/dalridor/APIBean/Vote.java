/*
 * Parses a vote response: a Universal status block from the top level, optional vote message and
 * vote type strings, the related news item from "news" and the options from "votelist". VoteType
 * holds constants for vote type strings.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote {
	private Universal universal;
	private News news;
	private OptionResult optionResult;
	private String voteMessage;
	private String voteType;

	private final String NEWS = "news";
	private final String OPTION = "votelist";
	private final String VOTE = "vote";
	private final String VOTE_TYPE = "vote_type";

	public Vote() {
	}

	public Vote(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			// Built before the try, so the status block is set even when a later key is missing.
			setUniversal(new Universal(json));
			try {
				if (json.has(VOTE)) {
					setVoteMessage(json.getString(VOTE));
				}

				if (json.has(VOTE_TYPE)) {
					setVoteType(json.getString(VOTE_TYPE));
				}

				// Both objects are required: a missing "news" stops here and leaves optionResult
				// null too; the news is parsed with News.fromJson, so its own keys are all
				// optional.
				setNews(new News(json.getJSONObject(NEWS)));
				setOptionResult(new OptionResult(json.getJSONObject(OPTION)));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public Universal getUniversal() {
		return universal;
	}

	public void setUniversal(Universal universal) {
		this.universal = universal;
	}

	public News getNews() {
		return news;
	}

	public void setNews(News news) {
		this.news = news;
	}

	public OptionResult getOptionResult() {
		return optionResult;
	}

	public void setOptionResult(OptionResult optionResult) {
		this.optionResult = optionResult;
	}

	public String getVoteMessage() {
		return voteMessage;
	}

	public void setVoteMessage(String voteMessage) {
		this.voteMessage = voteMessage;
	}

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public class VoteType {
		public static final String ED = "ED";
		/** 进行时 */
		public static final String ING = "ING";
		/** 结束 */
		public static final String END = "END";
	}
}
