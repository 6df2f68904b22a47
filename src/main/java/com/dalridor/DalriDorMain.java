/*
 * Runs the app's main news screen: a ViewPager of news columns with a scrolling tab strip, a
 * sliding side menu that switches between a left and a right menu depending on the page, and a
 * bottom popup menu that opens other screens. At creation it sets up the Baidu push notification
 * layout, starts push if the settings allow, and registers with the WeChat SDK. Then it builds the
 * views, wires the listeners and creates the bottom menu. The sliding menu's mode, the cached left
 * and right menu views, and the bottomMenu popup are shared by the focus, resume, click and
 * handler code. A broadcast with the NewsFragment.WITHOUT_ID action restarts the activity with a
 * "dontshow" extra, which skips the bottom-menu intro on the next focus.
 */
package com.dalridor;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dalridor.APIBean.AppVersion;
import com.dalridor.adapter.MainPagerAdapter;
import com.dalridor.base.BaseActivity;
import com.dalridor.base.listview.ScrollableTabView;
import com.dalridor.base.listview.ScrollingTabsAdapter;
import com.dalridor.base.menu.BottomMenu;
import com.dalridor.base.menu.LeftMenu;
import com.dalridor.base.menu.RightMenu;
import com.dalridor.fragment.NewsFragment;
import com.dalridor.utils.UpdateWindow;
import com.dalridor.utils.Utils;
import com.dalridor.utils.VersionUtilities;
import com.dalridor.view.night.NButton;
import com.dalridor.view.night.NImageView;
import com.dalridor.view.night.NightMode;

import java.util.ArrayList;

public class DalriDorMain extends BaseActivity implements SimpleCallBack {

	/**
	 * Static handle, assigned by regToWX during onCreate; it stays null until an instance has been
	 * created.
	 */
	public static IWXAPI api;
	void regToWX(){
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}
	String APP_ID = "YOUR_WX_APP_ID";

	private ViewPager viewPager;
	private ScrollableTabView mScrollableTabView;
	private ScrollingTabsAdapter mScrollingTabsAdapter;//主界面顶部title栏的适配器
	private NButton addmore;//顶部title栏的添加更多，ui可变的NButton
	private NImageView toptitle;
	private NImageView leftMenuToggle;//左menu的折叠按钮
	private NImageView rightMenuToggle;//右menu的折叠按钮
	private Button bottomMenuBtn;
	private RelativeLayout root;
	private BottomMenu bottomMenu;//底部控制menu操作类
	private BottomMenu.PopItemSelectedChange itemSelectedChange;//底部控制menu操作类的辅助action

	DisplayMetrics dm;
	private ArrayList<String> titles;
	/**
	 * Builds the tab titles from the "columns" preferences; if either custom_ids or custom_names
	 * is empty the eight built-in names are kept, otherwise both strings are split on commas, so
	 * "3,7" with "头条,深圳" yields two tabs; only the names are copied into titles.
	 */
	void initTitles() {
		// 初始化 tab栏目 各名子和相应ID

		String[] localCloumns = { "头条", "深圳", "国内", "国际", "财经", "人文", "综艺", "体育" };
		String[] localCloumnsIds = {"3", "7", "28" ,"13","16","25","22", "19"};

		titles = new ArrayList<String>();

		SharedPreferences sp = getSharedPreferences("columns", MODE_PRIVATE);
		String custom_ids = sp.getString("custom_ids", "");
		String custom_names = sp.getString("custom_names", "");
		// Empty branch: missing or blank custom values leave the defaults in place.
		if (custom_ids.equals("") || custom_names.equals("")) {
		} else {
			String[] columnIds = custom_ids.split(",");
			String[] columnNames = custom_names.split(",");
			localCloumns = columnNames;
			localCloumnsIds = columnIds;
		}
		
		// The number of tabs equals the number of names.
		for (int i = 0; i < localCloumns.length; i++) {
			titles.add(localCloumns[i]);
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tewngmain);
		
		// The custom notification builder is registered before push work starts in loginAPIKey.
		setNotifycation(); // 设置百度的推送的notifycation
		loginAPIKey(); // 百度API开启推送验证
		
		regToWX();//注册到微信SDK
		
		// initViews must run first, because setController and setBottomMenu use the views it
		// finds, and initTitles fills titles before the tab adapter is built.
		initViews();
		setLeftMenu();
		setController();
		setBottomMenu();
		
		// This receiver is unregistered in onDestroy, so register and unregister stay paired per
		// instance.
		IntentFilter filter = new IntentFilter();
		filter.addAction(NewsFragment.WITHOUT_ID);
		registerReceiver(resetReceiver, filter);
	}
	
