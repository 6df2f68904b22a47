/*
 * Shows a centred popup holding the "checking update" status text, built on the offline-clear
 * dialog layout, with show and dismiss wrapping the PopupWindow.
 */
package com.dalridor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalridor.R;

public class CheckingUpdateWindow {
	PopupWindow window;
	Context context;
	TextView status;
	View root,parent;
	DisplayMetrics dm = new DisplayMetrics();
	
	public CheckingUpdateWindow(Context _context, View _parent)
	{
		context = _context;
		parent = _parent;
		initWindow();
	}
	/**
	 * The context is cast to Activity to read the screen metrics, so this class needs an Activity.
	 */
	void initWindow(){
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		root = LayoutInflater.from(context).inflate(R.layout.dialog_offlineclear, null);
		status = (TextView) root.findViewById(R.id.dialogofflineclear_tv_status);
		String checking = context.getResources().getString(R.string.checkupdate_status);
		status.setText(checking);
		
		// Size comes from screen width only: on a 1080-pixel-wide screen the popup is 810 by 540.
		window = new PopupWindow(root,dm.widthPixels*3/4, dm.widthPixels/2);
		window.setAnimationStyle(R.style.windowfade);
		window.setFocusable(true);
		// With a background set and outside touch enabled, a tap outside the popup closes it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
	}
	
	public void show()
	{

		window.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
	}
	public void dismiss()
	{
		window.dismiss();
	}

}
