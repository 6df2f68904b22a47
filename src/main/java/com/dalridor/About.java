/*
 * Shows a static about page: three string resources are joined into one HTML string and shown in a
 * WebView. Both the back icon and the system back key close the activity with a left-to-right
 * slide.
 */
package com.dalridor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

public class About extends Activity {

	ImageView back;
	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initViews();
	}

	/**
	 * 初始化界面
	 */
	void initViews() {
		back = (ImageView) findViewById(R.id.about_iv_back);
		webview = (WebView) findViewById(R.id.about_webview_content);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置webview为单列布局
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});

		// The parts are joined with two br tags because the text is loaded as text/html, where
		// plain newlines would not break lines.
		String content = getResources().getString(R.string.about_tetimes);
		content = content + "<br><br>"
				+ getResources().getString(R.string.about_tetimes_1);
		content = content + "<br><br>"
				+ getResources().getString(R.string.about_tetimes_2);
		webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
