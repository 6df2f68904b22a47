/*
 * Builds the form fields for each server action and posts them through ApiRequset, wrapping the
 * raw response in a matching bean such as NewsListBean or StatusResult. Most methods pick the
 * action with the m, c and a fields and use the post overload that takes no URL. The account and
 * avatar methods instead pass an explicit URL and use their own field names (mod, action,
 * loginAccount). The upload methods keep text fields and file fields in two separate lists for
 * filePost. The class holds no state, and every method hands the caller's FailListener straight to
 * ApiRequset.
 */
package com.dalridor.APIbusiness;

import android.util.Log;

import com.dalridor.APIBean.AppVersion;
import com.dalridor.APIBean.ColumnListBean;
import com.dalridor.APIBean.CommentListBean;
import com.dalridor.APIBean.DigitalNsperListBean;
import com.dalridor.APIBean.Explain;
import com.dalridor.APIBean.LifeSerListBean;
import com.dalridor.APIBean.MyCommentListBean;
import com.dalridor.APIBean.NewsListBean;
import com.dalridor.APIBean.SWAddress;
import com.dalridor.APIBean.SearchResultListBean;
import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIBean.UserInfo;
import com.dalridor.APIBean.Vote;
import com.dalridor.APIBean.VoteList;
import com.dalridor.APIBean.Weather;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.base.request.ApiRequset.FailListener;
import com.dalridor.base.request.CustomMultipartEntity.ProgressListener;
import com.dalridor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class APIBusiness {
	/** 获取栏目 */
	public static ColumnListBean getColumns(FailListener failListener) {
		// Every method in this pattern starts with the m, c and a fields, which together select
		// the server action; the list is then posted without a URL and the response goes to the
		// bean's constructor.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "columns"));
		formparams.add(new BasicNameValuePair("a", "init"));

		return new ColumnListBean(ApiRequset.post(formparams, failListener));
	}

	/** 获取新闻列表 */
	public static NewsListBean getNewsList(String id, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "news"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// No page field is sent here; APIBusinessAddMore.getNewsList is the variant that asks for
		// a given page.
		formparams.add(new BasicNameValuePair("c_id", id));

		return new NewsListBean(ApiRequset.post(formparams, failListener));
	}

	/** 获取评论列表 */
	public static CommentListBean getCommentList(String news_id,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "comment"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// The news is identified as p_nid here, while addComment and the vote calls send the same
		// id as n_id.
		formparams.add(new BasicNameValuePair("p_nid", news_id));

		return new CommentListBean(ApiRequset.post(formparams, failListener));
	}

	/** 发表意见反馈 */
	public static StatusResult putFeedback(String info, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "other"));
		formparams.add(new BasicNameValuePair("a", "feedback"));
		formparams.add(new BasicNameValuePair("info", info));

		return new StatusResult(ApiRequset.post(formparams, failListener));
	}

	/** 订报/信息报料 */
	public static Universal getTiplines(String name, String tel, String address, int amount, 
			ApiRequset.FailListener failListener) {
		// This posts to the same other/tiplines action as newspaperSubscription; the two differ
		// only in taking amount as an int and wrapping the reply in Universal rather than
		// StatusResult.
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "other"));
		formparams.add(new BasicNameValuePair("a", "tiplines"));
		
		formparams.add(new BasicNameValuePair("name", name));
		formparams.add(new BasicNameValuePair("tel", tel));
		formparams.add(new BasicNameValuePair("address", address));
		// Concatenating with an empty string turns the int into text, so an amount of 3 is sent as
		// "3".
		formparams.add(new BasicNameValuePair("amount", amount+""));
		

		return new Universal(ApiRequset.post(formparams, failListener));
	}

	/** 获取个人评论 */
	public static MyCommentListBean getMyComment(String uid,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "comment"));
		formparams.add(new BasicNameValuePair("a", "mycomment"));
		formparams.add(new BasicNameValuePair("p_uid", uid));
		// Always the first page of 15; APIBusinessAddMore.getMyComment uses the same page size to
		// fetch the pages after it.
		formparams.add(new BasicNameValuePair("page", "1"));
		formparams.add(new BasicNameValuePair("pagesize", "15"));

		return new MyCommentListBean(ApiRequset.post(formparams, failListener));
	}

	/** 添加评论 */
	public static StatusResult addComment(String newsId, String uid,
			String username, String content, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "comment"));
		formparams.add(new BasicNameValuePair("a", "addcomment"));
		formparams.add(new BasicNameValuePair("n_id", newsId));
		formparams.add(new BasicNameValuePair("uid", uid));
		formparams.add(new BasicNameValuePair("username", username));
		// The comment text travels as p_message, alongside both the numeric uid and the display
		// username.
		formparams.add(new BasicNameValuePair("p_message", content));

		return new StatusResult(ApiRequset.post(formparams, failListener));
	}

	/** 投票或调查 */
	public static Vote putVote(String newsId, String uid, String option,
			FailListener failListener) {
		// Delegates with a null votetype, so whether votetype is sent is left to the
		// StringUtils.isEmpty check in the full overload.
		return putVote(newsId, null, uid, option, failListener);
	}

	/** 投票或调查 */
	public static Vote putVote(String newsId, String votetype, String uid,
			String option, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "vote"));
		formparams.add(new BasicNameValuePair("a", "add"));
		// The votetype field is added only when StringUtils.isEmpty reports it non-empty; the
		// other fields are always sent.
		if (!StringUtils.isEmpty(votetype))
			formparams.add(new BasicNameValuePair("votetype", votetype));
		formparams.add(new BasicNameValuePair("n_id", newsId));
		formparams.add(new BasicNameValuePair("uid", uid));
		formparams.add(new BasicNameValuePair("option", option));
		return new Vote(ApiRequset.post(formparams, failListener));
	}

	/** 获取投票或调查信息 */
	public static Vote getVoteInfo(String newsId, String uid,
			FailListener failListener) {
		// Delegates with a null votetype, the same way the short putVote does.
		return getVoteInfo(newsId, uid, null, failListener);
	}

	/** 获取投票或调查信息 */
	public static Vote getVoteInfo(String newsId, String uid, String votetype,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "vote"));
		formparams.add(new BasicNameValuePair("a", "init"));
		if (!StringUtils.isEmpty(votetype))
			formparams.add(new BasicNameValuePair("votetype", votetype));
		formparams.add(new BasicNameValuePair("n_id", newsId));
		formparams.add(new BasicNameValuePair("uid", uid));

		return new Vote(ApiRequset.post(formparams, failListener));
	}

	/** 获取投票或调查列表 */
	public static VoteList getVoteList(String isover, FailListener failListener) {
		// Passing 0 for both page and pageSize means the full overload sends neither field.
		return getVoteList(0, 0, isover, failListener);
	}

	/** 获取投票或调查列表 */
	public static VoteList getVoteList(int page, int pageSize, String isover,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "vote"));
		formparams.add(new BasicNameValuePair("a", "votelist"));
		// Only "-1" and "1" are forwarded; any other value, null included, leaves isover out of
		// the request.
		if ("-1".equals(isover) || "1".equals(isover))
			formparams.add(new BasicNameValuePair("isover", isover));
		// Page 0 and page 1 are both left out, so only a later page such as 2 adds a page field.
		if (page > 1)
			formparams.add(new BasicNameValuePair("page", page + ""));
		// A pageSize of 0 sends nothing, and a negative one is replaced by 15; for example (2, -3,
		// "1") sends isover=1, page=2 and pagesize=15.
		if (pageSize != 0) {
			if (pageSize < 0)
				pageSize = 15;
			formparams.add(new BasicNameValuePair("pagesize", pageSize + ""));
		}
		// Writes each field name and value to the debug log before the request is posted.
		for (NameValuePair n : formparams) {
			Log.d("", n.getName() + " : " + n.getValue());
		}
		return new VoteList(ApiRequset.post(formparams, failListener));
	}

	/** 获取搜索结果 */
	public static SearchResultListBean getSearchResult(String keyword,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "news"));
		formparams.add(new BasicNameValuePair("a", "search"));
		formparams.add(new BasicNameValuePair("keyword", keyword));

		return new SearchResultListBean(ApiRequset.post(formparams,
				failListener));
	}

	/** 订报 */
	public static StatusResult newspaperSubscription(String name, String tel,String address, 
			String count, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "other"));
		// This is the same other/tiplines action as getTiplines, but the count string is sent
		// unchanged.
		formparams.add(new BasicNameValuePair("a", "tiplines"));
		formparams.add(new BasicNameValuePair("name", name));
		formparams.add(new BasicNameValuePair("tel", tel));
		formparams.add(new BasicNameValuePair("address", address));
		formparams.add(new BasicNameValuePair("amount", count));
		return new StatusResult(ApiRequset.post(formparams,
				failListener));
	}
	
	
	/** 获取网页 */
	public static Explain getExplain(String e_type,
			FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "explain"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// e_type chooses which explain entry the server returns.
		formparams.add(new BasicNameValuePair("e_type", e_type));
		return new Explain(ApiRequset.post(formparams,
				failListener));
	}

	/** 获取天气 */
	public static Weather getWeather(FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		// Only m and c are sent here; this is the one request with no a field.
		formparams.add(new BasicNameValuePair("c", "szweather"));
		return new Weather(ApiRequset.post(formparams, failListener));
	}

	/*
	 * 爆料
	 */
	public static Universal adddisclose(String phone, String content,
			List<String> images, String video, FailListener failListener,
			ProgressListener progressListener) {
		// Delegates with null name and email, so the full overload leaves out b_name and b_email
		// and sends only the phone, the content and the attachments.
		return adddisclose(null, phone, null, content, images, video,
				failListener, progressListener);
	}

	/*
	 * 爆料
	 */
	public static Universal adddisclose(String name, String phone,
			String email, String content, List<String> images, String video,
			FailListener failListener, ProgressListener progressListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "disclose"));
		formparams.add(new BasicNameValuePair("a", "adddisclose"));
		// b_content is always added, even when null, while each optional field below is added only
		// when it is non-null.
		formparams.add(new BasicNameValuePair("b_content", content));
		if (name != null)
			formparams.add(new BasicNameValuePair("b_name", name));// 可为空
		if (phone != null)
			formparams.add(new BasicNameValuePair("b_phone", phone));// 可为空
		if (email != null)
			formparams.add(new BasicNameValuePair("b_email", email));// 可为空

		// The attachment entries go in their own list, which filePost receives separately from the
		// text fields.
		List<NameValuePair> fileFormparams = new ArrayList<NameValuePair>();
		if (images != null){
			// The loop stops at the smaller of the list size and Explain.MAX_IMAGE_NUM, so a
			// shorter list is sent whole and a longer one is cut to its first entries up to the
			// cap.
			for (int i = 0; i < (images.size() < Explain.MAX_IMAGE_NUM ? images.size() : Explain.MAX_IMAGE_NUM); i++) {
				fileFormparams.add(new BasicNameValuePair("b_images[]", images
						.get(i)));// 最多5张
			}
		}

		
		// At most one video entry is sent, under the same array-style key form as the images.
		if (video != null)
			fileFormparams.add(new BasicNameValuePair("b_video[]", video));// 可为空

		// The progressListener is passed through to filePost along with both lists.
		return new Universal(ApiRequset.filePost(formparams, fileFormparams,
				failListener, progressListener));

	}

	public static StatusResult headUpdate(int uid, String username, String photo, FailListener failListener) {
		// This request does not use the m, c and a fields; it goes to its own URL through the
		// filePost overload that takes one.
		String url = "http://bbs.news.example/admin/bbs/photo/avatar_upload.php";
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("username", username));
		// The int uid is converted to text so it can travel as a form value.
		formparams.add(new BasicNameValuePair("uid", Integer.toString(uid)));

		List<NameValuePair> fileFormparams = new ArrayList<NameValuePair>();
		// When photo is null the file list stays empty, and only username and uid are posted.
		if (photo != null)
			fileFormparams.add(new BasicNameValuePair("photo", photo));
		// The null argument means this upload is made without a progress listener.
		return new StatusResult(ApiRequset.filePost(url, formparams,
				fileFormparams, failListener, null));
	}
	
	/** 登录 */
	public static UserInfo getLoginUser(String userName, String password, ApiRequset.FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// The account endpoint selects its action with mod and action instead of m, c and a;
		// login, register and logout all post to that same URL.
		formparams.add(new BasicNameValuePair("mod", "logging"));
		formparams.add(new BasicNameValuePair("action", "login"));
		formparams.add(new BasicNameValuePair("loginsubmit", "yes"));
		formparams.add(new BasicNameValuePair("username", userName));
		formparams.add(new BasicNameValuePair("password", password));

		String url = "http://bbs.news.example/admin/bbs/member.php";
		return new UserInfo(ApiRequset.post(url, formparams, failListener));
	}
	
	/** 忘记密码 */
	public static StatusResult getForgetpwd(String loginAccount, ApiRequset.FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// The only field sent is the account string the user typed.
		formparams.add(new BasicNameValuePair("loginAccount", loginAccount));
		
		String url = "http://bbs.news.example/admin/bbs/smsend/index.php";
		return new StatusResult(ApiRequset.post(url, formparams, failListener));
	}
	
	/** 注册 */
	public static UserInfo postRegister(String userName, String user_phone_email, String password, ApiRequset.FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Registration sets mod to register and sends no action field.
		formparams.add(new BasicNameValuePair("mod", "register"));
		formparams.add(new BasicNameValuePair("username", userName));
		formparams.add(new BasicNameValuePair("user_phone_email", user_phone_email));
		formparams.add(new BasicNameValuePair("password", password));

		String url = "http://bbs.news.example/admin/bbs/member.php";
		return new UserInfo(ApiRequset.post(url, formparams, failListener));
	}
	
	/** 注销 */
	public static StatusResult getLogout(ApiRequset.FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		// Logout sends only mod and action and no user fields.
		formparams.add(new BasicNameValuePair("mod", "logging"));
		formparams.add(new BasicNameValuePair("action", "logout"));
		
		String url = "http://bbs.news.example/admin/bbs/member.php";
		return new StatusResult(ApiRequset.post(url, formparams, failListener));
	}
	
	/** 检查更新 */
	public static AppVersion checkUpdate(String nowVersion, FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "version"));
		formparams.add(new BasicNameValuePair("a", "updatevs"));
		// The platform is always sent as the fixed string "Android", next to the caller's current
		// version.
		formparams.add(new BasicNameValuePair("app_type", "Android"));
		formparams.add(new BasicNameValuePair("version", nowVersion));

		return new AppVersion(ApiRequset.post(formparams, failListener));
	}
	
	/** 获取所有生活服务 */
	public static LifeSerListBean getLifeSer(FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "lifeservice"));
		formparams.add(new BasicNameValuePair("a", "init"));

		return new LifeSerListBean(ApiRequset.post(formparams, failListener));
	}
	
	/** 获取所有数字报 */
	public static DigitalNsperListBean getDigitalNsper(FailListener failListener) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		// The digital newspaper list is requested under the wap controller.
		formparams.add(new BasicNameValuePair("c", "wap"));
		formparams.add(new BasicNameValuePair("a", "init"));
		
		return new DigitalNsperListBean(ApiRequset.post(formparams, failListener));
	}
	
	/** 获取单个数字报 */
	public static SWAddress getSWAddress(FailListener failListener, int sw) {
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("m", "api"));
		formparams.add(new BasicNameValuePair("c", "wstable"));
		formparams.add(new BasicNameValuePair("a", "init"));
		// The int sw is sent as text under the id field; note that failListener comes first in
		// this method's parameter list.
		formparams.add(new BasicNameValuePair("id", sw+""));
		
		return new SWAddress(ApiRequset.post(formparams, failListener));
	}
}
