/*
 * Builds a centred popup asking the user to log in: the login button closes it and opens
 * AccountManage with a slide transition, and cancel only closes it. The context must be an
 * Activity, because initWindow casts it to read the screen metrics and to set the transition.
 * show() and dismiss() forward to the PopupWindow built once in the constructor.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

// 弹出登录窗口
public class LoginWindow {
 Context context;
 PopupWindow window;
 TextView message;
 Button yes,no;
 View root,parent;
 DisplayMetrics dm = new DisplayMetrics();
 public LoginWindow(Context context, View parent){
	 this.context = context;
	 this.parent = parent;
	 initWindow();
 }
 void initWindow(){
	 ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	 root  = LayoutInflater.from(context).inflate(R.layout.login_popwin, null);
	 yes = (Button)root.findViewById(R.id.login);
	 no = (Button)root.findViewById(R.id.cancel);
	 yes.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			LoginWindow.this.dismiss();
			context.startActivity(new Intent(context,AccountManage.class));
			((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
		}
	});
	 no.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			LoginWindow.this.dismiss();
		}
	});
	 // Both sides come from the screen width; on a 1080-pixel-wide screen the popup is 810 by 540
	 // pixels.
	 window = new PopupWindow(root,dm.widthPixels*3/4,dm.widthPixels*1/2);
	 window.setFocusable(true);
	 window.setAnimationStyle(R.style.windowfade);
	 // With a background drawable set and outside touches enabled, a tap outside the popup closes
	 // it.
	 window.setBackgroundDrawable(new BitmapDrawable());
	 window.setOutsideTouchable(true);
 }
 public void show(){
	 window.showAtLocation(parent, Gravity.CENTER, 0, 0);
 }
 public void dismiss(){
	 window.dismiss();
 }
}
