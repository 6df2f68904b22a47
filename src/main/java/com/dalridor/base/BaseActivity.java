/*
 * Wraps every subclass layout in a SlidingMenu: onCreate creates the menu, and setContentView then
 * puts the inflated layout into it and makes the menu the window content. Subclasses must call
 * super.onCreate before setContentView, or slidingMenu is still null.
 */
package com.dalridor.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的Activity基类。getSlidingMenu()在super.onCreate之后即可使用；setContentView的布局放在
 * 菜单的上层，整个菜单作为窗口内容，所以findViewById照常能找到布局里的控件。
 */
public class BaseActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 本应用的主题没有标题栏，菜单总是连同整个窗口内容一起滑动，这里无需处理。
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	/** 菜单打开时，返回键先关闭菜单 */
	@Override
	public void onBackPressed() {
		if (slidingMenu.isMenuShowing())
			slidingMenu.toggle(true);
		else
			super.onBackPressed();
	}
}
