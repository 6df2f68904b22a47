/*
 * Shows the comment list for one news item in a pull-to-refresh list. Network calls run off the
 * main thread: an AsyncTask for refresh and plain threads for later pages. Their results reach the
 * views only through the handler's numbered messages: 0 appends a page, 1 reports a network
 * failure, 2 installs a new adapter, 3 marks the end of the list, and 4 shows a server message and
 * the placeholder. The isRefreshing and isNoMore flags are shared by those threads and the
 * listeners to gate fetches and stop paging at the end.
 */
package com.dalridor.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.Comment;
import com.dalridor.APIBean.CommentListBean;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.APIbusiness.APIBusinessAddMore;
import com.dalridor.NewsContent;
import com.dalridor.R;
import com.dalridor.adapter.CommentAdapter;
import com.dalridor.adapter.MySimpleAdapter;
import com.dalridor.base.request.ApiRequset;

import java.util.ArrayList;

public class CommentFragment extends Fragment {
	public CommentFragment() {
		super();
	}

	/**
	 * Zero means no news item was given, and onCreateView then finishes the activity. The id is
	 * sent as a decimal string, so 42 becomes "42".
	 */
	int newsId = 0; // new 的 id

	public CommentFragment(int newsId) {
		super();
		this.newsId = newsId;
	}

	CommentAdapter adapter;

	PullToRefreshListView plv;

	ArrayList<Comment> datas;

	DisplayMetrics dm;

	/**
	 * Set while a request is running and cleared when it returns or fails. reqDatas checks it
	 * itself, and the callers of addMore check it before starting a thread.
	 */
	boolean isRefreshing = false;// 是否在刷新
	/**
	 * Set when a page request answers with status 0 and cleared by a non-empty refresh. While it
	 * is set, no further page is requested.
	 */
	boolean isNoMore = false;// 已经没有更多

	/**
	 * Runs on the GetDataTask background thread. A non-empty result copies the comments into a
	 * fresh datas list and posts message 2. A status of 0 posts message 4 with the server text,
	 * and both messages can come from one response. A failure posts message 1.
	 */
	void reqDatas() {
		if (!isRefreshing) {
			isRefreshing = true;
			CommentListBean commentListBean = APIBusiness.getCommentList(newsId
					+ "", new ApiRequset.FailListener() {
				@Override
				public void fail() {
					handler.sendEmptyMessage(1);
					isRefreshing = false;
				}
			});
			if (commentListBean != null
					&& commentListBean.getCommentList().size() != 0) {
				ArrayList<Comment> comments = commentListBean.getCommentList();
				// Stores the paging state. addMore asks for getCurrentPage() + 1.
				universal = commentListBean.getUniversal();
				// A new list, so the adapter still shown keeps its own until message 2 replaces it.
				datas = new ArrayList<Comment>();
				for (int i = 0; i < comments.size(); i++) {
					datas.add(comments.get(i));
				}
				isNoMore = false;
				handler.sendEmptyMessage(2);
			}
			if (commentListBean != null
					&& commentListBean.getUniversal() != null) {
				Universal universal = commentListBean.getUniversal();
				if (universal.getStatus() == 0) {
					Message m = new Message();
					m.what = 4;
					m.obj = universal.getMessage();
					handler.sendMessage(m);
				}
			}
			// Cleared whatever the outcome, so the next pull can fetch again.
			isRefreshing = false;
		}

	}

	/**
	 * Paging state from the latest non-empty response. addMore reads its current page, so paging
	 * relies on a refresh having stored it first.
	 */
	Universal universal;

