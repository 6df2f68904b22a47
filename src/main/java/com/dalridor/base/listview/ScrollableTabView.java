/*
 * Builds one tab view per ViewPager page from a TabAdapter and lays them in a horizontal row
 * inside the scroll view. Tabs are rebuilt when either the adapter or the pager is set, but only
 * once both exist and the pager has an adapter, so the setters work in either order. Clicking a
 * tab moves the pager.
 */
package com.dalridor.base.listview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可横向滚动的Tab栏：一行Tab，点击Tab切换ViewPager的页面。
 * 选中状态只由selectTab设置（由页面切换监听调用），本类不监听ViewPager。
 */
public class ScrollableTabView extends HorizontalScrollView {

	private LinearLayout tabsContainer;// 放置所有Tab的容器
	private TabAdapter adapter;
	private ViewPager pager;
	private int screenWidth;

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		// The inner row wraps its content width, so it can grow wider than the view and scroll.
		addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setAdapter(TabAdapter adapter) {
		this.adapter = adapter;
		initTabs();
	}

	public void setViewPage(ViewPager pager) {
		this.pager = pager;
		initTabs();
	}

	/**
	 * Tab的数量等于ViewPager的页数，adapter和pager都设置后才创建
	 */
	private void initTabs() {
		// Cleared first so a second setter call does not leave the old tabs behind.
		tabsContainer.removeAllViews();
		if (adapter == null || pager == null || pager.getAdapter() == null)
			return;
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int index = i;
			View tab = adapter.getView(i);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			tabsContainer.addView(tab);
		}
		selectTab(pager.getCurrentItem());
	}

	/**
	 * 选中第position个Tab，并把它滚动到Tab栏中间（未布局时按屏幕宽度算）
	 */
	public void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++)
			tabsContainer.getChildAt(i).setSelected(i == position);
		final View tab = tabsContainer.getChildAt(position);
		if (tab == null)
			return;
		// 布局完成后才有Tab的位置
		post(new Runnable() {
			@Override
			public void run() {
				int width = getWidth() > 0 ? getWidth() : screenWidth;
				// Example: a tab at left 300 and 100 wide in a 480-wide view scrolls to 300 + 50 -
				// 240 = 110, centring the tab.
				smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - width / 2, 0);
			}
		});
	}
}
