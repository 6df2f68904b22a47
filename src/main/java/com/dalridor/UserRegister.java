/*
 * Registration screen. isRegistInfoOk checks that the user name, phone-or-email and password are
 * not empty, then doRegist sends them to APIBusiness.postRegister on a worker thread. The result
 * reaches handler on the main thread. Status 1 opens AccountManage, and nothing is stored locally
 * here.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalridor.APIBean.UserInfo;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;

public class UserRegister extends Activity {
	ImageView back;
	EditText et1;
	EditText et2;
	EditText et3;
	Button reg;
	private DetailFragment.LoadingWindow progress;
	private boolean isSubing=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreg);
		initViews();
	}

	void initViews() {
		back = (ImageView) this.findViewById(R.id.ur_iv_back);
		et1 = (EditText) this.findViewById(R.id.ur_et_1);
		et2 = (EditText) this.findViewById(R.id.ur_et_2);
		et3=(EditText) this.findViewById(R.id.ur_et_3);
		progress = new DetailFragment.LoadingWindow(UserRegister.this,back);
		progress.setStatusWait();
		reg = (Button) this.findViewById(R.id.ur_btn_reg);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserRegister.this,
						UserLogin.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as login: the busy flag short-circuits validation, and the three
				// fields stay locked until handler runs.
				if (isSubing==false&&isRegistInfoOk()) {
					isSubing=true;
					progress.show();
					et1.setEnabled(false);
					et2.setEnabled(false);
					et3.setEnabled(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							doRegist();
						}
					}).start();
				}
			}
		});
	}
	
	void doRegist(){
		isSubing=true;
		// The user name from et3 is passed first, ahead of et1 and et2.
		UserInfo info = APIBusiness.postRegister(et3.getText().toString(), et1.getText()
				.toString(), et2.getText().toString(), new ApiRequset.FailListener() {
			@Override
			public void fail() {
				handler.sendEmptyMessage(2);
				isSubing=false;
			}
		});
		if (info != null) {
			Message msg=new Message();
			msg.what=info.getStatus();
			msg.obj=info.getMessage();
			handler.sendMessage(msg);
		} else {
			// A null answer is also reported as 2, so the loading window is dismissed even when
			// the fail listener was not called.
			handler.sendEmptyMessage(2);
		}
		isSubing=false;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			et1.setEnabled(true);
			et2.setEnabled(true);
			et3.setEnabled(true);
			switch (msg.what) {
			// Network failure uses the login_5_1 text. Statuses other than 0, 1 and 2 fall to
			// default and only reset the screen.
			case 2:
				showToast(getApplicationContext(), getString(R.string.login_5_1),
						Toast.LENGTH_SHORT);
				break;
			case 0:
				showToast(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT);
				break;
			case 1:
				showToast(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT);
				Intent intent = new Intent(UserRegister.this,
						AccountManage.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fields are checked in the order name, then phone-or-email, then password, and only the first
	 * empty one is reported.
	 */
	boolean isRegistInfoOk(){
		boolean isOk=false;
		String phoneOrEmail = et1.getText().toString();
		String password = et2.getText().toString();
		String userName = et3.getText().toString();
		if (userName == null || userName.equals("")) {
			showToast(getApplicationContext(),
					getString(R.string.login_2_6), Toast.LENGTH_SHORT);
		}else{
			if (phoneOrEmail == null || phoneOrEmail.equals("")) {
				showToast(getApplicationContext(),
						getString(R.string.login_5_2), Toast.LENGTH_SHORT);
			} else {
				if (password == null || password.equals("")) {
					showToast(getApplicationContext(),
							getString(R.string.login_2_4), Toast.LENGTH_SHORT);
				} else {
					isOk = true;
				}
			}
		}
		return isOk;
	}
	
	@Override
	public void onBackPressed() {
		// Returns to a new UserLogin rather than the previous screen, because UserLogin finishes
		// itself when it opens registration.
		Intent intent = new Intent(UserRegister.this,
				UserLogin.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}
	
	/**
	 * Reused so a newer message replaces the current toast's text.
	 */
	Toast toast = null;

	void showToast(Context context, String str, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, str, duration);
		} else {
			toast.setText(str);
		}
		toast.show();
	}
	
	
}
