// Stand-in for the share/sign-in SDK's SocializeListeners: the callbacks of its requests.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	public interface SocializeClientListener<T> {
		void onStart();

		/** status 为 200 表示成功 */
		void onComplete(int status, T entity);
	}

	public interface UMAuthListener {
		void onError(SocializeException e, SHARE_MEDIA media);

		/** value 中 "uid" 为登录的用户 */
		void onComplete(Bundle value, SHARE_MEDIA media);

		void onCancel(SHARE_MEDIA media);

		void onStart(SHARE_MEDIA media);
	}
}
