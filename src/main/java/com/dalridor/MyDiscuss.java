/*
 * Lists the current user's own comments in a pull-to-refresh list, showing a cached first page at
 * start and refreshing from the network when that cache is over ten minutes old. Pulling down
 * reloads page one, while reaching the last item or tapping the footer row loads the next page.
 * Requests run on background threads and report back through handler by message code: 0 appends a
 * page, 1 is a network error, 2 binds a new list, 3 means no more pages, and 4 means no comments.
 * isRefreshing keeps requests from overlapping, isNoMore stops paging, and universal holds the
 * paging state of the last page received.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.MyComment;
import com.dalridor.APIBean.MyCommentListBean;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.APIbusiness.APIBusinessAddMore;
import com.dalridor.adapter.MyCommentAdapter;
import com.dalridor.adapter.MySimpleAdapter;
import com.dalridor.base.request.ApiRequset;

import java.util.ArrayList;

import org.json.JSONObject;

//我的评论
public class MyDiscuss extends Activity{
	PullToRefreshListView plv;
	MyCommentAdapter adapter;
	ArrayList<MyComment> datas;
	Universal universal;
	ImageView back;
	LinearLayout plvContainer;
	DisplayMetrics dm;
	volatile boolean isRefreshing = false;
	boolean isNoMore = false;
	/**
	 * Every pull starts a new GetDataTask for the view that was pulled.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetDataTask(refreshView).execute();
		}
	};
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		PullToRefreshBase<?> mRefreshedView;
		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}
		protected Void doInBackground(Void... params) {
			// If a load is already running, no request is made, but onPostExecute still ends the
			// pull so its indicator stops.
			if(isRefreshing==false)
			     reqDatas();
			return null;
		}
		protected void onPostExecute(Void result) {
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	private PullToRefreshBase.OnLastItemVisibleListener onLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		public void onLastItemVisible() {
			// isRefreshing is set here, before the thread starts, so a second callback arriving
			// before addMore runs is ignored.
			if(isRefreshing==false&&isNoMore==false) {
				         isRefreshing = true;
				         new Thread(new Runnable(){
					     public void run() {
						       addMore();
				     }
			}).start();
			}
		}
	};
	/**
	 * The handler is created with the activity, on the main thread, so every branch may touch the
	 * list and adapter that the worker threads must not.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				try {
					// Code 0 appends a page that addMore fetched and resets the footer text.
					datas.addAll((ArrayList<MyComment>) msg.obj);
					adapter.setNormalLastString();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==1){
				try {
					Toast.makeText(MyDiscuss.this, MyDiscuss.this.getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==2){
				try {
					// Code 2 binds a fresh adapter to the new datas list that reqDatas built.
					adapter = new MyCommentAdapter(MyDiscuss.this, datas,dm.widthPixels);
					plv.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
					}
			}
			else if(msg.what==3){
				try {
					Toast.makeText(MyDiscuss.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					// Code 3 shows the server's message and switches the footer to its no-more
					// text.
					adapter.setNoMoreLastString();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what==4){
				try {
					Toast.makeText(MyDiscuss.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					// Code 4 shows the server's message and replaces the list with a single
					// empty-state row.
					MySimpleAdapter adapterstatus = new MySimpleAdapter(MyDiscuss.this, MyDiscuss.this.getResources().getString(R.string.mydis_nocomm));
					plv.setAdapter(adapterstatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Fetches page one on the GetDataTask thread. A non-empty result replaces datas, caches the
	 * raw response, records the refresh time that isNeedRef reads, clears isNoMore and asks the
	 * handler for code 2. A status of 0 from the server sends code 4, and a failed request sends
	 * code 1.
	 */
	void reqDatas(){
		isRefreshing = true;
		MyCommentListBean commentListBean 
		= APIBusiness.getMyComment(uid,new ApiRequset.FailListener() {
			public void fail() {
				handler.sendEmptyMessage(1);
				isRefreshing = false;
			}
		});
		if(commentListBean!=null&&commentListBean.getCommentList().size()!=0){
			ArrayList<MyComment> comments = commentListBean.getCommentList();
			// Keeping this page's paging state lets addMore continue from page one after a
			// refresh.
			universal = commentListBean.getUniversal();
			// A new list, so the adapter still shown keeps its own until message 2 replaces it.
			datas = new ArrayList<MyComment>();
			for(int i=0;i<comments.size();i++){
				datas.add(comments.get(i));
			}
			String cachename = "cachedatas_mycomment";
			SharedPreferences sp = getSharedPreferences(cachename,MODE_PRIVATE);
			// Keys are prefixed with uid so that each user keeps a separate cache; for uid 42 the
			// key is "42cachedatas_mycomment".
			sp.edit().putString(uid+cachename, commentListBean.getCacheDatas()).commit();
			SharedPreferences sp1 = getSharedPreferences("refreshtime_mycomment",MODE_PRIVATE);
			sp1.edit().putLong(uid+"refreshtime_mycomment", System.currentTimeMillis()).commit();
			isNoMore = false;
			handler.sendEmptyMessage(2);
		}
		if(commentListBean!=null&&commentListBean.getUniversal()!=null){
			Universal universal = commentListBean.getUniversal();
			if(universal.getStatus()==0){
			Message m = new Message();
			m.what = 4;
			m.obj = universal.getMessage();
			handler.sendMessage(m);
			}
		}
		// Cleared on every path, including after the fail callback has already cleared it.
		isRefreshing = false;
	}
	/**
	 * universal must already be set, by getAndSetCacheDatas or reqDatas, because the next page
	 * number comes from it: after page 2, this asks for page 3.
	 */
	void addMore(){
		isRefreshing = true;
		MyCommentListBean commentListBean 
		= APIBusinessAddMore.getMyComment(uid,universal.getCurrentPage()+1,new ApiRequset.FailListener() {
			public void fail() {
				handler.sendEmptyMessage(1);
				isRefreshing = false;
			}
		});
		if(commentListBean!=null&&commentListBean.getCommentList().size()!=0){
			ArrayList<MyComment> comments = commentListBean.getCommentList();
			// universal moves forward only when the page has items, so a failed or empty fetch
			// asks for the same page next time.
			universal = commentListBean.getUniversal();
			System.out.println("send message ");
			// The page is added on the main thread, where the list reads datas.
			handler.obtainMessage(0, comments).sendToTarget();
		}
		if(commentListBean!=null&&commentListBean.getUniversal()!=null){
			Universal universal = commentListBean.getUniversal();
			if(universal.getStatus()==0){
				// Once set, both the last-item listener and the footer tap stop paging; only a
				// successful reqDatas clears it.
				isNoMore = true;
				Message m = new Message();
				m.what = 3;
				m.obj = universal.getMessage();
				handler.sendMessage(m);
				}
		}
		isRefreshing = false;
	}
	/**
	 * Binds the empty-state row first, then replaces it with the cached comments if the stored
	 * JSON parses and holds any items. When no cache is stored, or it can't be parsed, the
	 * exception is ignored and the empty-state row stays.
	 */
	void getAndSetCacheDatas(){
		datas = new ArrayList<MyComment>();
		String cachename = "cachedatas_mycomment";
		SharedPreferences sp = getSharedPreferences(cachename,MODE_PRIVATE);
		JSONObject jsonObject;
		try {
			MySimpleAdapter adapterstatus = new MySimpleAdapter(MyDiscuss.this, MyDiscuss.this.getResources().getString(R.string.mydis_nocomm));
			plv.setAdapter(adapterstatus);
			jsonObject = new JSONObject(sp.getString(uid+cachename, ""));
			MyCommentListBean commentListBean = new MyCommentListBean(jsonObject);
			if(commentListBean!=null&&commentListBean.getCommentList().size()!=0){
				ArrayList<MyComment> comments = commentListBean.getCommentList();
				universal = commentListBean.getUniversal();
				System.out.println("from the cache universal :"+universal.getCurrentPage()+","+universal.getTitalPage());
				datas.clear();
				for(int i=0;i<comments.size();i++){
					datas.add(comments.get(i));
				}
				 adapter = new MyCommentAdapter(MyDiscuss.this, datas,dm.widthPixels);
				plv.setAdapter(adapter);
			}
		} catch (Exception e) {
			
		}
	}
	 /**
	  * Filled in onCreate from "user_info"; when no uid is stored, it becomes "0".
	  */
	 String uid = "";
	 String username = "'";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mydiscuss);
		SharedPreferences userSP = getSharedPreferences("user_info", MODE_PRIVATE);
		uid = userSP.getInt("uid", 0)+"";
		username = userSP.getString("username", "");
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		initViews();
	};
	void initViews(){
		back = (ImageView)findViewById(R.id.md_iv_back);
		plv = new PullToRefreshListView(this);
		plvContainer = (LinearLayout)findViewById(R.id.md_linearlayout_plvcontainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		plvContainer.addView(plv,params);
		// The cache is shown before the listeners are attached, so the list has content before any
		// refresh can start.
		getAndSetCacheDatas();
		plv.setOnRefreshListener(refreshListener);
		plv.setOnLastItemVisibleListener(onLastItemVisibleListener);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				MyDiscuss.this.finish();
				MyDiscuss.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			}
		});
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions are offset by one, and datas.size()+1 is the footer row; with 5
				// comments, positions 1 to 5 open datas.get(0) to datas.get(4), and position 6
				// loads more.
				if(datas.size()!=0){
					if(arg2==datas.size()+1){
		     				if(isRefreshing==false&&isNoMore==false){
		     			         // The footer switches to its loading text on the main thread
		     			         // before the worker thread starts.
		     			         adapter.setAddingLastString();
		     			         adapter.notifyDataSetChanged();
		     			         isRefreshing = true;
		     					  new Thread(new Runnable() {
		         				   public void run() {
		     					       addMore();
		     				     }
		         			    }).start();
		     			    }
						}
					else{
						Intent i = new Intent(MyDiscuss.this,NewsContent.class);
				  		i.putExtra("newsurl", datas.get(arg2-1).getnContent());
						i.putExtra("newsid",datas.get(arg2-1).getnId());
						i.putExtra("newsrep",datas.get(arg2-1).getSumcomment());
						i.putExtra("newstitle", datas.get(arg2-1).getnTitle());
						MyDiscuss.this.startActivity(i);
						MyDiscuss.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
					}
				}
			}
		});
		// Only a cache older than the limit, or no recorded refresh at all, puts the list into its
		// refreshing state at start.
		if(isNeedRef()&&isRefreshing==false)
			plv.setRefreshing();
	}
	boolean isNeedRef(){
		// Ten minutes, that is 600000 ms; a missing timestamp reads as 0, so the first visit
		// always counts as stale.
		long cd = 10 * 60 * 1000;
		SharedPreferences sp = getSharedPreferences("refreshtime_mycomment",MODE_PRIVATE);
		long old = sp.getLong(uid+"refreshtime_mycomment", 0);
		long now = System.currentTimeMillis();
		if ((now - old) > cd)
			return true;
		else
			return false;
	}
	public void onBackPressed(){
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
