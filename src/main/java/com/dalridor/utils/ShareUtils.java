/*
 * Posts text to Sina and Tencent weibo through the Umeng social service, shares a web page to
 * WeChat, and binds or unbinds weibo accounts. share checks for a stored authorisation before it
 * posts, and reports the result in a short toast. OA and unOA report failures as toasts. On
 * success they send an empty message to the caller's Handler: 0 or 2 after binding, and 1 or 3
 * after unbinding, for Sina or Tencent. Every outcome is delivered through a listener callback, so
 * the public methods return before the work finishes.
 */
package com.dalridor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalridor.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

/**
 * 分享到新浪微博、腾讯微博和微信，以及微博帐号的绑定与解除绑定
 */
public class ShareUtils {

	public static void ShareToSina(String content, Activity activity) {
		share(content, activity, SHARE_MEDIA.SINA);
	}

	public static void ShareToTngxun(String content, Activity activity) {
		share(content, activity, SHARE_MEDIA.TENCENT);
	}

	/** 分享到微信朋友圈 */
	public static void ShareToWeixin(String url, String title, Activity activity, IWXAPI api) {
		shareWeixin(url, title, activity, api, true);
	}

	/** 分享给微信好友 */
	public static void ShareToWeixin2(String url, String title, Activity activity, IWXAPI api) {
		shareWeixin(url, title, activity, api, false);
	}

	/**
	 * The result depends only on whether Umeng holds an authorisation object for that platform;
	 * the token is not checked any further.
	 */
	public static boolean isOauthed(Context context, SHARE_MEDIA media) {
		return UMServiceFactory.getOauth(context, media) != null;
	}

	/** 绑定帐号，成功后向 handler 发送 0（新浪）或 2（腾讯） */
	public static void OA(UMSocialService controller, final Activity activity, SHARE_MEDIA media, final Handler handler) {
		// The listener outlives this call, which is why the activity and handler are final: they
		// are used later, when the authorisation finishes.
		controller.doOauthVerify(activity, media, new UMAuthListener() {
			public void onStart(SHARE_MEDIA m) {
			}

			public void onComplete(Bundle value, SHARE_MEDIA m) {
				// A completed authorisation that returns no uid is treated as a failed bind, and
				// the handler gets no message.
				if (TextUtils.isEmpty(value.getString("uid")))
					toast(activity, "绑定失败");
				else
					handler.sendEmptyMessage(m == SHARE_MEDIA.SINA ? 0 : 2);
			}

			public void onError(SocializeException e, SHARE_MEDIA m) {
				toast(activity, "绑定失败");
			}

			public void onCancel(SHARE_MEDIA m) {
				toast(activity, "取消绑定");
			}
		});
	}

	/** 解除绑定，成功后向 handler 发送 1（新浪）或 3（腾讯） */
	public static void unOA(UMSocialService controller, final Activity activity, SHARE_MEDIA media, final Handler handler) {
		// The message code is fixed before the asynchronous call, so the callback only has to read
		// the captured value: 1 for Sina, otherwise 3.
		final int what = media == SHARE_MEDIA.SINA ? 1 : 3;
		controller.deleteOauth(activity, media, new SocializeClientListener<UMToken>() {
			public void onStart() {
			}

			public void onComplete(int status, UMToken token) {
				// Only HTTP-style status 200 counts as unbound; any other status leaves the
				// handler silent and shows a toast.
				if (status == 200)
					handler.sendEmptyMessage(what);
				else
					toast(activity, "解除绑定失败");
			}
		});
	}

	static void share(String content, final Activity activity, SHARE_MEDIA media) {
		// Without a stored authorisation nothing is posted. The toast names Sina for SINA and
		// Tencent for any other platform.
		if (!isOauthed(activity, media)) {
			toast(activity, "请先在帐号管理中绑定" + (media == SHARE_MEDIA.SINA ? "新浪微博" : "腾讯微博"));
			return;
		}
		// The service descriptor is the calling activity's class name, and the content is set on
		// that service just before posting.
		UMSocialService controller = UMServiceFactory.getUMSocialService(activity.getClass().getName(), RequestType.SOCIAL);
		controller.setShareContent(content);
		controller.postShare(activity, media, new SocializeClientListener<UMToken>() {
			public void onStart() {
			}

			public void onComplete(int status, UMToken token) {
				// Only status 200 is reported as success.
				toast(activity, status == 200 ? "分享成功" : "分享失败");
			}
		});
	}

	static void shareWeixin(String url, String title, Activity activity, IWXAPI api, boolean timeline) {
		// When the WeChat app is missing, a toast replaces the share. Otherwise the timeline flag
		// picks moments (true) or a friend chat (false).
		if (!api.isWXAppInstalled())
			toast(activity, activity.getString(R.string.un_weixin));
		else
			api.sendWebpage(url, title, timeline);
	}

	static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
