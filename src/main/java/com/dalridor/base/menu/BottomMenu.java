/*
 * Shows the bottom_menu layout in a full-width PopupWindow with a transparent background and the
 * windowupdown animation; its height is the sum of two drawables' intrinsic heights. The
 * SildingLayout inside owns the selection. BottomMenu copies that selection into selected when it
 * is built, on every layout change and after setItemSelected. It forwards each change to the
 * PopItemSelectedChange given to the constructor, which may be null.
 */
package com.dalridor.base.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalridor.R;

public class BottomMenu extends PopupWindow  {
	private View mMenuView;
	private PopItemSelectedChange popItemSelectedChange;
	private int selected; // 当前选择项
	private SildingLayout sildingLayout;

	/**
	 * 底部菜单项选择时触发的事件
	 * 
	 */
	public interface PopItemSelectedChange {
		
		/**
		 * Called after selected has been updated; BottomMenu ignores the returned int.
		 */
		public int ItemSelectedChange();

	}

	/**
	 * 构造函数，需要传递该弹出window的activity和选项变化时的监听方法
	 * 
	 * @param context
	 * @param popitemSelectedChange
	 */
	public BottomMenu(Activity context,
			PopItemSelectedChange popitemSelectedChange) {
		super(context);
		this.popItemSelectedChange = popitemSelectedChange;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.bottom_menu, null);

		// The handle button closes the popup.
		mMenuView.findViewById(R.id.sid_hand_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		sildingLayout = (SildingLayout) mMenuView.findViewById(R.id.silding);

		selected = sildingLayout.getSelected();
		sildingLayout.setItemSelectedChange(new SildingLayout.ItemSelectedChange() {

			@Override
			public int ItemSelectedChange() {
				// The value is read again before notifying, so a listener that calls getSelected
				// sees the new item.
				selected = sildingLayout.getSelected();
				if (BottomMenu.this.popItemSelectedChange != null)
					BottomMenu.this.popItemSelectedChange.ItemSelectedChange();
				return 0;
			}
		});
		// 设置弹出窗体的View
		super.setContentView(mMenuView);
		mMenuView.setFocusable(true); // menu菜单获得焦点 如果没有获得焦点menu菜单中的控件事件无法响应
	
		// 设置弹出窗体的宽
		super.setWidth(ViewGroup.LayoutParams.FILL_PARENT);

		 Log.i("",
		 "bitmap h : " +
		 context.getResources().getDrawable(R.drawable.nav_icon_off).getIntrinsicHeight());
		Log.i("", "sildingLayout h : " + sildingLayout.getSidingHeight());

		// Height example: if nav_icon_off is 40 px tall and navbg is 60 px tall, h = 40 + 60 = 100
		// px.
		int h = 0;
		h +=  context.getResources().getDrawable(R.drawable.nav_icon_off).getIntrinsicHeight() ;
		h += context.getResources().getDrawable(R.drawable.navbg).getIntrinsicHeight();
		super.setHeight(h);
		// 设置弹出窗体可点击
		super.setFocusable(true);
		super.setAnimationStyle(R.style.windowupdown);
		// ARGB 0 gives a fully transparent background, so only the layout's own drawing shows.
		ColorDrawable dw = new ColorDrawable( 0x00000000);
		super.setBackgroundDrawable(dw);
	}

	/**
	 * 获取当前选中项
	 * 
	 * @return
	 */
	public int getSelected() {
		return selected;
	}
	
	/**
	 * 设置选中项
	 * 
	 */
	public void setItemSelected(int index) {
		// Changes the selection without firing the change listeners.
		setItemSelected(index,false);
	}
	/**
	 * 设置选中项
	 * 
	 * @param triggerEvent 是否触发选项变化事件
	 */
	public void setItemSelected(int index,boolean triggerEvent) {
		if(this.sildingLayout!=null){
			sildingLayout.setItemSelected(index,triggerEvent);
			// This stores what the layout reports rather than index, so selected always matches
			// the layout.
			this.selected = sildingLayout.getSelected();
		}
	}
	
	
	public void setDontAnim() {
		 sildingLayout.setFirstFalse();
	}

}
