/*
 * Handles broadcasts from the Baidu push service and picks a branch by the intent's action.
 * Pass-through messages and method results are only logged. A notification click carries news JSON
 * in its custom-content extra. That JSON is parsed into a News object, and its url, id, reply
 * count and title go out twice: first in a NEW_PUSH_NEWS broadcast, then to open the NewsContent
 * page.
 */
package com.dalridor.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalridor.APIBean.News;
import com.dalridor.NewsContent;
import com.dalridor.utils.StringUtils;

import org.json.JSONObject;

/**
 * Push消息处理receiver：处理透传消息、方法返回值以及通知点击的广播
 */
public class PushMessageReceiver extends BroadcastReceiver {
	/** TAG to Log */
	public static final String						TAG	= PushMessageReceiver.class.getSimpleName();

	AlertDialog.Builder	builder;

	/**
	 * 接收推送广播的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param intent
	 *            推送服务发出的广播；点击通知时，extra_extra_custom_content
	 *            中的json为新闻内容，将打开对应的新闻页面
	 * 
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

		// Each branch matches one push service action string; a broadcast with any other action
		// falls through all three and does nothing.
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {

			Log.e("com.baidu.android.pushservice.action.MESSAGE", "1");

			String message = intent.getExtras().getString("message_string");

			Log.i(TAG, "onMessage: " + message);

			Log.d(TAG,
					"EXTRA_EXTRA = "
							+ intent.getStringExtra("extra_extra_custom_content"));

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {

			Log.e("com.baidu.android.pushservice.action.RECEIVE", "2");

			// 获取方法
			final String method = intent.getStringExtra("method");
			// 方法返回错误码
			final int errorCode = intent
					.getIntExtra("error_msg", 0);
			// 返回内容
			final String content = new String(
					intent.getByteArrayExtra("content"));

			// The method extra names the push call being answered, error_msg holds its result code
			// (0 when the extra is absent), and the content bytes are decoded with the platform
			// default charset.
			Log.d(TAG, "onMessage: method : " + method);

			Log.d(TAG, "onMessage: result : " + errorCode);

			Log.d(TAG, "onMessage: content : " + content);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {

			Log.e("com.baidu.android.pushservice.action.notification.CLICK", "3");

			// 打印所有的 intent extra 数据

			Log.d(TAG, "intent=" + intent.toUri(0));

			String json = intent.getStringExtra("extra_extra_custom_content");

			Log.d(TAG, "EXTRA_EXTRA = " + json);

			// Null or empty custom content opens nothing; malformed JSON or a failure while
			// building News lands in the catch below, so no broadcast is sent and no page opens.
			if (!StringUtils.isEmpty(json)) {
				try {

					JSONObject contentJson = new JSONObject(json);
					News n = new News(contentJson, true);

					System.out.println("News title : " + n.getnTitle());
					System.out.println("News url : " + n.getnContent());
					System.out.println("News replies : " + n.getnReplies());
					System.out.println("News id : " + n.getnId());
					// The same intent is used twice: first as an implicit broadcast to anything
					// listening for NEW_PUSH_NEWS, then, once setClass makes it explicit, to start
					// the NewsContent page.
					Intent i = new Intent(NewsContent.NEW_PUSH_NEWS);

					i.putExtra("newsurl", n.getnContent());
					i.putExtra("newsid", n.getnId());
					i.putExtra("newsrep", n.getnReplies());
					i.putExtra("newstitle", n.getnTitle());

					context.sendBroadcast(i);
					
					i.setClass(context, NewsContent.class);
					// A receiver's context is not an activity, so starting one from it needs
					// FLAG_ACTIVITY_NEW_TASK or startActivity throws.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
