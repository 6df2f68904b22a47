/*
 * Builds request URLs for the news server's API as plain strings. The fixed category URLs append a
 * c_id to the base address, and NEWS_ leaves the id open for the caller to add. Each method joins
 * the base, a query with fixed m, c and a parameters, and the caller's values passed through
 * encode. Int values are appended as decimal text.
 */
package com.dalridor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TWAPIS {

	// 域名
	private static String gen = "http://www.news-portal.example/index.php";
	// 咨询
	public static String NEWS_ = gen + "?m=api&c=news&c_id=";// +n
	public static String NEWS_TOP = gen + "?m=api&c=news&c_id=1";
	public static String NEWS_TECHNOLOGY = gen + "?m=api&c=news&c_id=2";
	public static String NEWS_MILITARY = gen + "?m=api&c=news&c_id=3";
	public static String NEWS_ENTERTAINMENT = gen + "?m=api&c=news&c_id=4";
	public static String NEWS_SPORTS = gen + "?m=api&c=news&c_id=5";
	public static String NEWS_ECONOMICS = gen + "?m=api&c=news&c_id=6";
	// 条款
	public static String POLICY = gen + "?m=api&c=other&a=policy";

	// 反馈意见
	public static String FEED_BACK(String name, String email, String info,  String uid){
		String head = "?m=api&c=other&a=feedback&name=";
		String emailPart = "&email=";
		String infoPart = "&info=";
		String uidPart="&uid=";
		String url = gen + head + encode(name) + emailPart + encode(email)
				+ infoPart + encode(info) + uidPart + encode(uid);
		return url;
	}

	/**
	 * Percent-encodes with UTF-8 form rules, so "a b&c" becomes "a+b%26c" and cannot break the
	 * query; null is returned unchanged, and string concatenation then writes it as the text null.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}
	
	// 订阅热线
	public static String SUBSCRIPTION(String name, String tel, String address,
			int nums) {
		String head = "?m=api&c=other&a=tiplines&name=";
		String telPart = "&tel=";
		String addressPart = "&address=";
		String amountPart = "&amount=";
		String url = gen + head + encode(name) + telPart + encode(tel)
				+ addressPart + encode(address) + amountPart + nums;
		return url;
	}

	// 我的评论
	public static String MY_COMMENT(String uid) {
		String path = "?m=api&c=my&a=my_comment&uid=";
		return gen + path + encode(uid);
	}

	// 评论新闻
	public static String COMMENT_TO_NEWS(String news_id, String uid,
			String message) {
		String head = "?m=api&c=news&a=comtent&n_id=";
		String uidPart = "&uid=";
		String messagePart = "&p_message=";
		String url = gen + head + encode(news_id) + uidPart + encode(uid)
				+ messagePart + encode(message);
		return url;
	}
	
	//进行投票
	public static String VOTE_DO(String uid, String news_id, int option){
		String head = "?m=api&c=vote&a=add&uid=";
		String newsIdPart = "&n_id=";
		String optionPart = "&option=";
		String url = gen + head + encode(uid) + newsIdPart + encode(news_id)
				+ optionPart + option;
		return url;
	}
	//调取投票结果
	public static String VOTE_RESULT(String uid, String news_id){
		String head = "?m=api&c=vote&a=init&uid=";
		String newsIdPart = "&n_id=";
		String url = gen + head + encode(uid) + newsIdPart + encode(news_id);
		return url;
	}
}
