/*
 * Builds the right-hand settings menu from the rightmenu layout, wires each entry to an action,
 * and keeps the push, image-loading and font-size settings in the SharedPreferences file named by
 * SETTINGS. The constructor casts the context to SimpleCallBack, and the popup windows and night
 * mode cast it to Activity, so the host must be both. Plain navigation entries only pass an index
 * to that callback. The offline download and clear actions run on worker threads and post numbered
 * messages to showWindowHandler, so popups are built on the thread that created this menu. The
 * download loop and the cancel button share the volatile offlineDownloading flag, and per-item
 * progress reaches the loading window through broadcasts.
 */
package com.dalridor.base.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.dalridor.APIBean.News;
import com.dalridor.R;
import com.dalridor.SimpleCallBack;
import com.dalridor.utils.NetWorkUtils;
import com.dalridor.utils.OfflineUtils;
import com.dalridor.utils.ScreenUtils;
import com.dalridor.utils.Utils;
import com.dalridor.utils.VersionUtilities;

import java.io.File;
import java.util.ArrayList;

public class RightMenu {
	/**
	 * Name of the preferences file used by every settings read and write in this class; the keys
	 * are push, image and fontsize.
	 */
	public static String SETTINGS = "settings";
	// menu的view对象
	private View menu;
	// 设置模块按钮
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private TextView t4;
	private TextView t4_1;
	private TextView t5;
	private TextView t6;
	private TextView t7;
	private TextView t8;
	private TextView t9;
	// 字号按钮
	private Button font1;
	private Button font2;
	private Button font3;
	// 版本更新按钮
	private RelativeLayout update;
	private TextView version;
	// 上下文对象
	private Context context;
	// 回调函数
	SimpleCallBack callBack;
	// 提供离线下载动画
	OffLineLoadingWindow offLineLoadingWindow;
	// 汇报离线清除情况
	OffLineClearWindow offLineClearWindow;
	// 标识推送服务是否开启
	boolean isPushAble = true;
	// 标识图片加载是否开启
	boolean isImageAble = false;
	// 标识当前是否为夜间模式
	boolean isNightMode = false;
	// 标识适用字体大小
	int fontSize = 0;
	// 标识离线是否下载中
	private volatile boolean offlineDownloading = false;

