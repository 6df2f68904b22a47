/*
 * Checks the server for a newer app version and fetches and installs it. The instance checkUpdate
 * asks APIBusiness synchronously and keeps a newer AppVersion in version. The static checkUpdate
 * shows a checking window and queries on a new thread. It posts codes to a Handler that opens an
 * UpdateWindow or shows an error toast, and shares isChecking and appVersion with that thread.
 * downFile, isSDcardAble and installNewApp fetch an APK and hand it to the installer.
 */
package com.dalridor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dalridor.APIBean.AppVersion;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.R;
import com.dalridor.base.request.ApiRequset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VersionUtilities {

	/**
	 * Set true by the worker thread in the static checkUpdate and cleared when it ends or its fail
	 * callback runs; while true, another call only shows a toast.
	 */
	public static boolean isChecking = false;
	public static boolean isDownloading = false;

	/**
	 * 检查更新
	 * 
	 * @param context
	 * @return true 有新版本
	 */
	public boolean checkUpdate(Context context) {

		// Becomes true only when the server answers with app_ok set and status exactly 1; status
		// 0, any other status, a null reply or an empty local version all return false.
		boolean hasNewVersion = false;
		String nowVersion = getVersion(context);

		if (nowVersion != null && !nowVersion.equals(""))
		{
			ApiRequset.FailListener failListener = new ApiRequset.FailListener() {
				@Override
				public void fail() {
					fail = true;
				}
			};
			// fail is only set by the listener passed to APIBusiness.checkUpdate, so once a call
			// on this instance has reported failure, later calls skip the request and return
			// false.
			if (!fail) {
				AppVersion appVersion = APIBusiness.checkUpdate(nowVersion,
						failListener);
				if (appVersion != null && appVersion.isApp_ok()) {
					if (appVersion.getStatus() != 0) {
						if (appVersion.getStatus() == 1) {
							hasNewVersion = true;
							this.version = appVersion;
						}
					}
				}
			}
		}

		return hasNewVersion;
	}

	/**
	 * 检测当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		// Falls back to the empty string when the package lookup fails, and both checkUpdate
		// methods then skip the server request.
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return version;
	}

	/**
	 * 检查版本更新
	 * 
	 * @param context
	 * @param parent
	 */
	public static void checkUpdate(final Context context, final View parent) {
		if (isChecking == true) {
			showToast(context,
					context.getResources().getString(R.string.checkupdate_checking),
					Toast.LENGTH_SHORT);
		} else {
			final CheckingUpdateWindow checkingUpdateWindow = new CheckingUpdateWindow(
					context, parent);
			checkingUpdateWindow.show();
			// The no-argument Handler binds to the calling thread's Looper, so this method must
			// run on a thread that has one, normally the UI thread, where the windows and toasts
			// are then shown.
			final Handler showWindowHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 0) {
						UpdateWindow updateWindow = new UpdateWindow(context, parent,
								0, appVersion);
						updateWindow.show();
					} else if (msg.what == 1) {
						UpdateWindow updateWindow = new UpdateWindow(context, parent,
								1, appVersion);
						updateWindow.show();
					} else if (msg.what == 2) {
						checkingUpdateWindow.dismiss();
					} else if (msg.what == 3) {
						showToast(context,
								context.getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT);
						checkingUpdateWindow.dismiss();
					}
				}
			};

			new Thread(new Runnable() {
				@Override
				public void run() {
					isChecking = true;
					String nowVersion = getVersion(context);
					if (nowVersion != null && !nowVersion.equals("")) {
						appVersion = APIBusiness.checkUpdate(nowVersion,
								new ApiRequset.FailListener() {
									@Override
									public void fail() {
										showWindowHandler.sendEmptyMessage(3);
										isChecking = false;
									}
								});
						if (appVersion != null && appVersion.isApp_ok()) {
							// Code 2 is queued before 0 or 1, so the checking window is dismissed
							// before the UpdateWindow opens; a status of 1 yields messages 2 then
							// 1 in that order.
							showWindowHandler.sendEmptyMessage(2);
							if (appVersion.getStatus() == 0)
								showWindowHandler.sendEmptyMessage(0);
							else if (appVersion.getStatus() == 1)
								showWindowHandler.sendEmptyMessage(1);
						}
						isChecking = false;
					} else {
						isChecking = false;
					}

				}
			}).start();
		}

	}

	/**
	 * 记录是否有更新
	 * 
	 * @param state
	 */
	public static void setUpdate(Context context, boolean state) {
		// Stored in the private preferences file VersionUtilities under hasUpdate; commit writes
		// synchronously, and hasUpdate returns false until this has been called.
		SharedPreferences sp = context
				.getSharedPreferences("VersionUtilities", Context.MODE_PRIVATE);
		sp.edit().putBoolean("hasUpdate", state).commit();
	}

	/**
	 * 检查是否有更新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasUpdate(Context context) {
		SharedPreferences sp = context
				.getSharedPreferences("VersionUtilities", Context.MODE_PRIVATE);
		boolean hasUpdate = sp.getBoolean("hasUpdate", false);
		return hasUpdate;
	}

	boolean fail = false;
	public AppVersion version;

	static AppVersion appVersion = null;

	/**
	 * static toast
	 */
	static Toast toast = null;

	/**
	 * 提示信息
	 * 
	 * @param context
	 * @param text
	 * @param duration
	 */
	static void showToast(Context context, String text, int duration) {
		// One static Toast is reused so a new message replaces the text already on screen instead
		// of queuing another; it stays tied to the context of the first call.
		if (toast == null)
			toast = Toast.makeText(context, text, duration);
		else
			toast.setText(text);
		toast.show();
	}
	static void  installNewApp(String filePath, Context mContext) {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 // The path becomes a file URI with the APK MIME type so that ACTION_VIEW is handled by
		 // the package installer.
		 intent.setDataAndType(Uri.parse("file://"+filePath), "application/vnd.android.package-archive");
		 mContext.startActivity(intent);
	}
	static boolean isSDcardAble()
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		else
			return false;
	}
	/**
	 * Returns true only after the whole body has been copied and both streams closed; any
	 * exception, including a null external cache directory, is printed and yields false.
	 */
	static  boolean downFile(String url,Context mContext) {
		boolean result = false;
		try {
			URL myFileUrl = new URL(url);
			 URLConnection conexion = myFileUrl.openConnection();
			 conexion.connect();
			 // getting file length
			 conexion.getContentLength();
			 // input stream to read file - with 8k buffer
			 InputStream input = new BufferedInputStream(myFileUrl.openStream());
			// Output stream to write file
			 String strSavePath=mContext.getExternalCacheDir().toString()+File.separator+"Tewang.apk";
			 // Any earlier Tewang.apk is deleted before writing, so each call starts from a fresh
			 // file at the same path.
			 if(new File(strSavePath).exists())
			 {
				 new File(strSavePath).delete();
			 }
			 OutputStream output = new FileOutputStream(strSavePath);
	
			 byte data[] = new byte[1024];
	
			 long total = 0;
			 int count;
	
			 while ((count = input.read(data)) != -1) {
			 total += count;
			 // writing data to file
			 output.write(data, 0, count);
			 }
			// flushing output
			 output.flush();
			// closing streams
			 output.close();
			 input.close();
			 result=true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		 
		
		return result;
	}
	
}
