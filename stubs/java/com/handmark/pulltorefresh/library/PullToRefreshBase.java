/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase: a small working pull-to-refresh
 * frame holding only what this app calls. Pulling the wrapped view down from its top and letting
 * go past the mark starts a refresh, which the OnRefreshListener carries out.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T refreshableView;
	/** 刷新提示行：提示文字隐藏时高度为0 */
	protected final LinearLayout header;
	private final TextView headerText;
	private final int touchSlop;
	private final int pullMark;
	private OnRefreshListener<T> refreshListener;
	private boolean refreshing;
	private float downY;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		this.refreshableView = refreshableView;
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		header = new LinearLayout(context);
		// The refresh header here is a single text line. In the real library it is a loading
		// layout with an arrow or spinner image beside its label.
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		headerText.setPadding(0, pad, 0, pad);
		header.addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		showHeader(null);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullMark = (int) (60 * getResources().getDisplayMetrics().density);
	}

	/** 滚到顶部，露出刷新提示行 */
	protected abstract void scrollToHeader();

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	/** 进入刷新状态并通知监听器；doScroll为true时滚到顶部显示刷新提示。正在刷新时不重复 */
	public void setRefreshing(boolean doScroll) {
		if (refreshing)
			return;
		refreshing = true;
		showHeader("正在刷新...");
		if (doScroll)
			scrollToHeader();
		if (refreshListener != null)
			refreshListener.onRefresh(this);
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHeader(null);
	}

	public void setHeadTextColorWhite() {
		headerText.setTextColor(Color.WHITE);
	}

	/** 包住的控件已在顶部，可以下拉 */
	private boolean isReadyForPull() {
		return !refreshableView.canScrollVertically(-1);
	}

	private void showHeader(String text) {
		headerText.setText(text);
		headerText.setVisibility(text == null ? GONE : VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		// 已在顶部还往下拉时，由本控件接管触摸
		return !refreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& ev.getY() - downY > touchSlop && isReadyForPull();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing)
			return true;
		boolean pastMark = ev.getY() - downY > pullMark;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull())
				showHeader(pastMark ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (pastMark && isReadyForPull())
				setRefreshing(false);
			else
				showHeader(null);
			break;
		case MotionEvent.ACTION_CANCEL:
			showHeader(null);
		}
		return true;
	}
}