	void loginAPIKey() {	// 百度API开启推送验证
		// Push is started only when the settings flag allows it, and the flag defaults to true
		// when the "push" key is absent.
		if (isPushAble())
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
	}
	
	boolean isPushAble() {	// 获得是否开始推送
		SharedPreferences sp = getSharedPreferences(RightMenu.SETTINGS, MODE_PRIVATE);
		return sp.getBoolean("push", true);
	}
	
	void unLoginAPIKey() {	// 关闭推送
		PushManager.stopWork(this);
	}
	
	void setNotifycation() {	// 百度notifycation的设置
		Resources resource = getResources();
		String pkgName = getPackageName();

		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.notification_custom_builder,
				R.id.notification_icon, R.id.notification_title,
				R.id.notification_text);
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(R.drawable.ic_launcher);
		cBuilder.setLayoutDrawable(R.drawable.ic_launcher);
		// Registers the builder under id 1.
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}
	
	boolean isNightMode(){	//判断夜间模式所
		SharedPreferences sp = getSharedPreferences(NightMode.NIGHT_MODE, MODE_PRIVATE);
		return sp.getBoolean(NightMode.NIGHT_MODE, false);
	}
	
	/**
	 * One-shot flag, so the bottom-menu intro and the update prompt run only on the first focus
	 * gain of this instance.
	 */
	boolean isFirst = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			if(isFirst){	//判断是否第一次 否的话不操作；true的话，如果有版本更新的，弹出更新提示
				try{
					// When the activity was started without extras, getExtras() returns null; the
					// resulting exception is caught and the normal first-focus path runs.
					if(getIntent().getExtras().getBoolean("dontshow")){
						bottomMenu.setDontAnim();
						isFirst = false;
						return;
					}
				}catch(Exception e){
					
				}

				showBottomMenu();
				isFirst = false;
				// The update prompt uses the AppVersion passed in the "update" extra; if showing
				// it throws, the exception is printed and setUpdate is not reached, so the pending
				// flag stays set.
				if(VersionUtilities.hasUpdate(this)){
					try{
						AppVersion version = (AppVersion)getIntent().getExtras().getSerializable("update");
						UpdateWindow window = new UpdateWindow(this, leftMenu, 1, version);
						window.show();
						VersionUtilities.setUpdate(this, false);
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
			}
		}
	}
	
	/**
	 * The Handler is created on the calling (UI) thread, so showing and dismissing the popup
	 * happen there; the background thread only posts message 0, waits 1500 ms, then posts message
	 * 1.
	 */
	void showBottomMenu() {	//显示底部menu，动画
		final Handler h = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what ==  0){
					bottomMenuBtn.setVisibility(Button.INVISIBLE);
					bottomMenu.setItemSelected(0);
					bottomMenu.showAtLocation(bottomMenuBtn, Gravity.BOTTOM, 0, 0);
				}else if(msg.what == 1){
					bottomMenu.dismiss();
				}
			}
		};
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					h.sendEmptyMessage(0);
					Thread.sleep(1500);
					h.sendEmptyMessage(1);
				} catch (Exception e) {
				}
			}
		}).start();
		
	}
	
	/**
	 * 初始化所有view
	 */
	void initViews() {
		// Screen metrics are read first because the tab view needs the width in pixels.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		viewPager = (ViewPager) findViewById(R.id.dalridor_viewpager);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
		
		// titles must be filled before ScrollingTabsAdapter is constructed from it.
		initTitles();
		mScrollableTabView = (ScrollableTabView) findViewById(R.id.dalridor_scrollabletabview);
		mScrollingTabsAdapter = new ScrollingTabsAdapter(this, titles);
		mScrollableTabView.setScreenWidth(dm.widthPixels);
		mScrollableTabView.setAdapter(mScrollingTabsAdapter);
		mScrollableTabView.setViewPage(viewPager);
		
		addmore = (NButton) findViewById(R.id.dalridor_btn_customtop);
		toptitle = (NImageView) findViewById(R.id.dalridor_iv_toptitle);
		leftMenuToggle = (NImageView) findViewById(R.id.dalridor_leftmenu);
		rightMenuToggle = (NImageView) findViewById(R.id.dalridor_rightmenu);
		root = (RelativeLayout) findViewById(R.id.root);
	}
	

	void setController() {	//设置各种监听
		addmore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The column editor is opened and this activity finished, so coming back creates a
				// new instance that rereads the saved columns.
				Intent i = new Intent(DalriDorMain.this, ColumnCustom.class);
				startActivity(i);
				finish();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		
		toptitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mScrollableTabView != null)
					mScrollableTabView.selectTab(position);
				if(position == 0){
					Log.e(DalriDorMain.this.getClass().getName(), "first");
					setLeftMenu();
				}else if(position == viewPager.getAdapter().getCount() -1){
					Log.e(DalriDorMain.this.getClass().getName(), "last");
					setRightMenu();
				}else{
					setMenuDisable();
				}
			}

		});
		
		leftMenuToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e(getClass().getName(), "leftMenuToggle");
				refreshtoOpenMenu(0);
			}
		});
		
		rightMenuToggle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e(getClass().getName(), "rightMenuToggle");
				refreshtoOpenMenu(1);
			}
		});
		
		getSlidingMenu().setOnClosedListener(new OnClosedListener() {
			
			@Override
			public void onClosed() {
				// After the sliding menu closes, it re-applies the same first/last/middle rule for
				// the current page.
				final int cur = viewPager.getCurrentItem();
				Log.e(getClass().getName(), "onClosed");
				if(cur == 0){
					setLeftMenu();
				}else if(cur == viewPager.getAdapter().getCount() -1){
					setRightMenu();
				}else{
					setMenuDisable();
				}
			}
		});
		
	}
	
	/**
	 * lr 0 sets the left menu and 1 the right; a background thread keeps posting lr to mHandler
	 * until the sliding menu reports the matching mode, then posts 2 so mHandler toggles the menu
	 * open; other lr values do nothing.
	 */
	void refreshtoOpenMenu(final int lr){
		if(lr == 0){
			setLeftMenu();
		}else if(lr == 1){
			setRightMenu();
		}
		new Thread(new Runnable() {
	
			@Override
			public void run() {
				if(lr == 0){
					while(getSlidingMenu().getMode() != SlidingMenu.LEFT){
						mHandler.sendEmptyMessage(lr);
						System.out.println("do l");
					}
					mHandler.sendEmptyMessage(2);
					System.out.println("do over");
				}else if(lr == 1){
					while(getSlidingMenu().getMode() != SlidingMenu.RIGHT){
						mHandler.sendEmptyMessage(lr);
						System.out.println("do r");
					}
					mHandler.sendEmptyMessage(2);
					System.out.println("do over");
				}
			}
		}).start();
		
	}
	
	public void toggleMenu(){
		getSlidingMenu().toggle(true);
	}
	
	void setMenuDisable(){
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	/**
	 * what 0 or 1 switches to the left or right menu only if the mode differs; any other value
	 * toggles the menu with animation.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				if(getSlidingMenu().getMode() != getSlidingMenu().LEFT)
					setLeftMenu();
			}else if(msg.what == 1){
				if(getSlidingMenu().getMode() != getSlidingMenu().RIGHT)
					setRightMenu();
			}else{
				toggleMenu();
			}
		}
	};
	private View leftMenu;
	/**
	 * The left menu view is built once and reused; touch mode is set back to full screen, which
	 * undoes setMenuDisable.
	 */
	void setLeftMenu(){
		if(leftMenu==null)
			leftMenu = new LeftMenu(this).getMenu();
		getSlidingMenu().setMenu(leftMenu);
		getSlidingMenu().setMode(getSlidingMenu().LEFT);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	private View rightMenu;
	/**
	 * Mirrors setLeftMenu for the right side, with its own cached view and shadow.
	 */
	void setRightMenu(){
		if(rightMenu==null)
			rightMenu = new RightMenu(this).getMenu();
		getSlidingMenu().setMenu(rightMenu);
		getSlidingMenu().setMode(getSlidingMenu().RIGHT);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow_r);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	/**
	 * The bottom button hides itself while the popup shows, and the dismiss listener makes it
	 * visible again after a 300 ms pause on the calling thread.
	 */
	void setBottomMenu() {
		bottomMenuBtn = (Button) findViewById(R.id.dalridor_btn_bottommenu);
		bottomMenuBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomMenuBtn.setVisibility(Button.INVISIBLE);
				bottomMenu.setItemSelected(0);
				bottomMenu.showAtLocation(root, Gravity.BOTTOM, 0, 0);
			}
		});
		
		// On selection it runs the action for the selected index, then dismisses the popup; the
		// return value is always 0.
		itemSelectedChange = new BottomMenu.PopItemSelectedChange() {

			@Override
			public int ItemSelectedChange() {
				Log.d("", "bottomMenu selected : " + bottomMenu.getSelected());
				doBottomAction(bottomMenu.getSelected());
				bottomMenu.dismiss();
				return 0;
			}
		};
		
		bottomMenu = new BottomMenu(this, itemSelectedChange);
		
		bottomMenu.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				try {
					Thread.currentThread().sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bottomMenuBtn.setVisibility(Button.VISIBLE);
			}
		});
	}
	/**
	 * Index 1 opens the disclose popup and indexes 2 to 7 each open one activity; any other index,
	 * including 0, does nothing.
	 */
	void doBottomAction(int index){
		switch(index){
		case 1:
			disclosePopWin();
			break;
		case 2:
			Intent i3 = new Intent(this, DigitalNewspaper.class);
			startActivity(i3);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 3:
			Intent i4 = new Intent(this, DalridorWeibo.class);
			startActivity(i4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 4:
			Intent i5 = new Intent(this, Forum.class);
			startActivity(i5);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 5:
			Intent i6 = new Intent(this, NewspaperSubscription.class);
			startActivity(i6);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 6:
			Intent i7 = new Intent(this, NewsSearch_v2.class);
			startActivity(i7);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 7:
			Intent i2 = new Intent(this, VoteList.class);
			startActivity(i2);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		}
	}
	private PopupWindow discolsePopwin;
	/**
	 * Finishes this activity and starts a fresh one with CLEAR_TOP and "dontshow" set to true, so
	 * the new instance skips the bottom-menu intro in onWindowFocusChanged.
	 */
	BroadcastReceiver resetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			startActivity(new Intent(context, DalriDorMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra("dontshow", true));
			overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
			
		}
	};
	/**
	 * The popup is inflated and wired on the first call only; later calls just show the cached
	 * window again at the bottom of root.
	 */
	private void disclosePopWin(){
		if(discolsePopwin==null){
			View v = LayoutInflater.from(this).inflate(R.layout.disclose_popwin, null);
			v.findViewById(R.id.disclose_call).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Places a phone call to the number stored in R.string.disclose_phone.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"
									+ getResources().getString(
											R.string.disclose_phone)));
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
					discolsePopwin.dismiss();
				}
			});
			v.findViewById(R.id.disclose_app).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					discolsePopwin.dismiss();
					Intent i2 = new Intent(DalriDorMain.this, Disclose.class);
					startActivity(i2);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				}
			});
			v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel resets the bottom menu's selection to 0 before closing.
					if (bottomMenu != null) {
						bottomMenu.setItemSelected(0);
					}
					discolsePopwin.dismiss();
				}
			});
			discolsePopwin = new PopupWindow(this);
			discolsePopwin.setContentView(v);
			discolsePopwin.setFocusable(true);
			discolsePopwin.setWidth(LayoutParams.MATCH_PARENT);
			discolsePopwin.setHeight(LayoutParams.WRAP_CONTENT);
			discolsePopwin.setFocusable(true);
			discolsePopwin.setAnimationStyle(R.style.bottom_menu_animations);
			// A translucent black background behind the popup content.
			ColorDrawable dw = new ColorDrawable(0xaa000000);
			discolsePopwin.setBackgroundDrawable(dw);
			
		}
		discolsePopwin.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Dismisses the bottom menu whenever the activity resumes, for example after returning
		// from a screen it launched.
		bottomMenu.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resetReceiver);
	}

	@Override
	public void CallBack(int action) {
		switch(action){
		case 0:
			Intent i = new Intent(this, AccountManage.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 1:
			Intent i1 = new Intent(this, MyFavorite.class);
			startActivity(i1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 2:
			SharedPreferences userSP = getSharedPreferences("user_info", MODE_PRIVATE);
			// uid is stored as an int, default 0, and turned into a string, so "0" means no
			// logged-in user; with an empty username this shows the login window instead of
			// MyDiscuss.
			String uid = userSP.getInt("uid", 0)+"";
			String username = userSP.getString("username", "");
			if(uid.equals("0") || username.equals("")){
				LoginWindow lw = new LoginWindow(this, toptitle);
				lw.show();
			}else{
				Intent i2 = new Intent(this, MyDiscuss.class);
				startActivity(i2);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
			break;
		case 4:
			Intent i4 = new Intent(this, SuggestionFeedback.class);
			startActivity(i4);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		case 5:
			Intent i5 = new Intent(this, About.class);
			startActivity(i5);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;
		}
	}
	long lastBackTime = 0;
	Toast toast = null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with the side menu open gets default handling; otherwise two presses within 2000 ms
		// exit: a press at 10000 ms shows the toast, and a second at 11500 ms (1500 ≤ 2000)
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(getSlidingMenu().isMenuShowing()){
				return super.onKeyDown(keyCode, event);
			}
			else{
				// lastBackTime starts at 0, so the first press always shows the toast.
				if((System.currentTimeMillis()-lastBackTime)>2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					lastBackTime=System.currentTimeMillis();
				}else {
					this.finish();
				}
		    } 
		    return true; 	
		}else{
			return super.onKeyDown(keyCode, event);
		}
		  
	}

	/**
	 * Reuses a single Toast, so repeated calls replace its text instead of queueing new toasts;
	 * the context of the first call stays with it.
	 */
	void showToast(Context context, String text, int duration){
		if(toast == null){
			toast = Toast.makeText(context, text, duration);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
}
