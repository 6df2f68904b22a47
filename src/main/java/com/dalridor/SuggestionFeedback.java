/*
 * Sends user feedback text to the server from a background thread and shows the result as a toast.
 * The submit click sets isSubmiting, disables the field and starts a thread running doFeedBack.
 * doFeedBack checks for text, calls APIBusiness.putFeedback and posts a code to handler: the
 * server status with its message, 2 for empty input, or 3 for a network failure. The handler runs
 * on the main thread and re-enables the field, except on status 1, where it closes the screen
 * after the toast.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;

public class SuggestionFeedback extends Activity {

	ImageView back, submit;
	EditText et;
	boolean isSubmiting = false;

	/**
	 * Codes 0 and 1 come from the server's status field, while 2 and 3 are local codes from
	 * doFeedBack and its fail listener.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					et.setEnabled(true);
					showToast(SuggestionFeedback.this, (String) msg.obj,
							Toast.LENGTH_LONG);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {
					showToast(SuggestionFeedback.this, (String) msg.obj,
							Toast.LENGTH_LONG);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_from_right);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
				try {
					et.setEnabled(true);
					showToast(SuggestionFeedback.this,
							getResources().getString(R.string.suggestion_1),
							Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == 3) {
				try {
					et.setEnabled(true);
					showToast(SuggestionFeedback.this,
							getResources().getString(R.string.err_network),
							Toast.LENGTH_LONG);//网络故障
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestionfeedback);
		initViews();
	}

	void initViews() {
		back = (ImageView) findViewById(R.id.sf_iv_back);
		submit = (ImageView) findViewById(R.id.sf_iv_feed);
		et = (EditText) findViewById(R.id.sf_et_submit);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSubmiting){
					isSubmiting = true;
					et.setEnabled(false);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							SuggestionFeedback.this.doFeedBack();
						}
					}).start();
				}
			}
		});
	}

	boolean hasContent() {
		String s = et.getText().toString();
		if (s.length() == 0)
			return false;
		return true;
	}

	String getInfo() {
		return et.getText().toString();
	}

	void doFeedBack() {
		if (hasContent()) {
			isSubmiting = true;
			StatusResult statusResult = APIBusiness.putFeedback(getInfo(),
					new ApiRequset.FailListener() {

						@Override
						public void fail() {
							handler.sendEmptyMessage(3);
							isSubmiting = false;
						}
					});
			// A reply is forwarded only when it has a message and isSend() is true; otherwise
			// nothing is posted to the handler.
			if (statusResult != null && statusResult.getMessage() != null
					&& statusResult.isSend()) {
				Message msg = new Message();
				msg.what = statusResult.getStatus();
				msg.obj = statusResult.getMessage();
				handler.sendMessage(msg);
			}
		} else {
			// Empty text is caught here, after the thread has started, so the field is disabled
			// for a moment until code 2 re-enables it.
			handler.sendEmptyMessage(2);
		}
		isSubmiting = false;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	/**
	 * Reused by showToast, so a new message replaces the text of the current toast instead of
	 * queueing another one; the context from the first call is kept for later ones.
	 */
	Toast toast = null;

	void showToast(Context context, String text, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
