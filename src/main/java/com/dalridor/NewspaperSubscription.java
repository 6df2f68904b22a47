/*
 * A form for ordering a newspaper with name, phone, address and copy count. The submit button
 * checks the form with isInfoOk, disables the fields and runs doSub on a worker thread. doSub
 * posts code 4 on success, which shows the server's message and closes the screen, code 3 when the
 * server refuses, or code 1 on network failure; codes 3 and 1 enable the fields again.
 * requestIntroduce fetches an explanatory text in parallel, caches it in SharedPreferences with
 * its dateline, and code 6 shows the cached text or a default string. isSubing allows one
 * submission at a time.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.Explain;
import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.utils.StringUtils;

public class NewspaperSubscription extends Activity{
	ImageView back;
	
	ImageView sub;
	EditText name;
	EditText phone;
	EditText address;
	EditText count;
	TextView intdu;
	
	/**
	 * Set by the click handler before the worker starts and cleared at the end of doSub.
	 */
	boolean isSubing = false;

	/**
	 * Code 0 shows a fixed confirmation and closes the screen, code 2 does nothing, and code 5
	 * shows the text carried in the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					showToast(
							NewspaperSubscription.this,
							getResources()
									.getString(R.string.newssub_5),
							Toast.LENGTH_LONG);
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_from_right);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {

					name.setEnabled(true);
					phone.setEnabled(true);
					address.setEnabled(true);
					count.setEnabled(true);
					Toast.makeText(
							NewspaperSubscription.this,
							getResources()
									.getString(R.string.err_network),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
			} else if (msg.what == 3) {
				try {
					name.setEnabled(true);
					phone.setEnabled(true);
					address.setEnabled(true);
					count.setEnabled(true);
					Toast.makeText(
							NewspaperSubscription.this,
							(String) msg.obj,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {
					Toast.makeText(NewspaperSubscription.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(
							R.anim.in_from_left,
							R.anim.out_from_right);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 5){
				try {
					Log.i("","------------requestIntroduce---------------" + (String) msg.obj);
					if(intdu!=null){
						intdu.setText((String) msg.obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 6){
				try {
					if(intdu!=null){
						// Reached after both a successful fetch and a failed one, so the text
						// shown is whatever getMessage finds: the saved text or the default.
						intdu.setText(getMessage()[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newspapersubscription);

		initViews();
	}
	
	void initViews(){
		back = (ImageView)findViewById(R.id.newssub_iv_back);
		sub = (ImageView)findViewById(R.id.newssub_iv_sub);
		
		name = (EditText)findViewById(R.id.newssub_et_1);
		phone = (EditText)findViewById(R.id.newssub_et_2);
		address = (EditText)findViewById(R.id.newssub_et_3);
		count = (EditText)findViewById(R.id.newssub_et_4);
		intdu = (TextView)findViewById(R.id.newssub_tv_introduce);
		
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		
		sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInfoOk() && !isSubing){
					isSubing = true;
					name.setEnabled(false);
					phone.setEnabled(false);
					address.setEnabled(false);
					count.setEnabled(false);
					
					new Thread(new Runnable(){

						@Override
						public void run() {
							doSub();
						}}).start();
				}
			}
		});
		// The explanation is requested as soon as the form is built, independent of any
		// submission.
		requestIntroduce();
	}
	
	void requestIntroduce(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				Log.d("","requestIntroduce()----------");
				Explain explain = APIBusiness.getExplain(Explain.Type.DY,new ApiRequset.FailListener() {
					@Override
					public void fail() {
						handler.sendEmptyMessage(6);

					}
				});
				if(explain != null){
					
					// The saved dateline, or "0" when nothing has been saved yet.
					String _lastdateline = getMessage()[1];
					Log.d("","requestIntroduce()----------"+explain.geteContent());
					String apimsg = explain.geteContent();
					String lastdateline = explain.geteDataling();
					// Only a non-empty dateline that differs from the saved one overwrites the
					// cache; with nothing saved, any non-empty dateline other than "0" is stored.
					if(!StringUtils.isEmpty(lastdateline) && !_lastdateline.equals(lastdateline)){
						saveMessage(apimsg,lastdateline);
					}
					handler.sendEmptyMessage(6);
				}
			}}
		).start();
	}
	private void saveMessage(String msg,String dateline){
		// Both keys are prefixed with the class's simple name and live in a preferences file of
		// the same name, matching getMessage.
		String pre = NewspaperSubscription.class.getSimpleName();
		String key1 = pre + "lastdateline";
		String key2 = pre + "msg";
		SharedPreferences sp = getSharedPreferences(pre, Context.MODE_PRIVATE);
		// Written as two separate commits, text first and dateline second.
		sp.edit().putString(key2, msg).commit();
		sp.edit().putString(key1, dateline).commit();
	}
	/**
	 * 
	 * @return String[0]:msg String[1]:lastdateline
	 */
	private String[] getMessage() {

		// Used for the text when no explanation has been saved yet.
		String defaultmsg = getResources().getString(R.string.newsspaper);
		String pre = NewspaperSubscription.class.getSimpleName();
		String key1 = pre + "lastdateline";
		String key2 = pre + "msg";
		SharedPreferences sp = getSharedPreferences(pre, Context.MODE_PRIVATE);

		String msg = sp.getString(key2, defaultmsg);
		String lastdateline = sp.getString(key1, "0");

		String[] datas = { msg, lastdateline };
		return datas;
	}
	
	/**
	 * Runs on the worker thread and reads the form fields there.
	 */
	void doSub(){
		isSubing = true;
		
		String name = this.name.getText().toString();
		String tel = phone.getText().toString();
		String address = this.address.getText().toString();
		String count = this.count.getText().toString();
		
		StatusResult sr = APIBusiness.newspaperSubscription(name, tel, address, count,
				new ApiRequset.FailListener() {
					@Override
					public void fail() {
						handler.sendEmptyMessage(1);
					}
				});
		// Success needs isSend and status 1, and status 0 means a refusal; any other result posts
		// no message and leaves the fields disabled.
		if (sr != null && sr.isSend() && sr.getStatus() == 1) {

			Message m = new Message();
			m.what = 4;
			m.obj = sr.getMessage();
			handler.sendMessage(m);
		} else if (sr != null && sr.isSend() && sr.getStatus() == 0) {
			Message m = new Message();
			m.what = 3;
			m.obj = sr.getMessage();
			handler.sendMessage(m);
		}
		
		// Cleared on every path, so the button can submit again.
		isSubing = false;
	}
	
	/**
	 * **检测订阅报纸信息**
 	 */
	boolean isInfoOk(){
		// Fields are checked in order, and the first failing one shows its own message and returns
		// false. The phone must parse as a long, so "12345" passes and "12-34" fails. The count
		// must parse as an int, so "3" passes and "2.5" fails.
		boolean isOk = false;
		
		if (name.getText().toString().length() == 0){
			showToast(this,
					getResources().getString(R.string.newssub_1_1),
					Toast.LENGTH_LONG);
		}
		else if (phone.getText().toString().length() == 0){
			showToast(this,
					getResources().getString(R.string.newssub_2_1),
					Toast.LENGTH_LONG);
		}
		else{
			String tel = phone.getText().toString();
			try{
				Long.valueOf(tel);
			}catch(Exception e){
				showToast(this,
						getResources().getString(R.string.newssub_2_2),
						Toast.LENGTH_LONG);
				return isOk;
			}
			if (address.getText().toString().length() == 0){
				showToast(this,
						getResources().getString(R.string.newssub_3_1),
						Toast.LENGTH_LONG);
			}else if (count.getText().toString().length() == 0){
				showToast(this,
						getResources().getString(R.string.newssub_4_1),
						Toast.LENGTH_LONG);
			}else{
				String countText = count.getText().toString();
				try{
					Integer.valueOf(countText);
				}catch(Exception e){
					showToast(this,
							getResources().getString(R.string.newssub_4_2),
							Toast.LENGTH_LONG);
					return isOk;
				}
				isOk = true;
			}
		}
		return isOk;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}
	
	/**
	 * One Toast is reused, so a new message replaces the current text instead of queuing behind
	 * it.
	 */
	Toast toast = null;
	
	void showToast(Context context,
			String text, int duration){
		// The duration is applied only when the Toast is first created; later calls change only
		// the text.
		if (toast == null){
			toast = Toast.makeText(context,
					text, duration);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
}
