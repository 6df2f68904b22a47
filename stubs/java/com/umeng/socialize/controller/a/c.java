// Stand-in for the share/sign-in SDK's service. A sign-in request succeeds only for a platform
// the user has signed in to through UMServiceFactory.setOauth (the platform keeps that sign-in
// when the app's is removed) and stores it again, otherwise it fails as a refused sign-in
// would; shares to a signed-in platform are recorded in posts, others fail.
package com.umeng.socialize.controller.a;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

import java.util.ArrayList;
import java.util.List;

public class c implements UMSocialService {

	/** 已发出的分享，每条为 "平台:内容" */
	public static final List<String> posts = new ArrayList<String>();

	/** 最近一次发送的登录，请求失败后为 null */
	UMToken a;
	private String content;

	/** 发送并保存登录 */
	Integer a(Context context, UMToken token) {
		UMServiceFactory.setOauth(context, token.getPlatform(), token.getUid());
		a = token;
		return 200;
	}

	static void access$1800(c service, UMToken token, Integer status) {
		service.a = token;
	}

	static void access$1700(c service, Context context, SHARE_MEDIA media, SocializeClientListener listener) {
		new ab(service, listener, context, new UMToken(media, UMServiceFactory.getOauth(context, media))).d();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA media, UMAuthListener listener) {
		listener.onStart(media);
		String uid = context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).getString("platform." + media.name(), null);
		if (uid == null) {
			listener.onError(new SocializeException("未登录" + media), media);
			return;
		}
		UMServiceFactory.setOauth(context, media, uid);
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, media);
	}

	public void deleteOauth(Context context, SHARE_MEDIA media, SocializeClientListener<UMToken> listener) {
		new ac(this, listener, new b(media), context).d();
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void postShare(Context context, SHARE_MEDIA media, SocializeClientListener<UMToken> listener) {
		listener.onStart();
		// Unlike the SDK's postShare, which sends the share to the platform, this stub sends
		// nothing out of the app and answers 401 for a platform with no stored sign-in.
		boolean signedIn = UMServiceFactory.getOauth(context, media) != null;
		if (signedIn)
			posts.add(media + ":" + content);
		listener.onComplete(signedIn ? 200 : 401, a);
	}
}
