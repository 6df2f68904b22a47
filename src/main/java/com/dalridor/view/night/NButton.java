/*
 * Button whose receiver records night-mode broadcasts in shared preferences: ACTION_OPEN stores
 * true and ACTION_CLOSE stores false under the NIGHT_MODE key of the NIGHT_MODE file, while
 * ACTION_DESTROY does nothing.
 */
package com.dalridor.view.night;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("NewApi") public class NButton extends Button {
	private Context context;
	private SharedPreferences sp;

	public NButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;}

	public NButton(Context context, AttributeSet attrs) {
		super(context, attrs);}

	public NButton(Context context) {
		super(context);this.context = context;

	}

	/**
	 * The receiver writes only the preference, never this field, so it stays false unless other
	 * code sets it.
	 */
	public boolean isNightMode = false;



	float alpha = (float) 0.25;
	BroadcastReceiver nightReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The preferences DalriDorMain reads the night mode from.
			sp = context.getSharedPreferences(NightMode.NIGHT_MODE, Context.MODE_PRIVATE);
			// The preferences are fetched again on every broadcast through the receiver's context,
			// not the view's.
			if (intent.getAction().equals(NightMode.ACTION_OPEN)) {
				sp.edit().putBoolean(NightMode.NIGHT_MODE, true).commit();
			} else if (intent.getAction().equals(NightMode.ACTION_CLOSE)) {
				sp.edit().putBoolean(NightMode.NIGHT_MODE, false).commit();

			} else if (intent.getAction().equals(NightMode.ACTION_DESTROY)) {

			}
		}
	};

}
