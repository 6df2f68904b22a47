/*
 * Shows a mobile web page in a WebView and lays a loading window over it while pages load. The
 * address starts as a built-in default. The first time the window gains focus, a worker thread
 * asks APIBusiness.getSWAddress for a replacement. Results reach the main thread only as messages
 * to weiboHandler, which dismisses the loading window and either shows a network error toast or
 * loads the address. Back presses walk the WebView history before closing the screen.
 */
package com.dalridor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalridor.APIBean.SWAddress;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;

public class DalridorWeibo extends Activity {
	ImageView back;
	WebView weibo;
	DetailFragment.LoadingWindow loadingWindow;
	String dalridorWeiboURL = "http://m.weibo.com/exampleaccount";
	/**
	 * Guards the fetch so it runs only on the first focus gain. Focus is gained again after
	 * dialogs or on returning to the screen, and without this flag each gain would refetch and
	 * reload.
	 */
	boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tewngweibo);
		initViews();
	}

	void initViews() {
		back = (ImageView) this.findViewById(R.id.twb_iv_back);
		weibo = (WebView) this.findViewById(R.id.twb_webview_weibo);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});

		weibo.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		weibo.getSettings().setJavaScriptEnabled(true);
		// Loading every followed link in this same WebView and returning true keeps navigation
		// inside the screen, so its history feeds onBackPressed.
		weibo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Any exception from showing the window is printed and ignored, so the page load
				// carries on without the overlay.
				try {
					loadingWindow.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (loadingWindow != null && loadingWindow.isShown()) {
					loadingWindow.dismiss();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingWindow != null && loadingWindow.isShown()) {
					loadingWindow.dismiss();
				}
			}

		});

		// The loading window is anchored to the WebView, and startGetData shows it, so it must
		// exist before the first focus change.
		loadingWindow = new DetailFragment.LoadingWindow(DalridorWeibo.this, weibo);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFirst) {
			isFirst = false;
			startGetData();
		}
	}

	@Override
	public void onBackPressed() {
		if (weibo.canGoBack()) {
			weibo.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}

	/**
	 * The loading window is shown here on the main thread, and getData then runs on a new thread.
	 * Everything it produces comes back through weiboHandler.
	 */
	void startGetData() {
		this.loadingWindow.show();
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();
	}

	void getData() {
		SWAddress data = APIBusiness.getSWAddress(new ApiRequset.FailListener() {

			@Override
			public void fail() {
				weiboHandler.sendEmptyMessage(0);
			}
		}, 1);
		// Only a non-null answer with a nonzero status replaces the address. Otherwise this method
		// keeps the default and loads that.
		if (data != null && data.getStatus() != 0) {
			this.dalridorWeiboURL = data.getLinks();
		}
		// Sent unconditionally, so a failed request (message 0, then 1) still ends with the
		// default address being loaded.
		weiboHandler.sendEmptyMessage(1);
	}

	/**
	 * Created with the activity on the main thread, so both cases run where WebView and Toast
	 * calls are allowed.
	 */
	Handler weiboHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingWindow.dismiss();
			if (msg.what == 0) {
				Toast.makeText(DalridorWeibo.this,
						getResources().getString(R.string.err_network),
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 1) {
				weibo.loadUrl(dalridorWeiboURL);
			}
		}
	};

}
