/*
 * Paged counterparts of several APIBusiness requests, for loading further results. Each method
 * builds the same m, c and a fields as its APIBusiness twin, adds a page number and posts through
 * ApiRequset into the same bean type. Unlike APIBusiness.getVoteList, every method here always
 * sends the page, whatever its value, and leaves page validation to the caller.
 */
package com.dalridor.APIbusiness;

import com.dalridor.APIBean.CommentListBean;
import com.dalridor.APIBean.LifeSerListBean;
import com.dalridor.APIBean.MyCommentListBean;
import com.dalridor.APIBean.NewsListBean;
import com.dalridor.APIBean.SearchResultListBean;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.base.request.ApiRequset.FailListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class APIBusinessAddMore {
	/** 获取新闻列表 */
	public static NewsListBean getNewsList(String id, int page,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "news"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// The page is always sent, even 0 or 1, and goes in before c_id; the order is the only
		// other difference from APIBusiness.getNewsList.
		formparams.add(new BasicNameValuePair("page", page + ""));
		formparams.add(new BasicNameValuePair("c_id", id));

		return new NewsListBean(ApiRequset.post(formparams, failListener));
	}

	/** 获取评论列表 */
	public static CommentListBean getCommentList(String news_id, int page,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "comment"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// The page is sent whatever its value, alongside the same p_nid key used by
		// APIBusiness.getCommentList.
		formparams.add(new BasicNameValuePair("page", page + ""));
		formparams.add(new BasicNameValuePair("p_nid", news_id));

		return new CommentListBean(ApiRequset.post(formparams, failListener));
	}

	/** 获取搜索结果 */
	public static SearchResultListBean getSearchResult(String keyword, int page,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "news"));
		formparams.add(new BasicNameValuePair("a", "search"));
		formparams.add(new BasicNameValuePair("page", page + ""));
		formparams.add(new BasicNameValuePair("keyword", keyword));

		return new SearchResultListBean(ApiRequset.post(formparams,
				failListener));
	}

	/** 获取个人评论（加载更多） */
	public static MyCommentListBean getMyComment(String uid, int page, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "comment"));
		formparams.add(new BasicNameValuePair("a", "mycomment"));
		formparams.add(new BasicNameValuePair("page", page + ""));
		// A pagesize of 15 matches APIBusiness.getMyComment, so page 2 here follows on from the
		// first page that method fetched.
		formparams.add(new BasicNameValuePair("pagesize", "15"));
		formparams.add(new BasicNameValuePair("p_uid", uid));

		return new MyCommentListBean(ApiRequset.post(formparams, failListener));
	}
	
	/** 获取所有生活服务(加载更多) */
	public static LifeSerListBean getLifeSer(int page, FailListener failListener) {
		// Unlike APIBusiness.getLifeSer, this method names its URL explicitly and uses the post
		// overload that takes one.
		String url = "http://api.service.example/app/admin/index.php";
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "lifeservice"));
		formparams.add(new BasicNameValuePair("a", "init"));
		formparams.add(new BasicNameValuePair("page", page+""));


		return new LifeSerListBean(ApiRequset.post(url, formparams, failListener));
	}
}
