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

	WebView v;
	ImageView back;
	DetailFragment.LoadingWindow loadingWindow;
	String FORUM = "http://bbs.newsforum.example/content.php";

	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum);

		v = (WebView) findViewById(R.id.forum_webview_newspaper);
		back = (ImageView) findViewById(R.id.forum_iv_back);
		loadingWindow = new DetailFragment.LoadingWindow(this, v);

		// 当加载的网页需要重定向的时候就回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则
		// 返回true
		v.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

		v.getSettings().setUseWideViewPort(true);
		v.getSettings().setLoadWithOverviewMode(true);
		v.getSettings().setJavaScriptEnabled(true);
		v.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		v.getSettings().setBuiltInZoomControls(true);
		v.getSettings().setSupportZoom(true);
		v.getSettings().setPluginsEnabled(true);
		v.getSettings().setPluginState(WebSettings.PluginState.ON);
		v.getSettings().setAllowFileAccess(false);
		v.getSettings().setAppCacheEnabled(true);
		v.getSettings().setDatabaseEnabled(true);
		v.getSettings().setDomStorageEnabled(true);
		v.getSettings().setLoadsImagesAutomatically(true);
		v.getSettings().setSaveFormData(true);
		v.getSettings().setSavePassword(false);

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
			v.loadUrl(FORUM);
		}
	}

	@Override
	public void onBackPressed() {
		if (v.canGoBack()) {
			v.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_from_right);
		}
	}

}
