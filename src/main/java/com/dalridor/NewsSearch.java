/*
 * Lets the user search news and shows the matches in a pull-to-refresh list that loads more pages
 * as the last row comes into view. Typing, the keyboard's search action and the search button all
 * call doSearch with a non-empty query. doSearch runs reqDatas on a worker thread, which builds a
 * fresh datas list and posts handler code 2 to bind it. addMore asks for the page after
 * universal's current page and posts it as code 0, so it is appended on the main thread.
 * isRefreshing keeps requests from overlapping, and isNoMore stops paging once the server answers
 * with status 0. Tapping a row opens NewsContent with that item's fields.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.News;
import com.dalridor.APIBean.SearchResultListBean;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.APIbusiness.APIBusinessAddMore;
import com.dalridor.adapter.SearchResultAdapter;
import com.dalridor.base.request.ApiRequset;

import java.util.ArrayList;

public class NewsSearch extends Activity{
	ImageView back;
	ImageView searchButton;
	EditText search;
	
	/**
	 * Built in code in initViews and added to plvContainer, not inflated from the layout.
	 */
	PullToRefreshListView plv;
	SearchResultAdapter searchResultAdapter;
	/**
	 * The adapter is bound to this exact list instance; code 0 appends to it in place, while
	 * reqDatas swaps in a new one.
	 */
	ArrayList<com.dalridor.APIBean.News> datas;
	LinearLayout plvContainer;
	/**
	 * Paging state from the last non-empty response; addMore reads getCurrentPage() from it, so it
	 * must be set by a successful search before paging can run.
	 */
	Universal universal;
	
	/**
	 * True while a request is running; doSearch, the last-item listener and GetDataTask check it
	 * and start nothing while it is set.
	 */
	boolean isRefreshing = false;
	/**
	 * Set when a page request returns status 0; only a new non-empty search result clears it.
	 */
	boolean isNoMore = false;
	
	String key = "";
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>()
	{
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView)
		{
			// A pull re-runs the current key; the task ends the refresh animation whether or not
			// it started a request.
			new GetDataTask(refreshView).execute();
		}
	};
	
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

		@Override
		public void onLastItemVisible() {
			if (isRefreshing || isNoMore)
				return;
			// Set on the UI thread before the worker starts, so a second last-item callback that
			// arrives in the meantime is ignored.
			isRefreshing = true;
			new Thread(new Runnable(){
				@Override
				public void run() {
					addMore();
				}
			}).start();
		}
	};
	
	
	/**
	 * Created on the main thread, so every branch runs there. Code 0 appends a page, 1 shows the
	 * network error, 2 binds a new adapter to datas, 3 shows a server message and 4 shows a server
	 * message and empties the list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.what == 0){
				try{
				datas.addAll((ArrayList<News>) msg.obj);
				searchResultAdapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}else
				if (msg.what == 1){
					try {
						Toast.makeText(NewsSearch.this,
								getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else
					if (msg.what == 2){
						try{
						searchResultAdapter = new SearchResultAdapter(datas, NewsSearch.this);
						plv.setAdapter(searchResultAdapter);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else
						if (msg.what == 3){
							try {
								Toast.makeText(NewsSearch.this, (String)msg.obj,
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else
							if (msg.what == 4){
								try {
									Toast.makeText(NewsSearch.this, (String)msg.obj,
											Toast.LENGTH_SHORT).show();
									// Removing the adapter clears the visible rows when a search
									// comes back with status 0.
									plv.setAdapter(null);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
		}
	};
	
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isdone = false;
			// Only the search action is consumed; other editor actions return false and keep their
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH){
				String key = search.getText().toString();
				if (key.length() != 0){
					
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
					doSearch(key);
				}
				// Set even when the box is empty, so the search action is still consumed and
				// nothing else happens.
				isdone = true;
			}
			return isdone;
		}
	};
	
	TextWatcher watcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			// Fires on every edit; while a request is running, doSearch only records the newest
			// text in key.
			if (key.length() != 0)
				doSearch(key);
		}};
	
	/**
	 * Runs off the UI thread. A result replaces datas with a new list, so it has to be rebound
	 * through handler code 2.
	 */
	void reqDatas(final String key){
		isRefreshing = true;
		// Blocks the calling thread. The fail listener posts code 1 and clears the flag; the
		// result is null-checked before use.
		SearchResultListBean searchResultListBean = APIBusiness.getSearchResult(key, new ApiRequset.FailListener(){
			@Override
			public void fail() {
				handler.sendEmptyMessage(1);
				isRefreshing = false;
			}
			
		});
		if (searchResultListBean != null){
			// An empty list leaves datas, universal, key and the list on screen unchanged.
			if (searchResultListBean.getNewList().size() != 0){
				ArrayList<News> newss = searchResultListBean.getNewList();
				universal = searchResultListBean.getUniversal();
				// The shown results' query, which addMore pages on.
				this.key = key;
				datas = new ArrayList<com.dalridor.APIBean.News>();
				for (int i=0;i<newss.size();i++){
					System.out.println(newss.get(i).getnTitle());
					datas.add(newss.get(i));
				}
				// A new result set can be paged again from its start.
				isNoMore = false;
				handler.sendEmptyMessage(2);
			}
		}
		// Checked separately from the list size: with a non-empty list and status 0, code 2 and
		// then code 4 are posted, so the rows are bound and then removed.
		if (searchResultListBean != null && searchResultListBean.getUniversal() != null)
		{
			Universal universal = searchResultListBean.getUniversal();
			if (universal.getStatus() == 0)
			{
				Message m = new Message();
				m.what = 4;
				m.obj = universal.getMessage();
				handler.sendMessage(m);
			}
		}
		// Cleared on every path, including after the fail listener has already cleared it.
		isRefreshing = false;
	}
	
	/**
	 * Runs on the worker thread started by the last-item listener. For example, a current page of
	 * 2 requests page 3 for the same key.
	 */
	void addMore(){
		isRefreshing = true;
		SearchResultListBean searchResultListBean = APIBusinessAddMore.getSearchResult(key,
				universal.getCurrentPage() + 1,
		new ApiRequset.FailListener(){
			@Override
			public void fail() {
				handler.sendEmptyMessage(1);
				isRefreshing = false;
			}
			
		});
		if (searchResultListBean != null){
			if (searchResultListBean.getNewList().size() != 0){
				ArrayList<News> newss = searchResultListBean.getNewList();
				// Advanced only when the page has items, so an empty page without status 0 leaves
				// currentPage alone, and the next attempt asks for the same page again.
				universal = searchResultListBean.getUniversal();

				// The page is added on the main thread, where the list reads datas.
				handler.obtainMessage(0, newss).sendToTarget();
			}
		}
		if (searchResultListBean != null && searchResultListBean.getUniversal() != null)
		{
			Universal universal = searchResultListBean.getUniversal();
			if (universal.getStatus() == 0)
			{
				// Stops further paging until reqDatas resets it.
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
    protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.newssearch);  
        
        initViews();
    }  
	
	void initViews(){
		back = (ImageView)findViewById(R.id.ns_iv_back);
		searchButton = (ImageView)findViewById(R.id.ns_iv_search);
		search = (EditText)findViewById(R.id.ns_et_search);
		
		plv = new PullToRefreshListView(this);
		plvContainer = (LinearLayout)findViewById(R.id.ns_linearlayout_plvcontainer);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		plvContainer.addView(plv, params);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 收起键盘
				String key = search.getText().toString();
				if (key.length() != 0){
					
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
					doSearch(key);
				}
			}
		});
		search.setOnEditorActionListener(editorActionListener);
		search.addTextChangedListener(watcher);
		
		plv.setOnRefreshListener(refreshListener);
		plv.setOnLastItemVisibleListener(onLastItemVisibleListener);

		// List positions are one ahead of datas indices, so position 1 reads datas.get(0).
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent i = new Intent(NewsSearch.this,NewsContent.class);
				i.putExtra("newsurl", datas.get(arg2-1).getnContent());
				i.putExtra("newsid", datas.get(arg2-1).getnId());
				i.putExtra("newsrep", datas.get(arg2-1).getnReplies());
				i.putExtra("newstitle", datas.get(arg2-1).getnTitle());
				
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
	}
	
	/**
	 * key is updated even when a request is running. The runnable reads the field when it runs,
	 * not s, so a search started later uses the newest text.
	 */
	void doSearch(String s){
		System.out.println("搜索 : " + s);
		key = s;
		if (!isRefreshing) {
		isRefreshing = true;
		new Thread(new Runnable(){
			@Override
			public void run() {
				reqDatas(key);
			}
		}).start();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, Void>
	{
		PullToRefreshBase<?> mRefreshedView;
		
		public GetDataTask(PullToRefreshBase<?> refreshedView)
		{
			mRefreshedView = refreshedView;
		}
		
		/**
		 * When a search is already running, no second request is made, and the pull still
		 * completes in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			if (!isRefreshing)
				reqDatas(key);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mRefreshedView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}
}