	// 离线下载状态监听
	BroadcastReceiver offLineDownLoadStatusReceiver = new BroadcastReceiver() {

		// Fires on OFFLINE_DOWNLOAD_NETERRO while a download runs: clearing the flag stops the
		// worker before its next item, and the null check covers an error that arrives before
		// handler code 0 has built the loading window.
		@Override
		public void onReceive(Context context, Intent intent) {
			offlineDownloading = false;
			if (offLineLoadingWindow != null) {
				offLineLoadingWindow.dismiss();
			}
			Toast.makeText(context,
					context.getResources().getString(R.string.err_network),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文对象
	 */
	public RightMenu(Context context) {
		this.context = context;
		// Throws ClassCastException when the context does not implement SimpleCallBack; every
		// plain navigation entry depends on this callback.
		this.callBack = (SimpleCallBack) context;
		initMenu();
	}

	/**
	 * 组件初始化和动作监听设置
	 */
	public void initMenu() {

		// Inflated with no parent; the caller attaches the view it gets from getMenu.
		menu = LayoutInflater.from(context).inflate(R.layout.rightmenu, null);

		t1 = (TextView) menu.findViewById(R.id.rm_tv2);
		t1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Entries t1, t2, t3, t8 and t9 send indices 0, 1, 2, 4 and 5 to the host; no
				// entry here sends 3.
				callBack.CallBack(0);
			}
		});

		t2 = (TextView) menu.findViewById(R.id.rm_tv3);
		t2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.CallBack(1);
			}
		});

		t3 = (TextView) menu.findViewById(R.id.rm_tv4);
		t3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.CallBack(2);
			}
		});

		// 离线下载
		t4 = (TextView) menu.findViewById(R.id.rm_tv6);
		t4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startOffLineDownLoad();
			}
		});

		// 清除离线数据
		t4_1 = (TextView) menu.findViewById(R.id.rm_tv6_1);
		t4_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startClearOffLineData();
			}
		});

		// 接收推送消息
		t5 = (TextView) menu.findViewById(R.id.rm_tv7);
		t5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changePushState();
			}
		});

		// 无图更新
		t6 = (TextView) menu.findViewById(R.id.rm_tv8);
		t6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeImageMode();
			}
		});

		// 夜间模式
		t7 = (TextView) menu.findViewById(R.id.rm_tv9);
		// The night-mode entry is hidden, but its listener and icon are still set, so
		// changeNightMode stays wired.
		t7.setVisibility(View.GONE);
		t7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeNightMode();
			}
		});

		t8 = (TextView) menu.findViewById(R.id.rm_tv11);
		t8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.CallBack(4);
			}
		});

		t9 = (TextView) menu.findViewById(R.id.rm_tv12);
		t9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				callBack.CallBack(5);
			}
		});

		// 字体大小
		font1 = (Button) menu.findViewById(R.id.rm_10_4);
		// Buttons map to sizes 0, 1, 2 in order, so font1 uses id rm_10_4 and font3 uses rm_10_2.
		font1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFontSize(0);
			}
		});

		font2 = (Button) menu.findViewById(R.id.rm_10_3);
		font2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFontSize(1);
			}
		});

		font3 = (Button) menu.findViewById(R.id.rm_10_2);
		font3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeFontSize(2);
			}
		});

		// 软件版本更新
		update = (RelativeLayout) menu.findViewById(R.id.rm_13);
		update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionUtilities.checkUpdate(context, update);
			}
		});

		version = (TextView) menu.findViewById(R.id.rm_13_2);
		version.setText(VersionUtilities.getVersion(context));

		// Must run before the set*Icon calls below, which read these fields rather than the
		// preferences.
		isPushAble = isPushAble();
		isImageAble = isImgLoadAble();
		isNightMode = isNightMode();
		fontSize = getFontSize();

		setPushIcon();
		setImgIcon();
		setNightIcon();
		setFontSizeIcon();

	}

	/**
	 * 利用handler在主线程显示和更新离线下载及离线清除窗口
	 */
	Handler showWindowHandler = new Handler() {
		// Codes: 0 builds and shows the loading window anchored on msg.obj, 1 sets its maximum
		// from arg1, 2 builds and shows the clear window, 3 reports the clear as finished. Codes 1
		// and 3 use windows made by 0 and 2; one thread's messages to one handler keep their
		// order, so the workers send them in that sequence.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				offLineLoadingWindow = new OffLineLoadingWindow(context,
						(View) msg.obj);
				offLineLoadingWindow.show();
			}
			if (msg.what == 1) {
				offLineLoadingWindow.setMax(msg.arg1);
			}
			if (msg.what == 2) {
				offLineClearWindow = new OffLineClearWindow(context,
						(View) msg.obj);
				offLineClearWindow.show();
			}
			if (msg.what == 3) {
				offLineClearWindow.clearOver();
			}
		};
	};

	/**
	 * 清除离线数据，其中sdcard是否存在条件判断是必要的
	 */
	void startClearOffLineData() {
		// Without an SD card nothing starts and only a toast is shown.
		if (OfflineUtils.isSDcardAble()) {
			Runnable r = new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = menu;
					showWindowHandler.sendMessage(msg);
					// Blocks this worker until the external cache directory is deleted, so code 3
					// is only queued after deletion returns.
					OfflineUtils.delFolder(context.getExternalCacheDir()
							+ File.separator);
					Message msg1 = new Message();
					msg1.what = 3;
					showWindowHandler.sendMessage(msg1);
				}
			};
			new Thread(r).start();
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.err_nosdcard_1),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 开始离线下载,下载动画利用Handler发消息返回主线程更新,其中sdcard的判断是必要的
	 */
	void startOffLineDownLoad() {

		// Checks the SD card, then the network; either failure shows its own toast and starts
		// nothing.
		if (OfflineUtils.isSDcardAble()) {
			if (NetWorkUtils.isOnline(context)) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(OfflineUtils.OFFLINE_DOWNLOAD_NETERRO);
				// Registered before the worker starts, so a network error during the first item
				// already stops the loop; the worker unregisters it at the end.
				context.registerReceiver(offLineDownLoadStatusReceiver, filter);
				// Set before the thread starts, so the loop condition is true on its first check.
				offlineDownloading = true;
				Runnable r = new Runnable() {

					@Override
					public void run() {

						Message msg = new Message();
						msg.what = 0;
						msg.obj = menu;
						showWindowHandler.sendMessage(msg);

						ArrayList<News> offLineDatas = OfflineUtils
								.offLineCustomColumns(context);
						// For example, 12 items set a progress maximum of 12, and each
						// OFFLINE_DOWNLOAD broadcast below adds one, so a full run fills the bar
						// exactly.
						int count = offLineDatas.size();
						Message msg1 = new Message();
						msg1.what = 1;
						msg1.arg1 = count;
						showWindowHandler.sendMessage(msg1);

						// The flag is checked before each item, so a cancel or network error stops
						// after the current item; items already saved are kept.
						for (int i = 0; i < offLineDatas.size()
								&& offlineDownloading; i++) {
							News n = offLineDatas.get(i);
							OfflineUtils.offLine(
									n.getnId() + "", n.getnContent(),
									n.getnImage(), context);
							context.sendBroadcast(new Intent(
									OfflineUtils.OFFLINE_DOWNLOAD));
						}
						// Sent whether the loop ran to the end or was stopped; the loading window
						// only reacts while its receiver is still registered.
						context.sendBroadcast(new Intent(
								OfflineUtils.OFFLINE_DOWNLOAD_OVER));
						try {
							// Any exception from unregistering is printed and ignored, so the
							// worker ends normally.
							context.unregisterReceiver(offLineDownLoadStatusReceiver);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				new Thread(r).start();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.err_network),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.err_nosdcard),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 判断当前推送是否已开启
	 */
	boolean isPushAble() {
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Push counts as on when no value has been saved.
		return sp.getBoolean("push", true);
	}

	/**
	 * 根据当前推送的开启并设置不同图标
	 */
	void setPushIcon() {
		Drawable d;
		Resources r;
		// The enabled state shows drawable no and the disabled state off; setImgIcon maps them the
		// other way round.
		if (isPushAble) {
			r = this.context.getResources();
			d = r.getDrawable(R.drawable.no);
			t5.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		} else {
			r = this.context.getResources();
			d = r.getDrawable(R.drawable.off);
			t5.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
	}

	/**
	 * 改变推送模式并持久化保存当前的状态
	 */
	void changePushState() {
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// The new state is committed before the push service is told to stop or start.
		if (isPushAble) {
			isPushAble = false;
			sp.edit().putBoolean("push", isPushAble).commit();
			System.out.println("stop");
			PushManager.stopWork(context);
			setPushIcon();
		} else {
			isPushAble = true;
			sp.edit().putBoolean("push", isPushAble).commit();
			System.out.println("start");
			// Restarts the push service with the value Utils returns for the api_key name.
			PushManager.startWork(context, 0,
					Utils.getMetaValue(context, "api_key"));
			setPushIcon();
		}
	}

	/**
	 * 判断当前图片加载模式是已开启
	 */
	boolean isImgLoadAble() {
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Image loading counts as on when no value has been saved.
		return sp.getBoolean("image", true);
	}

	/**
	 * 根据当前模式更改图标
	 */
	void setImgIcon() {
		Drawable d;
		Resources r;
		if (isImageAble) {
			r = this.context.getResources();
			d = r.getDrawable(R.drawable.off);
			t6.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		} else {
			r = this.context.getResources();
			d = r.getDrawable(R.drawable.no);
			t6.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
	}

	/**
	 * 图片加载模式更改并持久化保存
	 */
	void changeImageMode() {
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		if (isImageAble) {
			isImageAble = false;
			sp.edit().putBoolean("image", isImageAble).commit();
			setImgIcon();
		} else {
			isImageAble = true;
			sp.edit().putBoolean("image", isImageAble).commit();
			setImgIcon();
		}
	}

	/**
	 * 判断当前模式是否为夜间模式
	 */
	boolean isNightMode() {
		// Always returns false, so every new menu starts in day mode; night state lives only in
		// the isNightMode field of this instance.
		return false;
	}

	/**
	 * 根据当前模式设置图标
	 */
	void setNightIcon() {
		if (isNightMode) {
			t7.setText(R.string.rm_9_1);
			t7.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			t7.setText(R.string.rm_9);
			Resources r = this.context.getResources();
			Drawable d = r.getDrawable(R.drawable.right_icon_moon);
			t7.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
	}

	/**
	 * 更改当前模式并调整保存屏幕亮度
	 */
	void changeNightMode() {
		// Leaving night mode sets window and saved brightness to 150; entering it sets both to 1.
		// Both paths cast the context to Activity.
		if (isNightMode) {
			isNightMode = false;
			t7.setText(R.string.rm_9);
			Resources r = this.context.getResources();
			Drawable d = r.getDrawable(R.drawable.right_icon_moon);
			t7.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			ScreenUtils.setBrightness((Activity) this.context, 150);
			ScreenUtils.saveBrightness(this.context.getContentResolver(), 150);
		} else {
			isNightMode = true;
			t7.setText(R.string.rm_9_1);
			t7.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			// Auto brightness is turned off before the manual level is applied.
			if (ScreenUtils.isAutoBrightness(this.context
					.getContentResolver())) {
				ScreenUtils.stopAutoBrightness((Activity) this.context);
			}
			ScreenUtils.setBrightness((Activity) this.context, 1);
			ScreenUtils.saveBrightness(this.context.getContentResolver(), 1);
		}
	}

	/**
	 * 获取字体大小
	 */
	int getFontSize() {
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		// Defaults to 1, the middle button.
		return sp.getInt("fontsize", 1);
	}

	/**
	 * 根据当前字体状态设置图标
	 */
	void setFontSizeIcon() {
		// Only highlights the chosen button and never resets the others, so changeFontSize
		// restores all three first.
		if (fontSize == 0) {
			font1.setBackgroundResource(R.drawable.font_leftbg_on);
			font1.setTextColor(Color.WHITE);
		}
		if (fontSize == 1) {
			font2.setBackgroundResource(R.drawable.font_middlebg_on);
			font2.setTextColor(Color.WHITE);
		}
		if (fontSize == 2) {
			font3.setBackgroundResource(R.drawable.font_rightbg_on);
			font3.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 改变字体大小,持久化保存
	 */
	void changeFontSize(int size) {
		// Any int is saved; a value outside 0 to 2 is stored but highlights no button.
		this.fontSize = size;
		SharedPreferences sp = this.context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		sp.edit().putInt("fontsize", size).commit();
		// Resets all three to their normal drawables and black text before setFontSizeIcon
		// highlights one.
		font1.setBackgroundResource(R.drawable.font_0);
		font2.setBackgroundResource(R.drawable.font_1);
		font3.setBackgroundResource(R.drawable.font_2);
		font1.setTextColor(Color.BLACK);
		font2.setTextColor(Color.BLACK);
		font3.setTextColor(Color.BLACK);
		setFontSizeIcon();
	}

	/**
	 * Returns the inflated root, which is also the anchor view for both popup windows.
	 */
	public View getMenu() {
		return menu;
	}

	/**
	 * 离线数据清除提示窗口
	 * 
	 */
	class OffLineClearWindow {
		/**
		 * Status popup for one clear run, built by handler code 2 and closed two seconds after
		 * clearOver.
		 */
		PopupWindow window;
		View root;
		DisplayMetrics dm = new DisplayMetrics();
		View parent;
		Context context;
		TextView status;

		public OffLineClearWindow(Context context, View parent) {
			this.context = context;
			this.parent = parent;
			initWindow();
		}

		/**
		 * Casts the context to Activity for display metrics; the window is three quarters of the
		 * screen width wide and half of it tall, so 720 px gives 540 by 360.
		 */
		void initWindow() {

			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			root = LayoutInflater.from(context).inflate(
					R.layout.dialog_offlineclear, null);
			status = (TextView) root
					.findViewById(R.id.dialogofflineclear_tv_status);
			String clearing = context.getResources().getString(
					R.string.offline_clearing);
			status.setText(clearing);
			window = new PopupWindow(root, dm.widthPixels * 3 / 4,
					dm.widthPixels / 2);
			window.setAnimationStyle(R.style.windowfade);
			window.setFocusable(true);
		}

		/**
		 * Touches the TextView, so it must run on the handler's thread, as it does from code 3;
		 * the two-second pause runs on a worker that posts back to dismissHandler.
		 */
		public void clearOver() {
			String clearover = context.getResources().getString(
					R.string.offline_clearover);
			status.setText(clearover);
			Runnable r = new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						dismissHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			new Thread(r).start();
		}

		/**
		 * Bound to the thread that builds the window, so dismiss runs there and not on the
		 * sleeping worker.
		 */
		Handler dismissHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismiss();
			}
		};

		public void show() {
			window.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}

		public void dismiss() {
			window.dismiss();
		}
	}

	/**
	 * 离线下载动画类
	 * 
	 */
	class OffLineLoadingWindow {
		/**
		 * Download progress popup; show registers its receiver and dismiss unregisters it.
		 */
		PopupWindow window;
		View root;
		DisplayMetrics dm = new DisplayMetrics();
		View parent;
		Context context;
		ProgressBar progressBar;
		TextView status;
		Button cancelBtn;

		public OffLineLoadingWindow(Context context, View parent) {
			this.context = context;
			this.parent = parent;
			initWindow();
		}

		/**
		 * Replaces the starting maximum of 100 with the item count sent in code 1.
		 */
		public void setMax(int max) {
			progressBar.setMax(max);
		}

		public void initWindow() {

			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			root = LayoutInflater.from(context).inflate(
					R.layout.dialog_offlineloading, null);
			status = (TextView) root.findViewById(R.id.dialogoffline_tv_status);
			progressBar = (ProgressBar) root
					.findViewById(R.id.dialogoffline_probar);
			cancelBtn = (Button) root.findViewById(R.id.dialogoffline_btn_cancel);
			String loading = context.getResources().getString(
					R.string.offline_loading);
			status.setText(loading);
			// Placeholder values until code 1 brings the real item count.
			progressBar.setMax(100);
			progressBar.setProgress(0);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the outer flag so the worker stops before its next item, then closes
					// the window and unregisters its receiver.
					RightMenu.this.offlineDownloading = false;
					dismiss();
				}
			});
			window = new PopupWindow(root, dm.widthPixels * 3 / 4,
					dm.widthPixels / 2);
			window.setAnimationStyle(R.style.windowfade);
			window.setFocusable(true);
		}

		public void show() {
			window.showAtLocation(parent, Gravity.CENTER, 0, 0);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(OfflineUtils.OFFLINE_DOWNLOAD);
			intentFilter.addAction(OfflineUtils.OFFLINE_DOWNLOAD_OVER);
			// Listens for per-item and end broadcasts only while the window is shown.
			context.registerReceiver(receiver, intentFilter);
		}

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only two actions are registered, so any other action is the end signal.
				if (intent.getAction().equals(OfflineUtils.OFFLINE_DOWNLOAD)) {
					// Adds one per saved item; with a maximum of 12, the twelfth broadcast fills
					// the bar.
					int p = progressBar.getProgress();
					p++;
					progressBar.setProgress(p);
				} else {
					String loadover = context.getResources().getString(
							R.string.offline_over);
					status.setText(loadover);
					Runnable r = new Runnable() {

						@Override
						public void run() {
							try {
								// Keeps the finished text on screen for two seconds before
								// closing; any exception here is dropped.
								Thread.sleep(2000);
								dismissHandler.sendEmptyMessage(0);
							} catch (Exception e) {

							}

						}
					};
					new Thread(r).start();
				}

			}
		};

		Handler dismissHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dismiss();
			}
		};

		/**
		 * Unregistering a receiver that is not registered throws IllegalArgumentException; the
		 * catch lets a second dismiss pass without a crash.
		 */
		public void dismiss() {
			window.dismiss();
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
