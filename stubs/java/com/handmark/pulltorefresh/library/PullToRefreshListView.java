/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView: a ListView with pull-to-refresh,
 * holding only what this app calls. The refresh prompt is the list's one header row, so item
 * positions given to the click listener start at 1 for the adapter's first row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	private OnLastItemVisibleListener lastItemListener;
	private boolean lastVisible;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs, new ListView(context));
		// 提示行不可点，点击位置0不会回调
		refreshableView.addHeaderView(header, null, false);
		refreshableView.setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	@Override
	protected void scrollToHeader() {
		// 提示行不可选，setSelection(0)会跳到它下面一行，所以滚动过去
		refreshableView.smoothScrollToPosition(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	/** 滚动停下时最后一项可见，就通知监听器（加载更多） */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && lastVisible && lastItemListener != null)
			lastItemListener.onLastItemVisible();
	}
}
