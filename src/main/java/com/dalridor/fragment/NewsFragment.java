/*
 * Shows the news list of one column in a pull-to-refresh list. When the view is built, it first
 * shows the page cached in SharedPreferences. It then starts a refresh if the last one is more
 * than ten minutes old and the device is online. A pull runs reqDatas on an AsyncTask, and
 * reaching the end or tapping the footer runs addMoreDatas on a plain thread. Both loaders hand
 * list and footer changes to the handler by message code, so views are touched on the main thread.
 * The isRefreshing and isNoMore flags are shared between those threads and decide whether a new
 * load may start.
 */
package com.dalridor.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.News;
import com.dalridor.APIBean.NewsListBean;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.APIbusiness.APIBusinessAddMore;
import com.dalridor.NewsContent;
import com.dalridor.R;
import com.dalridor.adapter.MySimpleAdapter;
import com.dalridor.base.db.bean.Column;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.adapter.NewsAdapter;
import com.dalridor.utils.NetWorkUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NewsFragment extends Fragment{
	private PullToRefreshListView plv;
	private DisplayMetrics dm;
	private NewsAdapter adapter;
	/**
	 * Paging state of the last page received, set by the cache load, reqDatas or addMoreDatas;
	 * addMoreDatas reads its current page to ask for the next one.
	 */
	private Universal universal;
	private ArrayList<News> datas;
	private int screenWidth = 0;
	private String id = "";
	/**
	 * Set while a load runs; GetDataTask, the last-item listener and the footer tap all skip
	 * starting a load while it is true.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set once a next-page reply has status 0; it blocks further next-page loads until reqDatas
	 * clears it.
	 */
	private boolean isNoMore = false;
	/**
	 * Number of leading items in datas that are image news; the tap handler skips them when
	 * mapping list positions to items.
	 */
	private int countOfImgNews = 0;
	/**
	 * Broadcast action sent from onCreateView when the fragment has no column id.
	 */
	public static String WITHOUT_ID = "com.dalridor.newsfragment.without_id";
	
	/**
	 * Takes the column id that every request, cache entry and refresh time is keyed by.
	 */
	public NewsFragment(Column column){
		super();
		this.id = column.getId();
	}
	/**
	 * Leaves id empty, so onCreateView will broadcast WITHOUT_ID and return no view.
	 */
	public NewsFragment() {
	}
	/**
	 * Runs on the GetDataTask background thread and reloads the first page of the column.
	 */
	void reqDatas(){
		isRefreshing = true;
		NewsListBean nlb = APIBusiness.getNewsList(id, new ApiRequset.FailListener(){
			public void fail() {
				handler.sendEmptyMessage(1);
				isRefreshing=false;
			}
		});
		// A null or empty reply leaves the shown list, the cache and the refresh time as they
		// were.
		if(nlb!=null && nlb.getNewList().size()!=0){
			ArrayList<News> Newss = nlb.getNewList();
			universal = nlb.getUniversal();
			// A new list, so the adapter still shown keeps its own until message 2 replaces it.
			datas = new ArrayList<News>();
			for(int i=0;i<Newss.size();i++){
				datas.add(Newss.get(i));
			}
			// A fresh first page means later pages may exist again, so the no-more state is
			// cleared before the adapter is rebuilt.
			isNoMore = false;
			countOfImgNews = nlb.getCountOfImgNews();
			handler.sendEmptyMessage(2);
			// The refresh time and the raw page are stored per column id. isNeedRef and
			// getAndSetCacheDatas read them back. The list's context stays set once the fragment
			// has left its activity.
			SharedPreferences sp  = plv.getContext().getSharedPreferences("refreshtime", Context.MODE_PRIVATE);
			sp.edit().putLong(id, System.currentTimeMillis()).commit();
			SharedPreferences sp1  = plv.getContext().getSharedPreferences("cachedatas", Context.MODE_PRIVATE);
			sp1.edit().putString(id, nlb.getCacheDatas()).commit();
		}
		isRefreshing = false;
	}
	/**
	 * Runs off the main thread and appends the next page. It needs universal to be set already, by
	 * the cache load or a refresh.
	 */
	void addMoreDatas(){
		isRefreshing = true;
		// Switches the footer to the loading text before the request blocks.
		handler.sendEmptyMessage(5);
		// The page asked for is one past the current page, so current page 1 asks for page 2.
		NewsListBean nlb =APIBusinessAddMore.getNewsList(id,universal.getCurrentPage()+1, new ApiRequset.FailListener(){
			public void fail() {
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(6);
				isRefreshing=false;
			}
		});
		if(nlb!=null&&nlb.getNewList().size()!=0){
			ArrayList<News> Newss = nlb.getNewList();
			universal = nlb.getUniversal();
			// The page is added on the main thread, where the list reads datas.
			handler.obtainMessage(0, Newss).sendToTarget();
			// Puts the normal footer text back after the page is queued.
			handler.sendEmptyMessage(6);
		}
		// This check runs even when the reply had items, so a last page can be added and also mark
		// the list as ended.
		if(nlb!=null&&nlb.getUniversal()!=null){
			Universal u = nlb.getUniversal();
			if(u.getStatus()==0){
				isNoMore = true;
				Message m = new Message();
				m.what=3;
				m.obj = u.getMessage();
				handler.sendMessage(m);
			}
		}
		isRefreshing=false;
		
	}
	/**
	 * Refresh task for pull-to-refresh. The load runs in doInBackground, and the pull header is
	 * closed in onPostExecute.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// When a load is already running, nothing is fetched, but onPostExecute still ends the
			// refresh state.
			if(!isRefreshing){
				reqDatas();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetDataTask(refreshView).execute();
		}
	};
	/**
	 * When the list is scrolled to its end, the next page is loaded on a new thread unless a load
	 * is running or no pages remain.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){
		@Override
		public void onLastItemVisible() {
			if(isRefreshing||isNoMore){
			}
			else{
				new Thread(new Runnable(){
					public void run() {
						addMoreDatas();
					}
				}).start();
				
			}
		}
	};
	/**
	 * Message codes: 0 add the page in msg.obj and redraw list, 1 network error toast, 2 rebuild
	 * adapter, 3 no-more toast with msg.obj, 5 "loading" footer, 6 normal footer. All UI work from
	 * the background loaders goes through here.
	 */
	Handler handler = new Handler(){
		// Each branch catches Exception, so a message that arrives after the fragment has left its
		// activity, when getActivity() returns null, only prints the stack trace.
		public void handleMessage(Message msg) {
			if(msg.what==0){
				try{
					datas.addAll((ArrayList<News>) msg.obj);
					adapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(msg.what==1){
				try{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(msg.what==2){
				try{
					// The footer text follows isNoMore at the moment the adapter is rebuilt.
					adapter = new NewsAdapter(getActivity(),screenWidth,datas,countOfImgNews);
					if(isNoMore){
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer_nomore));
					}
					else{
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer));
					}
					plv.setAdapter(adapter);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			else if(msg.what==3){
				try{
					Toast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
					// Before any list has been built, only the toast is shown.
					if(adapter!=null){
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer_nomore));
						adapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(msg.what==5){
				try{
					if(adapter!=null){
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.is_loading));
						adapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			else if(msg.what==6){
			try{
				if(adapter!=null){
					adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer));
					adapter.notifyDataSetChanged();
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * These lifecycle overrides only call super.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {	
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Shows cached data right away on the main thread and needs the fragment to be attached to its
	 * activity.
	 */
	void getAndSetCacheDatas(){
		datas = new ArrayList<News>();
		SharedPreferences sp  = getActivity().getSharedPreferences("cachedatas", Context.MODE_PRIVATE);
		try{
			// The placeholder adapter stays in place when nothing is cached or the cache cannot be
			// parsed.
			plv.setAdapter(new MySimpleAdapter(getActivity(),getActivity().getResources().getString(R.string.newsfragment)));
			// When nothing is stored for this id, the default is returned and no parsing is done.
			if(!"".equals(sp.getString(id,""))){
				JSONObject jsonContent = new JSONObject(sp.getString(id,""));
				NewsListBean nlb = new NewsListBean(jsonContent);
				if(nlb!=null && nlb.getNewList().size()!=0){
					ArrayList<News> Newss = nlb.getNewList();
					universal = nlb.getUniversal();
					datas.clear();
					for(int i=0;i<Newss.size();i++){
						datas.add(Newss.get(i));
					}
					countOfImgNews = nlb.getCountOfImgNews();
					adapter = new NewsAdapter(getActivity(),screenWidth,datas,countOfImgNews);
					// isNoMore is still false on first creation, so the normal footer is shown
					// then.
					if(isNoMore){
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer_nomore));
					}
					else{
						adapter.setAddMoreText(getActivity().getResources().getString(R.string.list_footer));
					}
					plv.setAdapter(adapter);
				}
					}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no column id, no list is built and the host is told through the WITHOUT_ID
		// broadcast.
		if(id.equals("")){
			Log.e("id.equals()","id.equals()");
			getActivity().sendBroadcast(new Intent(WITHOUT_ID));
			return null;
		}
		else{
			plv = new PullToRefreshListView(getActivity());
			dm = new DisplayMetrics();
			// The screen width in pixels is passed to every NewsAdapter built later.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			getAndSetCacheDatas();
			
			plv.setBackgroundColor(Color.WHITE);
			plv.setOnRefreshListener(refreshListener);
			plv.setOnLastItemVisibleListener(onLastItemVisibleListener);
			plv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// Taps are ignored while there is no data.
					if(datas.size()==0){
					}
					// the footer row loads the next page
					else if(arg2==datas.size()+2-countOfImgNews){
						// With 20 items and countOfImgNews 3, the footer is at position 20+2-3 =
						// 19. The flag is set here, before the thread starts, so a second tap
						// cannot start another load.
						if(!isRefreshing&&!isNoMore){
							isRefreshing = true;
							new Thread(new Runnable(){
								public void run() {
									addMoreDatas();
								}
							}).start();
							
						}
					}
					else{
						// Positions count only the items after the image news, offset by 2. With
						// countOfImgNews 3, position 2 opens datas[3].
						ArrayList<News> def = new ArrayList<News>();
						for(int i=countOfImgNews;i<datas.size();i++){
							def.add(datas.get(i));
						}
						Intent it = new Intent(getActivity(),NewsContent.class);
						it.putExtra("newsurl", def.get(arg2-2).getnContent());
						it.putExtra("newsid", def.get(arg2-2).getnId());
						it.putExtra("newsrep", def.get(arg2-2).getnReplies());
						it.putExtra("newstitle", def.get(arg2-2).getnTitle());
						startActivity(it);
						// Starts the slide-in animation for the article screen.
						getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
						
					}
				}});
			// The refresh state is shown only when isNeedRef allows it and the device is online.
			if(isNeedRef()&&!isRefreshing&&NetWorkUtils.isOnline(getActivity())){
				plv.setRefreshing(true);
			}
			return plv;
		}
	}
	boolean isNeedRef(){
		// The cool-down is 600 × 1000 ms, which is ten minutes.
		long cd = 600*1000;
		SharedPreferences sp  = getActivity().getSharedPreferences("refreshtime", Context.MODE_PRIVATE);;
		long old = sp.getLong(id, 0);
		long now = System.currentTimeMillis();
		// With no stored time, old is 0, so any current clock value is past the cool-down and a
		// refresh is needed.
		return (now - old) >cd;
	}
}