	/**
	 * Runs on a worker thread whose caller has already set isRefreshing. It asks for the page
	 * after the stored one: with current page 2 it asks for page 3. Comments go to the handler as
	 * message 0. A status of 0 sets isNoMore and posts message 3 with the server text.
	 */
	void addMore() {
		isRefreshing = true;
		CommentListBean commentListBean = APIBusinessAddMore.getCommentList(
				newsId + "", universal.getCurrentPage() + 1,
				new ApiRequset.FailListener() {
					@Override
					public void fail() {
						handler.sendEmptyMessage(1);
						isRefreshing = false;
					}
				});
		if (commentListBean != null
				&& commentListBean.getCommentList().size() != 0) {
			ArrayList<Comment> comments = commentListBean.getCommentList();
			// Advances the stored page so the next request asks for the one after.
			universal = commentListBean.getUniversal();
			// The page is added on the main thread, where the list reads datas.
			handler.obtainMessage(0, comments).sendToTarget();
		}
		if (commentListBean != null
				&& commentListBean.getUniversal() != null) {
			Universal universal = commentListBean.getUniversal();
			if (universal.getStatus() == 0) {
				isNoMore = true;
				Message m = new Message();
				m.what = 3;
				m.obj = universal.getMessage();
				handler.sendMessage(m);
			}
		}

		isRefreshing = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen width is passed to each CommentAdapter built for message 2.
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * Starts with an empty list and a placeholder adapter showing a fixed string, so the list has
	 * content before the first response.
	 */
	void getAndSetCacheDatas() {
		datas = new ArrayList<Comment>();
		plv.setAdapter(new MySimpleAdapter(getActivity(), getActivity()
				.getResources().getString(R.string.commfragmeng)));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no news id the host activity is closed, but the view is still built and returned.
		if (newsId == 0) {
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		plv = new PullToRefreshListView(getActivity());
		getAndSetCacheDatas();
		plv.setOnRefreshListener(refreshListener); // 设置上拉，下拉刷新监听器
		plv.setOnLastItemVisibleListener(onLastItemVisibleListener);
		plv.setRefreshing(true);// 首次刷新
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position datas.size() + 1 is the row just after the last comment, so with 10
				// comments a tap at position 11 asks for more.
				if (arg2 == datas.size() + 1 && !isNoMore && adapter != null) {
					// Switches the footer text to its loading form before the request starts.
					adapter.setAddingLastString();
					adapter.notifyDataSetChanged();

					if (!isRefreshing && !isNoMore) {
						isRefreshing = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								addMore();
							}
						}).start();
					}
				}
			}
		});
		return plv;
	}

	/** 上下拉刷新监听器 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Each pull starts a new task, but reqDatas skips the request while isRefreshing is
			// set. The header is still closed in onPostExecute.
			new GetDataTask(refreshView).execute();
		}
	};

	/** 上拉到底部监听器 */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			// Same gate as the footer tap: nothing starts while a request runs or after the last
			// page.
			if (!isRefreshing && !isNoMore) {
				isRefreshing = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						addMore();
					}
				}).start();
			}
		}
	};

	/**
	 * Runs reqDatas off the main thread, then closes the refresh header on the main thread when it
	 * returns, whatever the outcome.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			reqDatas();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Created on the main thread with the fragment, so every case below touches views on that
	 * thread. Each case catches exceptions, so a message arriving after the activity is gone is
	 * printed rather than thrown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				try {
					// Appends to the list the current adapter holds, then redraws. This is where
					// paging results become visible.
					datas.addAll((ArrayList<Comment>) msg.obj);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {
					// Toasts are shown only when the host activity's pager is on item 1.
					if (((NewsContent) getActivity()).getViewPager()
							.getCurrentItem() == 1) {
						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.err_network),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					// Binds a new adapter to the fresh datas list built by reqDatas, replacing the
					// placeholder or the previous adapter.
					adapter = new CommentAdapter(getActivity(), datas,
							dm.widthPixels);
					plv.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {
					// Switches the footer text to its end-of-list form.
					adapter.setNoMoreLastString();
					adapter.notifyDataSetChanged();
					if (((NewsContent) getActivity()).getViewPager()
							.getCurrentItem() == 1) {
						Toast.makeText(getActivity(), (String) msg.obj,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 4) {
				try {
					if (((NewsContent) getActivity()).getViewPager()
							.getCurrentItem() == 1) {
						Toast.makeText(getActivity(), (String) msg.obj,
								Toast.LENGTH_SHORT).show();
					}
					// Falls back to the placeholder adapter, hiding any comments shown before.
					plv.setAdapter(new MySimpleAdapter(getActivity(),
							getActivity().getResources().getString(
									R.string.commfragmeng)));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	};

}
