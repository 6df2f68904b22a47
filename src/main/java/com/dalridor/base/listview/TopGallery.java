/*
 * Keeps a Gallery inside a list row from losing horizontal drags to its parents. On ACTION_DOWN it
 * asks the parent chain not to intercept, then allows interception again once a move is mostly
 * vertical.
 */
package com.dalridor.base.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * 新闻列表顶部的图片Gallery。它位于ListView的一行中，而ListView又在主界面的ViewPager里：
 * 横向滑动时不让父控件（ViewPager、侧滑菜单）抢走事件，纵向滑动仍交给ListView。
 */
public class TopGallery extends Gallery {

	private float downX, downY;
	private int touchSlop;

	public TopGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = super.dispatchTouchEvent(ev);
		// Distances are measured from the ACTION_DOWN point across the whole gesture; with a slop
		// of 8, dx 5 and dy 20 hand the touch back.
		float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
		// 纵向滑动超过阈值时放行，让ListView滚动（Gallery自己滚动时会再禁止，所以在它之后放行）
		if (ev.getAction() == MotionEvent.ACTION_MOVE && dy > touchSlop && dy > dx)
			getParent().requestDisallowInterceptTouchEvent(false);
		return handled;
	}
}
