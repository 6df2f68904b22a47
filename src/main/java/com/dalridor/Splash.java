/*
 * Shows a splash screen for three seconds, then opens either the guide or the main screen. A
 * background thread sleeps, runs checkVersion to build v and record whether an update exists, then
 * reads the first-launch flag. It posts 1 on first launch, after clearing the flag, or 0 otherwise
 * to h. h starts the chosen activity with v.version as the "update" extra and finishes the splash.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalridor.utils.VersionUtilities;

public class Splash extends Activity {

	VersionUtilities v;
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 第一次打开app

				Intent i = new Intent(Splash.this, com.dalridor.Guide.class);
				i.putExtra("update", v.version);
				startActivity(i);
				Splash.this.overridePendingTransition(
						R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				Splash.this.finish();
			} else {
				Intent i = new Intent(Splash.this, com.dalridor.DalriDorMain.class);
				i.putExtra("update", v.version);
				startActivity(i);
				Splash.this.overridePendingTransition(
						R.anim.umeng_socialize_fade_in,
						R.anim.umeng_socialize_fade_out);
				Splash.this.finish();
			}
		}
	};
	/**
	 * Name of the preferences file that holds the first-launch flag; under a different name no
	 * flag is stored yet, so the guide shows again.
	 */
	String IS_FIRST = "com.dalridor.v1.0.1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					// Must run before posting, because the handler reads v.version and v is
					// assigned only here.
					checkVersion();
					if (isFirstOpen()) {// 第一次打开app
						setOpened();
						h.sendEmptyMessage(1);
					} else {
						h.sendEmptyMessage(0);
					}
				} catch (Exception e) {

				}
			}

		}).start();

	}

	@Override
	public void onBackPressed() {
		// 当splash打开。。阻止返回。。
	}

	boolean isFirstOpen() {
		SharedPreferences sp = getSharedPreferences(IS_FIRST, Context.MODE_PRIVATE);
		// Defaults to true when the key was never written, which makes a fresh install count as a
		// first launch.
		return sp.getBoolean("isfirst", true);
	}

	void setOpened() {
		SharedPreferences sp = getSharedPreferences(IS_FIRST, Context.MODE_PRIVATE);
		sp.edit().putBoolean("isfirst", false).commit();
	}

	boolean checkVersion() {
		v = new VersionUtilities();
		boolean updated = v.checkUpdate(this);
		if (updated) {
			VersionUtilities.setUpdate(this, true);
		} else {
			VersionUtilities.setUpdate(this, false);
		}
		return updated;
	}
}
