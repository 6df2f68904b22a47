/*
 * Login screen. It validates the two fields, refuses an account already saved on this device, then
 * calls APIBusiness.getLoginUser on a worker thread. On status 1 it saves the user into the
 * "user_info" preferences: single keys for the current account, plus one entry appended to each
 * comma-separated list (accountids, accountemails, accountnames, accountmobile, accounthead,
 * islogin). Appending to every list together keeps index i in each list pointing at the same
 * account. Outcomes come back to handler on the main thread as message codes.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.UserInfo;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;
import com.dalridor.utils.AccountMoreUtils;
import com.dalridor.utils.OfflineUtils;

public class UserLogin extends Activity {
	ImageView back;
	ImageView reg;
	Button login;
	TextView forgetpwd;
	EditText et1;
	EditText et2;
	private DetailFragment.LoadingWindow progress;
	/**
	 * Set on the main thread before the worker starts. It is cleared by the fail listener or at
	 * the end of doLogin, and clicks are ignored while it is true.
	 */
	private boolean isSubing=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);
		initViews();
	}

	void initViews() {
		back = (ImageView) this.findViewById(R.id.ul_iv_back);
		reg = (ImageView) this.findViewById(R.id.ul_iv_reg);
		login = (Button) this.findViewById(R.id.ul_btn_login);
		forgetpwd = (TextView) this.findViewById(R.id.ul_tv_forgetpwd);
		et1 = (EditText) this.findViewById(R.id.ul_et_1);
		et2 = (EditText) this.findViewById(R.id.ul_et_2);
		progress = new DetailFragment.LoadingWindow(UserLogin.this,back);
		progress.setStatusWait();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes to AccountManage explicitly instead of only finishing, the same as
				// onBackPressed.
				Intent intent = new Intent(UserLogin.this,
						AccountManage.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(UserLogin.this, UserRegister.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_from_left);
			}
		});
		forgetpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so closing RetrievePassword returns to it.
				Intent i = new Intent(UserLogin.this, RetrievePassword.class);
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_from_left);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The busy flag is tested first, so isEdit and its toasts are skipped entirely
				// while a request is running.
				if (isSubing==false&&isEdit()) {
					isSubing=true;
					progress.show();
					// The fields are locked while the worker reads their text, and handler
					// re-enables them whatever the outcome.
					et1.setEnabled(false);
					et2.setEnabled(false);
					new Thread(new Runnable() {
						@Override
						public void run() {
							doLogin();
						}
					}).start();
				}
			}
		});
	}
	
	void doLogin(){
		isSubing=true;
		UserInfo info = APIBusiness.getLoginUser(et1.getText()
				.toString(), et2.getText().toString(),
				new ApiRequset.FailListener() {
					@Override
					public void fail() {
						handler.sendEmptyMessage(2);
						isSubing=false;
					}
				});
		// Only status 1 writes anything to preferences; any other non-null answer just reports its
		// message.
		if (info != null && info.getStatus() == 1) {
			SharedPreferences userShare = getSharedPreferences(
					"user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = userShare.edit();
			editor.putInt("uid", info.getUid());
			editor.putString("email", info.getEmail());
			editor.putString("username",
					info.getUsername());
			editor.putString("mobile", info.getMobile());
			
			// Each list follows the same pattern. For example, with stored "7" and a new uid 12
			// the result is "7,12"; with nothing stored it is just "12".
			String accountids=userShare.getString("accountids", "");
			if(accountids!=null&&!accountids.equals("")){
				accountids+=","+Integer.toString(info.getUid());
			}else{
				accountids=Integer.toString(info.getUid());
			}
			editor.putString("accountids", accountids);
			
			String accountEmails=userShare.getString("accountemails", "");
			if(accountEmails!=null&&!accountEmails.equals("")){
				accountEmails+=","+info.getEmail();
			}else{
				accountEmails=info.getEmail();
			}
			editor.putString("accountemails", accountEmails);

			String accountName=userShare.getString("accountnames", "");
			if(accountName!=null&&!accountName.equals("")){
				accountName+=","+info.getUsername();
			}else{
				accountName=info.getUsername();
			}
			editor.putString("accountnames", accountName);

			String accountmobile=userShare.getString("accountmobile", "");
			if(accountmobile!=null&&!accountmobile.equals("")){
				accountmobile+=","+info.getMobile();
			}else{
				accountmobile=info.getMobile();
			}
			editor.putString("accountmobile", accountmobile);
			
			// Defaults to a single space rather than empty, so an account without an avatar still
			// adds an entry and accounthead stays the same length as the other lists. When there
			// is an avatar, the image is downloaded on this worker thread and the string
			// SDcardString returns for the uid is stored.
			String headpath=" ";
			if(info.getHeadStr()!=null&&!info.getHeadStr().equals(" ")){
				headpath=OfflineUtils.SDcardString(String.valueOf(info.getUid()),
						OfflineUtils.loadImageFromUrl(info.getHeadStr()),
						UserLogin.this);
			}
				
			String accounthead=userShare.getString("accounthead", "");
			if(accounthead!=null&&!accounthead.equals("")){
				accounthead+=","+headpath;
			}else{
				accounthead=headpath;
			}
			editor.putString("accounthead", accounthead);
			
			// An existing list is first passed through AccountMoreUtils.strChangeValue with "1",
			// then a "1" is appended for the new account.
			String isLogin=userShare.getString("islogin", "");
			if(isLogin!=null&&!isLogin.equals("")){
				isLogin=AccountMoreUtils.strChangeValue(isLogin, "1");
				isLogin+=","+1;
			}else{
				isLogin="1";
			}
			editor.putString("islogin", isLogin);	
				
			// The write finishes before the success message is sent, so AccountManage, started
			// from handler, reads the new values.
			editor.commit();
			Message msg=new Message();
			msg.what=info.getStatus();
			msg.obj=info.getMessage();
			handler.sendMessage(msg);
		} else if (info != null) {
			Message msg=new Message();
			msg.what=info.getStatus();
			// Joins whatever text is present. A message "A" and error "B" become "A,B", one of
			// them is used alone, and with neither the login_4_1 string is shown.
			if((info.getMessage()!=null)&&(info.getErrorStr()!=null)){
				msg.obj=info.getMessage()+","+info.getErrorStr();
			}else if((info.getMessage()!=null)&&(info.getErrorStr()==null)){
				msg.obj=info.getMessage();
			}else if((info.getMessage()==null)&&(info.getErrorStr()!=null)){
				msg.obj=info.getErrorStr();
			}else{
				msg.obj=this.getString(R.string.login_4_1);
			}
			handler.sendMessage(msg);	 
		}
		isSubing=false;
	}
	
	/**
	 * Runs on the main thread. Code 2 is a network failure, 0 shows the server text, and 1 shows
	 * it and opens AccountManage. Any other status only dismisses the window and unlocks the
	 * fields.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.dismiss();
			et1.setEnabled(true);
			et2.setEnabled(true);
			if (msg.what == 2) {
				showToast(UserLogin.this, getResources().getString(
						R.string.err_network), Toast.LENGTH_SHORT);
			} else if (msg.what == 0) {
				showToast(UserLogin.this, (String) msg.obj, Toast.LENGTH_SHORT);
			} else if (msg.what == 1) {
				showToast(UserLogin.this, (String) msg.obj, Toast.LENGTH_SHORT);
				Intent intent = new Intent(UserLogin.this,
						AccountManage.class);
				startActivity(intent);
				finish();
				finish();
			}
		}
	};
	
	/**
	 * Returns true only when every check passes. Each failed check shows exactly one toast: empty
	 * account, empty password, or an account matching a saved name, email or mobile entry.
	 */
	public boolean isEdit() {
		boolean isOk=false;
		SharedPreferences userShare = getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		String userName=userShare.getString("accountnames", "");
		String email=userShare.getString("accountemails", "");
		String mobile=userShare.getString("accountmobile", "");
		
		String account = et1.getText().toString();
		String password = et2.getText().toString();
		if (account == null || account.equals("")) {
			showToast(getApplicationContext(),
					getString(R.string.login_2_3), Toast.LENGTH_SHORT);
		} else {
			if (password == null || password.equals("")) {
				showToast(getApplicationContext(),
						getString(R.string.login_2_4), Toast.LENGTH_SHORT);
			} else {
				// refuse an account that is already stored on this device
				if (AccountMoreUtils.indexOfArray(userName, account) != -1) {
					showToast(getApplicationContext(),
							getString(R.string.login_2_5), Toast.LENGTH_SHORT);
				} else if (AccountMoreUtils.indexOfArray(email, account) != -1) {
					showToast(getApplicationContext(),
							getString(R.string.login_2_5), Toast.LENGTH_SHORT);
				} else if (AccountMoreUtils.indexOfArray(mobile, account) != -1) {
					showToast(getApplicationContext(),
							getString(R.string.login_2_5), Toast.LENGTH_SHORT);
				}else {
					isOk = true;
				}
			}
		}
		return isOk;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(UserLogin.this,
				AccountManage.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}
	
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queueing
	 * another toast. The context and duration from the first call stay in effect, because later
	 * calls only change the text.
	 */
	Toast toast = null;
	void showToast(Context context,String str, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, str, duration);
		} else {
			toast.setText(str);
		}
		toast.show();
	}

}
