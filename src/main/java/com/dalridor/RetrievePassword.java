/*
 * Lets the user request a password reset by phone or email, sending it on a background thread and
 * reporting back on the UI thread. The find click handler checks the input, locks the form through
 * isSubing, the disabled field and the progress view, then starts a thread running doFindBack.
 * doFindBack calls APIBusiness.getForgetpwd and posts either the server status with its message or
 * code 2 for a network failure to mainHandler. mainHandler unlocks the form, shows a toast and
 * closes the screen on status 1.
 */
package com.dalridor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;

public class RetrievePassword extends Activity {

	ImageView back, find;
	LinearLayout container;
	EditText et;

	/**
	 * Set on the UI thread before the worker starts and cleared only in mainHandler, so repeated
	 * taps cannot launch a second request while one is pending.
	 */
	private boolean isSubing = false;
	private LinearLayout progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrievepassword);
		initViews();
	}

	void initViews() {

		back = (ImageView) findViewById(R.id.repwd_iv_back);
		find = (ImageView) findViewById(R.id.repwd_iv_find);
		et = (EditText) findViewById(R.id.repwd_et_1);
		container = (LinearLayout) findViewById(R.id.repwd_linearlayout_container);
		progress = (LinearLayout) findViewById(R.id.progress);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		find.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = et.getText().toString();
				// Empty input shows a prompt and sends nothing; text made only of spaces counts as
				// non-empty.
				if (s.length() == 0) {
					Toast.makeText(RetrievePassword.this, "请输入手机或邮箱...",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!isSubing) {
						progress.setVisibility(View.VISIBLE);
						et.setEnabled(false);
						isSubing = true;
						new Thread(new Runnable() {

							@Override
							public void run() {
								RetrievePassword.this.doFindBack();
							}
						}).start();
					}
				}
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The container gets full width and a height of a quarter of the screen width, so a 1080
		// px wide screen gives 270 px, placed under the top bar with 10 px margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dm.widthPixels / 4);
		params.addRule(RelativeLayout.BELOW, R.id.repwd_toprelativelayout);
		params.setMargins(10, 10, 10, 10);
		container.setLayoutParams(params);

	}

	private void doFindBack() {
		StatusResult result = APIBusiness.getForgetpwd(et.getText().toString(),
				new ApiRequset.FailListener() {

					@Override
					public void fail() {
						mainHandler.sendEmptyMessage(2);
					}
				});
		// Only a non-null result is forwarded; its status becomes msg.what, so the handler
		// branches on server statuses directly.
		if (result != null) {
			Message msg = new Message();
			msg.what = result.getStatus();
			msg.obj = result.getMessage();
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the UI thread, so messages sent from the worker run on the
	 * main looper, where views may be changed.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			et.setEnabled(true);
			isSubing = false;
			progress.setVisibility(View.GONE);
			// Code 2 is the fail listener's network error; status 1 is success and closes the
			// screen; any other status only shows the server message.
			if (msg.what == 2) {
				Toast.makeText(RetrievePassword.this,
						getResources().getString(R.string.err_network),
						Toast.LENGTH_SHORT).show();// 网络故障
			} else if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			} else {
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
