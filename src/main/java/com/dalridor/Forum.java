/*
 * Shows a forum page in a WebView, with a loading window that the WebViewClient shows on every
 * page start and hides on every finish. The first load waits until the window first gains focus,
 * and isFirst keeps it to once. Links open in the same view, so back steps through its history
 * before leaving the screen.
 */
package com.dalridor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalridor.fragment.DetailFragment;

public class Forum extends Activity {

	WebView webView;
	ImageView back;
	DetailFragment.LoadingWindow loadingWindow;
	/**
	 * Start page, loaded once from onWindowFocusChanged.
	 */
	String FORUM = "http://bbs.newsforum.example/content.php";

	/**
	 * Cleared on the first focus gain, so later focus changes, such as returning from another
	 * screen, do not reload the start page.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);

		webView = (WebView) findViewById(R.id.forum_webview_newspaper);
		back = (ImageView) findViewById(R.id.forum_iv_back);
		loadingWindow = new DetailFragment.LoadingWindow(this, webView);

		// 当加载的网页需要重定向的时候就回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则
		// 返回true
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view keeps navigation inside the app and adds to the
				// history that onBackPressed walks.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingWindow.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingWindow.dismiss();
			}
		});

		// A wide viewport with overview mode fits the page to the screen width at first; the zoom
		// settings allow enlarging it.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setSavePassword(false);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && isFirst) {
			isFirst = false;
			loadingWindow.show();
			webView.loadUrl(FORUM);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous forum page first, and only closes the screen when there is
		// none.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_from_right);
		}
	}

}
