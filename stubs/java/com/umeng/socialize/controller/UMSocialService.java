// Stand-in for the share/sign-in SDK's UMSocialService: sign-in and sharing to one platform.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

public interface UMSocialService {

	void doOauthVerify(Context context, SHARE_MEDIA media, UMAuthListener listener);

	void deleteOauth(Context context, SHARE_MEDIA media, SocializeClientListener<UMToken> listener);

	void setShareContent(String content);

	void postShare(Context context, SHARE_MEDIA media, SocializeClientListener<UMToken> listener);
}
