/*
 * TextView with the night-mode receiver used by the other views in this package. Besides
 * committing true or false under NIGHT_MODE for ACTION_OPEN and ACTION_CLOSE, it logs open, close
 * or destroy at error level under the tag getAction.
 */
package com.dalridor.view.night;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class NTextView extends TextView {
	private Context context;
	private SharedPreferences sp;

	public NTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public NTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public NTextView(Context context) {
		super(context);
		this.context = context;
	}


	public boolean isNightMode = false;
	float alpha = (float) 0.25;
	/**
	 * Both colours, nbc and ntc start at -1 and the two remember flags start false; the receiver
	 * changes none of them.
	 */
	int backgroundColor = -1;
	int textColor = -1;

	boolean bcolorremmber = false;
	boolean tcolorremmber = false;

	int nbc = -1;
	int ntc = -1;
	BroadcastReceiver nightReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The preferences DalriDorMain reads the night mode from.
			sp = context.getSharedPreferences(NightMode.NIGHT_MODE, Context.MODE_PRIVATE);
			if (intent.getAction().equals(NightMode.ACTION_OPEN)) {
				sp.edit().putBoolean(NightMode.NIGHT_MODE, true).commit();
				// Logged after commit returns, so the message appears only once the write has been
				// attempted.
				Log.e("getAction","open");
			} else if (intent.getAction().equals(NightMode.ACTION_CLOSE)) {
				sp.edit().putBoolean(NightMode.NIGHT_MODE, false).commit();
				Log.e("getAction","close");
			} else if (intent.getAction().equals(NightMode.ACTION_DESTROY)) {
				Log.e("getAction","destroy");
			}
		}
	};
}
