/*
 * Lists the accounts kept in the "user_info" shared preferences as rows, and lets the user switch,
 * delete or log out accounts, change an avatar, and bind or unbind Sina and Tencent sharing. Every
 * change goes through loadAllUsers, which rereads the preferences through getUsers and rebuilds
 * all rows; iscompile records whether the rows are in edit (delete) mode. An avatar change runs
 * from ShowPickPhotoDialog to the camera or picker, then onActivityResult, then a background
 * upload in postHeadUrl, whose status codes reach handler; status 3 starts doGetheadImage, which
 * reports back with code 0 or 4. Share binding results come back separately through OAHandler.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.StatusResult;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.db.bean.AccountLists;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;
import com.dalridor.utils.AccountMoreUtils;
import com.dalridor.utils.ImageUtils;
import com.dalridor.utils.OfflineUtils;
import com.dalridor.utils.ShareUtils;
import com.dalridor.utils.StringUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountManage extends Activity {

	ImageView back;
	LinearLayout users;
	/**
	 * True while rows are built with delete controls; the back icon and the back key leave this
	 * mode instead of closing the activity.
	 */
	private boolean iscompile = false;
	private ImageView am_iv_complete;
	private ImageView am_iv_edit;
	TextView addAccount;
	DisplayMetrics dm;
	Button logout;
	Button shareSina,shareTengxun,shareWX;
	private ImageView changeHead;
	private Button loguot;
	/**
	 * Account whose avatar was tapped last. onActivityResult, postHeadUrl and handler code 3 read
	 * it for the file name and uid, and postHeadUrl does nothing while it is null.
	 */
	private AccountLists onclickAccount;
	/**
	 * List from the latest getUsers call; the next getUsers call recycles its bitmaps, so rows
	 * showing them must be rebuilt after every reload.
	 */
	private List<AccountLists> allAccountLists;
	/**
	 * Shown while an avatar upload and download run; each handler branch that ends the flow
	 * dismisses it.
	 */
	private DetailFragment.LoadingWindow progress;
	public static final String SAVE_PATH_IN_SDCARD="/dalridor-head/";
	/**
	 * Assigned at the end of initViews and handed to ShareUtils on each share button click, so it
	 * exists before any click can arrive.
	 */
	Handler OAHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanage);
		initViews();
	}
	
	/**
	 * Screen metrics are read first because the share bar, the rows and the add-account entry take
	 * their heights from dm.
	 */
	void initViews(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		back = (ImageView) findViewById(R.id.am_iv_back);
		users = (LinearLayout) findViewById(R.id.am_linear_login);
		addAccount=(TextView)findViewById(R.id.am_tv_addaccount);
		shareSina = (Button) findViewById(R.id.am_btn_sina);
		shareTengxun = (Button) findViewById(R.id.am_btn_texn);
		shareWX = (Button) findViewById(R.id.am_btn_wx);
		logout = (Button) findViewById(R.id.loguot);
		am_iv_edit = (ImageView) findViewById(R.id.am_iv_edit);
		am_iv_complete = (ImageView) findViewById(R.id.am_iv_complete);
		progress = new DetailFragment.LoadingWindow(AccountManage.this,back);
		progress.setStatusWait();
		// Starts one download thread per stored uid, passing no message, so these downloads never
		// post to handler or touch the progress window.
		refreshHead();
		LinearLayout am_linear_share = (LinearLayout)findViewById(R.id.am_linear_share);
		// The share bar is one third of the screen width tall, e.g. 1080 px wide gives 360 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, dm.widthPixels / 3);
		am_linear_share.setLayoutParams(layoutParams);
		actionLogout();
		onclickEditAcc();
		onclickCompleteAcc();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same logic as onBackPressed: in edit mode the rows are rebuilt without delete
				// controls and the edit icon comes back; otherwise the activity closes with a
				// slide-out animation.
				if (iscompile) {
					loadAllUsers(false);
					iscompile = false;
					am_iv_edit.setVisibility(View.VISIBLE);
					am_iv_complete.setVisibility(View.INVISIBLE);
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				}
			}
		});
		
		// First build of the rows; it needs dm, logout and the edit icons looked up above.
		loadAllUsers(false);
		shareSina.setOnClickListener(clickListener);
		shareTengxun.setOnClickListener(clickListener);
		shareWX.setOnClickListener(clickListener);
		
		// Sets the starting state of the bind buttons: an already authorized platform gets the
		// cancel icon on the right, otherwise the layout's own drawables stay.
		if (ShareUtils.isOauthed(this, SHARE_MEDIA.SINA)) {
			Drawable dl = getResources().getDrawable(R.drawable.weibo);
			Drawable dr = getResources().getDrawable(R.drawable.quxiao);
			shareSina.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
		}if (ShareUtils.isOauthed(this, SHARE_MEDIA.TENCENT)) {
			Drawable dl = getResources().getDrawable(R.drawable.weibo2);
			Drawable dr = getResources().getDrawable(R.drawable.quxiao);
			shareTengxun.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
		}
	
		// 0/1: Sina bound/unbound, 2/3: Tencent bound/unbound
		OAHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				super.handleMessage(msg);
				switch (msg.what) {
				case 0: {					
					Drawable dl = getResources().getDrawable(R.drawable.weibo);
					Drawable dr = getResources().getDrawable(R.drawable.quxiao);
					shareSina.setCompoundDrawablesWithIntrinsicBounds(dl, null, dr, null);
					break;
				}
				case 1: {					
					Drawable dl1 = getResources().getDrawable(R.drawable.weibo);
					Drawable dr1 = getResources().getDrawable(R.drawable.bangding);
					shareSina.setCompoundDrawablesWithIntrinsicBounds(dl1, null, dr1, null);					
					break;
				}
				case 2: {
					
					Drawable dl2 = getResources().getDrawable(R.drawable.weibo2);
					Drawable dr2 = getResources().getDrawable(R.drawable.quxiao);
					shareTengxun.setCompoundDrawablesWithIntrinsicBounds(dl2, null, dr2, null);

					break;
				}
				case 3: {										
					Drawable dl3 = getResources().getDrawable(R.drawable.weibo2);
					Drawable dr3 = getResources().getDrawable(R.drawable.bangding);
					shareTengxun.setCompoundDrawablesWithIntrinsicBounds(dl3, null, dr3, null);
					break;
				}
				default:
					break;
				}

			}
		};
	}
	
	/**
	 * Toggles authorization for the tapped platform: authorized calls unOA, otherwise OA, and the
	 * outcome arrives through OAHandler. The WeChat button also uses this listener but its id
	 * reaches the default branch, so its clicks do nothing here.
	 */
	View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {			
			UMSocialService controller = UMServiceFactory.getUMSocialService(AccountManage.this.getClass().getName(),RequestType.SOCIAL);
			switch (v.getId()) {

			case R.id.am_btn_sina:{
					boolean sinaOA = ShareUtils.isOauthed(AccountManage.this,SHARE_MEDIA.SINA);
					if (sinaOA) {
						ShareUtils.unOA(controller, AccountManage.this,SHARE_MEDIA.SINA, OAHandler);
					}else {
						ShareUtils.OA(controller, AccountManage.this,SHARE_MEDIA.SINA, OAHandler);
					}
		
				break;
			}case R.id.am_btn_texn:{
				boolean txOA = ShareUtils.isOauthed(AccountManage.this,SHARE_MEDIA.TENCENT);
				if (txOA) {
					ShareUtils.unOA(controller, AccountManage.this,SHARE_MEDIA.TENCENT, OAHandler);
				}else {
					ShareUtils.OA(controller, AccountManage.this,SHARE_MEDIA.TENCENT, OAHandler);
				}
	
			break;
		}

			default:
				break;
			}

		}

	};
	
	
	/**
	 * Rebuilds the account list from parallel comma-separated preference strings, where index i of
	 * every field belongs to the same account. For example accountids "12,34" with islogin "0,1"
	 * gives two accounts, the second logged in. Returns null when no ids are stored. Every field
	 * must have at least as many entries as ids, since String.split drops trailing empty entries
	 * and a shorter array throws ArrayIndexOutOfBoundsException; a non-numeric id throws
	 * NumberFormatException.
	 */
	public List<AccountLists> getUsers() {
		if (allAccountLists != null) {
			for (AccountLists acc : allAccountLists) {
				if (acc.getHeadStr() != null && !acc.getHeadStr().isRecycled()) {
					acc.getHeadStr().recycle();
					acc.setHeadStr(null);
				}
			}
			allAccountLists=null;
			System.gc();
		}		
		List<AccountLists> accountLists = null;
		SharedPreferences userShare = getSharedPreferences("user_info", MODE_PRIVATE);
		String accountids = userShare.getString("accountids", "");
		if (accountids != null && !accountids.equals("")) {
			String accountEmails = userShare.getString("accountemails", "");
			String accountName = userShare.getString("accountnames", "");
			String isLogin = userShare.getString("islogin", "");
			String mobile = userShare.getString("accountmobile", "");
			String head = userShare.getString("accounthead", "");
			String[] ids = accountids.split(",");
			String[] emails = accountEmails.split(",");
			String[] names = accountName.split(",");
			String[] logins = isLogin.split(",");
			String[] mobiles = mobile.split(",");
			String[] heads = head.split(",");
			accountLists = new ArrayList<AccountLists>();
			for (int i = 0; i < ids.length; i++) {
				AccountLists acc = new AccountLists();
				acc.setUid(Integer.parseInt(ids[i]));
				acc.setUsername(names[i]);
				acc.setEmail(emails[i]);
				acc.setMobile(mobiles[i]);
				acc.setLogin(logins[i].equals("1"));
				// A single space marks an account without a stored avatar; any other entry is
				// loaded as an image path.
				if(heads[i] != null && !heads[i].equals(" ")){					
					acc.setHeadStr(ImageUtils.sdcardtoBitmap(heads[i]));
				}
				accountLists.add(acc);
			}
		}
		return accountLists;
	}
	
	/**
	 * Clears and rebuilds all rows from preferences. With isedit true each row shows the delete
	 * toggle and gets no switch or avatar listeners; with isedit false it is the other way round.
	 * With no accounts it shows the logged-out placeholder instead.
	 */
	public void loadAllUsers(boolean isedit) {
		users.removeAllViews();
		allAccountLists = getUsers();
		if (allAccountLists != null) {
			am_iv_edit.setVisibility(View.VISIBLE);
			for (int i = 0; i < allAccountLists.size(); i++) {
				// Each row is one third of the screen width tall, e.g. 720 px gives 240 px.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dm.widthPixels / 3);
				final View v = LayoutInflater.from(this).inflate(R.layout.login, null);
				// The account is stored as the tag of the row and of the avatar so listeners read
				// it from the view rather than from the loop index.
				v.setTag(allAccountLists.get(i));
				final ImageView shanchu = (ImageView) v.findViewById(R.id.image1);
				final ImageView shanchuon = (ImageView) v.findViewById(R.id.image3);
				final Button deleteButton = (Button) v.findViewById(R.id.deleteButton);	
				ImageView login_iv_userhead = (ImageView) v.findViewById(R.id.login_iv_userhead);
				login_iv_userhead.setTag(allAccountLists.get(i));
				((TextView) v.findViewById(R.id.login_tv_1_1)).setText(allAccountLists.get(i).getUsername());
				((TextView) v.findViewById(R.id.login_tv_2_1)).setText(allAccountLists.get(i).getEmail());
				((TextView) v.findViewById(R.id.login_tv_3_1)).setText(allAccountLists.get(i).getMobile());
				if (allAccountLists.get(i).getHeadStr() != null) {
					login_iv_userhead.setBackgroundDrawable(new BitmapDrawable(allAccountLists.get(i).getHeadStr()));
				}				
				if (allAccountLists.get(i).isLogin()) {
					v.findViewById(R.id.login_iv_choice).setVisibility(View.VISIBLE);
					// Shown when any account is logged in; this branch never hides logout, so it
					// keeps whatever visibility it had when no row is logged in.
					logout.setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.login_iv_choice).setVisibility(View.INVISIBLE);
				}
				if (isedit) {
					shanchu.setVisibility(View.VISIBLE);
				} else {
					shanchu.setVisibility(View.INVISIBLE);
					// Outside edit mode, tapping an avatar records that view and its account and
					// opens the photo source popup.
					login_iv_userhead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							changeHead = (ImageView)view;
							onclickAccount = (AccountLists)view.getTag();
							ShowPickPhotoDialog();
						}
					});
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AccountLists acc = (AccountLists) view.getTag();
							// Switching is refused only when the tapped account is the sole one
							// and already logged in; with two or more accounts any tap switches
							// and rebuilds.
							if (allAccountLists.size() > 1 || !acc.isLogin()) {
								logout.setVisibility(View.VISIBLE);
								AccountMoreUtils.ChangeAccount(getApplicationContext(), acc);
								loadAllUsers(false);
								iscompile=false;
								am_iv_complete.setVisibility(View.INVISIBLE);
								am_iv_edit.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				// Deletion takes two steps: this icon reveals the confirm icon and the delete
				// button, and the confirm icon hides them again.
				shanchu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shanchuon.setVisibility(View.VISIBLE);
						shanchu.setVisibility(View.INVISIBLE);
						deleteButton.setVisibility(View.VISIBLE);
					}
				});
				shanchuon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						shanchu.setVisibility(View.VISIBLE);
						shanchuon.setVisibility(View.INVISIBLE);
						deleteButton.setVisibility(View.GONE);
					}
				});
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The account comes from the row tag; logout is hidden if it was logged
						// in, and then it is removed from storage.
						AccountLists acc = (AccountLists) v.getTag();
						if (acc.isLogin()) {
							logout.setVisibility(View.GONE);
						}
						AccountMoreUtils.removeAccount(getApplicationContext(), acc);
						// With one account left, the rows are rebuilt at once, which shows the
						// placeholder; otherwise its bitmap is recycled and only its row is taken
						// out.
						if (allAccountLists.size() == 1) {
							loadAllUsers(false);
						} else {
							if (acc.getHeadStr() != null && !acc.getHeadStr().isRecycled()) {
								acc.getHeadStr().recycle();
								acc.setHeadStr(null);
								System.gc();
							}
							allAccountLists.remove(acc);
							users.removeView(v);
						}
						// Reload from preferences so allAccountLists matches what removeAccount
						// stored; the rows are rebuilt since getUsers recycles the avatars they show.
						loadAllUsers(true);
						// After deletion, if accounts remain and the first is not logged in,
						// ChangeAccount is called on it and the rows stay in edit mode.
						if (allAccountLists != null && allAccountLists.size() > 0) {
							AccountLists al = allAccountLists.get(0);
							if (!al.isLogin()) {
								logout.setVisibility(View.VISIBLE);
								AccountMoreUtils.ChangeAccount(getApplicationContext(), al);
								iscompile = true;
								loadAllUsers(true);
								am_iv_complete.setVisibility(View.VISIBLE);
								am_iv_edit.setVisibility(View.INVISIBLE);
								
							}
						}
					}
				});			
				users.addView(v, layoutParams);
			}	
			// The add-account entry is one sixth of the screen width tall, e.g. 720 px gives 120
			// px; tapping it opens UserLogin and closes this activity.
			addAccount.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,dm.widthPixels/6);
			addAccount.setLayoutParams(layoutParams);			
			addAccount.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AccountManage.this,UserLogin.class));
					finish();
					overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
				}
			});
						
		} else {
			// No accounts: edit controls and logout are hidden and edit mode is reset, so the back
			// key closes the activity next time.
			am_iv_edit.setVisibility(View.INVISIBLE);
			am_iv_complete.setVisibility(View.INVISIBLE);
			iscompile = false;
			logout.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,dm.widthPixels / 3);
			View v = LayoutInflater.from(this).inflate(R.layout.unlogin, null);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AccountManage.this,UserLogin.class));
					finish();
					overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
				}
			});
			users.addView(v,layoutParams);
		}
	}
	
	/**
	 * Logging out hides the edit icon and logout, calls AccLogout, then rereads preferences so the
	 * rows show the new state.
	 */
	public void actionLogout() {
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				am_iv_edit.setVisibility(View.INVISIBLE);
				logout.setVisibility(View.GONE);
				showToast(AccountManage.this,getString(R.string.login_6_1),Toast.LENGTH_SHORT);
				AccountMoreUtils.AccLogout(getApplicationContext());
				loadAllUsers(false);
			}
		});
	}
	
	/**
	 * Entering edit mode swaps the edit icon for the complete icon and rebuilds the rows with
	 * delete controls.
	 */
	private void onclickEditAcc() {
		am_iv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				iscompile=true;
				am_iv_complete.setVisibility(View.VISIBLE);
				am_iv_edit.setVisibility(View.INVISIBLE);
				loadAllUsers(true);				
			}
		});
	}
	
	/**
	 * Leaving edit mode swaps the icons back and rebuilds the rows with switch and avatar
	 * listeners.
	 */
	private void onclickCompleteAcc() {
		am_iv_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				iscompile=false;				
				am_iv_complete.setVisibility(View.INVISIBLE);
				am_iv_edit.setVisibility(View.VISIBLE);
				loadAllUsers(false);				
			}
		});
	}
	
	/**
	 * Request 1 is the gallery pick: the content URI is resolved to a file path and uploaded,
	 * checked only for non-null data. Request 2 is the camera: the path is rebuilt with the same
	 * naming as in ShowPickPhotoDialog (MD5 of the username plus ".jpg", or the temp name), so
	 * both places must stay in step.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri photoUri = data.getData();
				String picString = doPhoto(photoUri);
				postHeadUrl(picString);
			}
			break;
		case 2:
			if (resultCode != RESULT_OK)
				break;
			String imageName="temp_avartar.jpg";
			if(onclickAccount!=null){
				imageName=StringUtils.MD5(onclickAccount.getUsername())+".jpg";
			}
			String picPath = getExternalCacheDir().toString() + "/headimage/"+imageName;
			postHeadUrl(picPath);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Makes sure the headimage folder under the external cache exists before the camera writes
	 * into it, then shows a popup with camera, gallery and cancel buttons; without an SD card only
	 * a toast is shown.
	 */
	public void ShowPickPhotoDialog() {
		if (!OfflineUtils.isSDcardAble()) {
			showToast(this, "SD已卸载,没有可用的图片...", Toast.LENGTH_SHORT);
		} else {
			File dir = new File(getExternalCacheDir().toString()+ "/headimage/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_layout, null);
			final PopupWindow pop=new PopupWindow(dialogView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, false);		
			pop.setAnimationStyle(R.style.windowfade);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);		
			pop.showAtLocation((View) dialogView.findViewById(R.id.leanerlayoutdialog), Gravity.BOTTOM, 0, 0);			
			dialogView.findViewById(R.id.take_photo_btn).setOnClickListener(
					new OnClickListener() {
						public void onClick(View view) {
							pop.dismiss();
							// The camera writes its full-size output to the file named here, which
							// onActivityResult request 2 later uploads.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								String imageName="temp_avartar.jpg";
								if(onclickAccount!=null){
									imageName=StringUtils.MD5(onclickAccount.getUsername())+".jpg";
								}
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(getExternalCacheDir().toString()+ "/headimage/"+imageName)));
							startActivityForResult(intent, 2);
						}
					});
			dialogView.findViewById(R.id.select_photo_btn).setOnClickListener(	new OnClickListener() {
						public void onClick(View arg0) {
							pop.dismiss();
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
							startActivityForResult(intent, 1);
						}
					});
			dialogView.findViewById(R.id.cancel_btn).setOnClickListener(
					new OnClickListener() {
						public void onClick(View arg0) {
							pop.dismiss();
						}
					});
		}
	}
	
	@Override
	public void onBackPressed() {
		if (iscompile) {
			loadAllUsers(false);
			iscompile = false;
			am_iv_edit.setVisibility(View.VISIBLE);
			am_iv_complete.setVisibility(View.INVISIBLE);
		} else {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}
	
	/**
	 * Uploads the avatar file on a new thread for onclickAccount. Status 1 becomes handler code 3,
	 * which starts the new avatar download; other statuses pass through as codes (0 error toast, 1
	 * forced logout, 4 toast and reload), and a failed request sends code 2.
	 */
	public void postHeadUrl(final String imagePath) {
		if (progress != null) {
			progress.show();
		}
		new Thread(new Runnable() {			
			@Override
			public void run() {	
				if(onclickAccount!=null){
					StatusResult result = APIBusiness.headUpdate(onclickAccount.getUid(),onclickAccount.getUsername().trim(),imagePath,new ApiRequset.FailListener() {
								@Override
								public void fail() {
									handler.sendEmptyMessage(2);
								}
							});
					if (result.getStatus() == 1) {
						Message msg=new Message();
						msg.what=3;
						msg.obj=result.getMessage();
						handler.sendMessage(msg);	
					}else {					
						Message msg=new Message();
						msg.what=result.getStatus();
						msg.obj=result.getMessage();
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread. Code 2 and code 0 end the flow with a toast; code 1 logs out; code
	 * 3 keeps the progress shown while the new avatar downloads; code 4 ends it and rebuilds the
	 * rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				if (progress != null) {
					progress.dismiss();
				}
				showToast(AccountManage.this,getResources().getString(R.string.err_network),Toast.LENGTH_SHORT);
				
			} else {				
				if (msg.what == 0) {
					if (progress != null) {
						progress.dismiss();
					}
					// An empty message falls back to the upload_head string so the toast is never
					// blank.
					if(((String)msg.obj).equals("")){
						showToast(AccountManage.this,getString(R.string.upload_head),Toast.LENGTH_SHORT);
					}else {
						showToast(AccountManage.this,(String)msg.obj,Toast.LENGTH_SHORT);						
					}
				} else if (msg.what == 1) {
					am_iv_edit.setVisibility(View.INVISIBLE);				
					logout.setVisibility(View.GONE);
					showToast(AccountManage.this,(String)msg.obj,Toast.LENGTH_SHORT);						
					AccountMoreUtils.AccLogout(getApplicationContext());
					loadAllUsers(false);
				}else if (msg.what == 3) {
					if(msg.obj!=null&&onclickAccount!=null){
						doGetheadImage(String.valueOf(onclickAccount.getUid()),(String)msg.obj);
					}else {
						if (progress != null) {
							progress.dismiss();
						}
						showToast(AccountManage.this,getString(R.string.upload_head),Toast.LENGTH_SHORT);
					}
				}else if (msg.what == 4) {	
					if (progress != null) {
						progress.dismiss();
					}
					showToast(AccountManage.this,(String)msg.obj,Toast.LENGTH_SHORT);
					loadAllUsers(false);
				}
			}
		}
	};
	
	/**
	 * Reads the file path from the MediaStore DATA column of the picked image; returns an empty
	 * string when the query gives no cursor.
	 */
	private String doPhoto(Uri photoUri) {
		String picPath = "";
		String[] pojo = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			picPath = cursor.getString(columnIndex);
		}
		return picPath;
	}
	
	// Downloads the avatar to the SD card; reports to the handler only when msg is given
	public void doGetheadImage(final String uid,final String msg) {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				String url = "http://forum.example/uc_server/avatar.php?uid="+ uid+ "&size=small";
				Log.e("AccountManager", "image url:" + url);
				String sdStr = OfflineUtils.SDcardString(String.valueOf(uid),OfflineUtils.loadImageFromUrl(url),AccountManage.this);
				if (msg != null) {					
					// A single-space result from SDcardString is treated as a failed save and
					// reported as code 0 with empty text; otherwise code 4 carries the upload
					// message and triggers a reload so the new avatar shows.
					if (sdStr.equals(" ")) {
						Message message = new Message();
						message.what = 0;
						message.obj = "";
						handler.sendMessage(message);
					} else {						
						Message message=new Message();
						message.what=4;
						message.obj=msg;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reads the stored ids, trims each one and starts a silent avatar download for it; nothing
	 * runs when no ids are stored.
	 */
	private void refreshHead() {
		SharedPreferences userShare = getSharedPreferences("user_info",MODE_PRIVATE);
		String accountids = userShare.getString("accountids", "");
		if (accountids != null && !accountids.equals("")) {
			String[] uid = accountids.split(",");
			for (int i = 0; i < uid.length; i++) {
				doGetheadImage(uid[i].trim(),null);
			}
		}
	}
	
    /**
     * One toast is reused, so a new message replaces the text on screen instead of queueing behind
     * the last; the context of the first call is kept.
     */
    Toast toast=null;
	void showToast(Context context,String text,int duration){
		if(toast==null){
			toast = Toast.makeText(context, text, duration);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
}
