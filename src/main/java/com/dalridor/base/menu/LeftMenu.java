/*
 * Builds a side-menu view that holds a weather header and a pull-to-refresh list of life services,
 * and fills both from the network with local caches as fallback. Weather is read from
 * SharedPreferences when offline or fetched on a worker thread; message 1 to mHandler then fills
 * the header or, on failure, starts a ten-second Timer retry. The list shows cached JSON first,
 * then reqDatas reloads page one on pull refresh, and addMoreDatas appends the next page when the
 * footer row is tapped. Worker threads only change data and post what codes to handler, which
 * updates the adapter and list on the looper thread, and isRefreshing is checked so that no new
 * load starts while one is marked running. Both Handler fields are created when the object is
 * built, so the constructor must run on a thread with a Looper.
 */
package com.dalridor.base.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.LifeSer;
import com.dalridor.APIBean.LifeSerListBean;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIBean.Weather;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.APIbusiness.APIBusinessAddMore;
import com.dalridor.LifeService;
import com.dalridor.R;
import com.dalridor.DalriDorMain;
import com.dalridor.adapter.LeftMenuAdapter;
import com.dalridor.adapter.MySimpleAdapter;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.utils.NetWorkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftMenu {
	private Context context;
	private View menu;
	private Weather weather;
	LinearLayout lmLayout;
	PullToRefreshListView plv;
	LeftMenuAdapter adapter;

	RelativeLayout headerLayout;
	TextView titleView;

	Universal universal;
	ArrayList<LifeSer> lifeSers;

	int[] imgids = { R.drawable.left_icon02, R.drawable.left_icon03,
			R.drawable.left_icon04, R.drawable.left_icon05, };
	String[] titles = { "《小时代》", "政府信息", "水、电、煤", "实时交通", };
	String[] intrs = { "cooPark粉丝见面会", "最新政策咨询,一手掌握", "全方位生活助手",
			"顺利出行助理", };

	/**
	 * Holds the weekday label from R.array.week, set by initWeather before message 2 or message 1
	 * shows it.
	 */
	private String week = "";
	/**
	 * Message 1 means a weather load has finished, successfully or not; message 2 shows only the
	 * weekday.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1 )// 获取天气结束
			{
				// Weather counts as success unless it is null or its status is 0. Success stops
				// the retry timer, fills the three header fields and lets saveWeather cache the
				// result.
				if(weather!=null&&weather.getStatus()!=0)// 已经获取成功
				{
					if(mTimer!=null)
						mTimer.cancel();
					// 天气温度
					((TextView) menu.findViewById(R.id.lm_1_2)).setText(weather
							.getTemperature() + "\n" + week);
					// 天气表述
					((TextView) menu.findViewById(R.id.lm_1_3)).setText(weather
							.getReport());
					// 风向
					((TextView) menu.findViewById(R.id.lm_1_4)).setText(weather
							.getWind());
					saveWeather();
				}
				else{//获取失败
					// Clearing weather makes the next initWeather fetch again. hasTimer ensures
					// the task is scheduled once, first after 10 s and then every 10 s.
					weather = null;
					if (mTimer != null && mTimerTask != null && !hasTimer) {
						hasTimer = true;
						mTimer.schedule(mTimerTask, 10 * 1000, 10 * 1000);
					}
				}
			}else if(msg.what == 2)
			{
				((TextView) menu.findViewById(R.id.lm_1_2)).setText(week);
			}
		
		}
	};

	private Timer mTimer = new Timer();
	private boolean hasTimer = false;
	/**
	 * Each retry repeats initWeather. That method posts to mHandler, so the header views are still
	 * changed on the looper thread.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread, not the main thread. The retries end with the screen.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				mTimer.cancel();
				return;
			}
			initWeather();
		}
	};
	/**
	 * Key under which reqDatas stores the page-one JSON in the "cachedatas" preferences, and from
	 * which getAndSetCacheDatas reads it back.
	 */
	String cacheKey = "lifeser";

	public LeftMenu(Context context) {
		this.context = context;
		initMenu();
	}

	public void initMenu() {
		// The view is inflated before initWeather, because initWeather does nothing while menu is
		// null.
		menu = LayoutInflater.from(context).inflate(R.layout.leftmenu, null);
		
		initWeather();
		lmLayout = (LinearLayout) menu.findViewById(R.id.lm);
		plv = (PullToRefreshListView) menu.findViewById(R.id.plv);
		// Alpha 0 makes the list background fully transparent.
		plv.setBackgroundColor(Color.argb(0, 255, 255, 255));
		plv.setOnRefreshListener(refreshListener);
		plv.setOnItemClickListener(onItemClickListener);

		// Cached items are shown first, so the list has content before any network reply.
		getAndSetCacheDatas();
		plv.setHeadTextColorWhite(); // 只有适配器初始化后才可以有效果
		// When the device is online and idle, setRefreshing(true) starts a refresh that runs
		// refreshListener, so page one loads at once.
		if (!isRefreshing && NetWorkUtils.isOnline(context))
			plv.setRefreshing(true);
		headerLayout = (RelativeLayout) menu
				.findViewById(R.id.lm_relativelayout1);
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This works only when context is a DalriDorMain; for any other context, the
				// ClassCastException is caught and printed.
				try {
					((DalriDorMain) context).toggleMenu();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void initWeather(){
		if (menu != null) {	
			if(this.context!=null){
				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to
				// 6. For example, Wednesday gives 4 - 1 = 3 and picks weekDays[3].
				String[] weekDays = context.getResources().getStringArray(R.array.week);
				// 获取周几
				int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
				if (w < 0) {
					w = 0;
				}
				week = weekDays[w];
			}
			// Shows the weekday before any weather arrives.
			mHandler.sendEmptyMessage(2);
			if (!isNetworkConnected()) {
				Log.i("",
						"--------------------------------local--------------------------");
				// Offline, weather holds today's cached values or stays as it was, and message 1
				// then decides between success and retry.
				getWeatherLocal();
				mHandler.sendEmptyMessage(1);
			} else {// 有网络，但是未获取到
				// When the device is online and weather is already loaded, nothing is fetched.
				if (weather == null || weather.getStatus() == 0) {
					Log.i("",
							"--------------------------------not local--------------------------");
					// The fetch runs on its own thread. weather is written there and read by
					// mHandler only after message 1 is posted.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 获取天气
							weather = APIBusiness
									.getWeather(new ApiRequset.FailListener() {
										@Override
										public void fail() {
											// Schedules the same retry as the handler's failure
											// branch; the shared hasTimer flag keeps it to one
											// schedule.
											if (mTimer != null
													&& mTimerTask != null
													&& !hasTimer) {
												hasTimer = true;
												mTimer.schedule(mTimerTask,
														10 * 1000, 10 * 1000);
											}
										}
									});
							mHandler.sendEmptyMessage(1);
						}
					}).start();
				}
			}
			
		}
		
	}
	
	/**
	 * Returns false when there is no active network, and otherwise reports whether that network is
	 * available.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Only status 1 is cached, at most once per day: the first successful fetch on 0315 writes the
	 * data, and later fetches that day find "date" equal to "0315" and skip.
	 */
	private void saveWeather() {
		if (weather != null && weather.getStatus() == 1) {
			if (this.context != null) {
				SharedPreferences sp = context.getSharedPreferences("weather",
						Context.MODE_PRIVATE);
				String date = new SimpleDateFormat("MMdd")
						.format(Calendar.getInstance().getTime());
				if (!date.equals(sp.getString("date", ""))){ // 当天尚未保存
					SharedPreferences.Editor e = sp.edit();
					e.putString("date", date);
					e.putString("Wind", weather.getWind());
					e.putString("Report", weather.getReport());
					e.putString("Temperature", weather.getTemperature());
					e.commit();
				}
			}
		}
	}

	/**
	 * Restores weather only when the stored MMdd stamp equals today's; otherwise weather is left
	 * unchanged. Status 1 makes mHandler treat the data as success.
	 */
	private void getWeatherLocal() {
		SharedPreferences sp = context.getSharedPreferences("weather",
				Context.MODE_PRIVATE);
		String date = new SimpleDateFormat("MMdd").format(Calendar
				.getInstance().getTime());
		if (date.equals(sp.getString("date", ""))){  // 当天已经保存
			weather = new Weather();
			weather.setStatus(1);
			weather.setWind(sp.getString("Wind", ""));
			weather.setReport(sp.getString("Report", ""));
			weather.setTemperature(sp.getString("Temperature", ""));
		}
	}

	/**
	 * isNoMore is set when a later page reports status 0 and is reset by reqDatas. isRefreshing is
	 * shared by worker threads, GetDataTask and the main thread.
	 */
	boolean isNoMore = false;
	volatile boolean isRefreshing = false;

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Each pull starts its own GetDataTask.
			new GetDataTask(refreshView).execute();
		}

	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With no items, every tap is ignored, including taps on the footer row.
			if (lifeSers.size() == 0) {
				return;
			}
			// Rows are offset by one. With 3 items, positions 1 to 3 open lifeSers[0] to
			// lifeSers[2], and position 4 is the "more" footer.
			if (position == lifeSers.size() + 1) { // 最后一项，更多
				if (!isRefreshing) {
					if (!isNoMore) {
						// The flag is set before the thread starts, so a quick second tap already
						// sees it.
						isRefreshing = true;
						new Thread(new Runnable() {
							@Override
							public void run() {
								addMoreDatas();
							}
						}).start();
					}
				}
			} else {
				// Opens LifeService with the item's service URL as the "url" extra; the transition
				// call needs context to be an Activity.
				Intent intent = new Intent(context, LifeService.class);
				intent.putExtra("url",
						lifeSers.get(position - 1).getServiecUrl());
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		}

	};

	/**
	 * Runs on the worker thread started by onItemClick. Message 5 switches the footer to its
	 * loading text first.
	 */
	void addMoreDatas() {
		isRefreshing = true;
		handler.sendEmptyMessage(5);
		// Requests the page after universal's current page; after page 1, that is page 2.
		LifeSerListBean lifeSerListBean = APIBusinessAddMore.getLifeSer(
				universal.getCurrentPage() + 1, new ApiRequset.FailListener() { // 获取下一页

					@Override
					public void fail() {
						// On failure, shows the network toast, restores the footer and clears the
						// flag.
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(6);
						isRefreshing = false;
					}
				});

		// An empty page leaves the list and universal unchanged.
		if (lifeSerListBean != null && lifeSerListBean.getLifeSers().size() != 0) {
			ArrayList<LifeSer> tmp_LifeSers = lifeSerListBean.getLifeSers();
			universal = lifeSerListBean.getUniversal();
			// Message 0 adds the page on the main thread, where the adapter reads this same
			// lifeSers list, then calls notifyDataSetChanged.
			handler.obtainMessage(0, tmp_LifeSers).sendToTarget(); // 将listView的数据更改
			handler.sendEmptyMessage(6);

		}

		if (lifeSerListBean != null && lifeSerListBean.getUniversal() != null) { // 是否没有更多了
			Universal universal = lifeSerListBean.getUniversal();
			// Status 0 marks the last page: isNoMore stops further footer loads, and message 3
			// shows the server's message and the no-more footer.
			if (universal.getStatus() == 0) {
				isNoMore = true;
				Message m = new Message();
				m.what = 3;
				m.obj = universal.getMessage();
				handler.sendMessage(m);
			}
		}

		// Cleared on every path so that later taps and pulls can load again.
		isRefreshing = false;
	}

	/**
	 * Called from GetDataTask.doInBackground. Loads page one and replaces the list only when that
	 * page is not empty.
	 */
	void reqDatas() {
		isRefreshing = true;
		LifeSerListBean lifeSerListBean = APIBusiness
				.getLifeSer(new ApiRequset.FailListener() {
					@Override
					public void fail() {
						handler.sendEmptyMessage(1);
						isRefreshing = false;
					}
				});
		if (lifeSerListBean != null) {
			if (lifeSerListBean.getLifeSers().size() != 0) {
				ArrayList<LifeSer> tmp_lifeSers = lifeSerListBean.getLifeSers();
				universal = lifeSerListBean.getUniversal();
				// A new list, so the adapter still shown keeps its own until message 2 replaces it.
				lifeSers = new ArrayList<LifeSer>();
				for (int i = 0; i < tmp_lifeSers.size(); i++) {
					// 将获取的数据加入到集合中
					lifeSers.add(tmp_lifeSers.get(i));
				}
				// Page one was just reloaded, so the footer offers "more" again.
				isNoMore = false; // 需要更新是否有下一页
				handler.sendEmptyMessage(2); // 重新设置adapter
				// 缓存数据
				SharedPreferences sp1 = context.getSharedPreferences(
						"cachedatas", Context.MODE_PRIVATE);
				// Stores the raw reply so that the next start can show it through
				// getAndSetCacheDatas; commit writes synchronously on this worker thread.
				sp1.edit().putString(cacheKey, lifeSerListBean.getCacheDatas())
						.commit();
			}
		}
		isRefreshing = false;
	}

	/**
	 * what codes: 0 add the page in msg.obj and refresh the list, 1 network error toast, 2 new
	 * adapter, 3 no-more toast with the msg.obj text, 5 footer shows loading, 6 footer back to "more".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every branch catches and prints its own exception, so one failing message does not
			// stop later ones.
			if (msg.what == 0) {
				try {
					// msg.obj is the page list that addMoreDatas posted.
					lifeSers.addAll((ArrayList<LifeSer>) msg.obj);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				try {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.err_network), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				try {
					adapter = new LeftMenuAdapter(lifeSers, context);
					// The footer text follows isNoMore, which reqDatas has just reset.
					if (isNoMore) {
						// 当前已经为最后一页，没有更多了
						adapter.setAddMoreText(context.getResources()
								.getString(R.string.list_footer_nomore));
					} else {
						// 有更多
						adapter.setAddMoreText(context.getResources()
								.getString(R.string.list_footer));
					}
					plv.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 3) {
				try {
					Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
					if (adapter != null) {
						adapter.setAddMoreText(context.getResources()
								.getString(R.string.list_footer_nomore));
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 5) {
				try {
					if (adapter != null) {
						adapter.setAddMoreText(context.getResources()
								.getString(R.string.is_loading));
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6) {
				try {
					if (adapter != null) {
						adapter.setAddMoreText(context.getResources()
								.getString(R.string.list_footer));
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	void getAndSetCacheDatas() {
		// Starts with an empty list, so onItemClick's size check works even when nothing is
		// cached.
		lifeSers = new ArrayList<LifeSer>();

		SharedPreferences sp = context.getSharedPreferences("cachedatas",
				Context.MODE_PRIVATE);
		try {
			// A placeholder adapter is set first, so the list always has an adapter even when the
			// cache is empty or unreadable.
			plv.setAdapter(new MySimpleAdapter(context, "", Color.rgb(75, 75,
					75)));
			// With nothing stored under cacheKey, parsing is skipped and the placeholder stays.
			if (!"".equals(sp.getString(cacheKey, ""))) {
				JSONObject jsonObject = new JSONObject(sp.getString(cacheKey,
						""));
				LifeSerListBean lifeSerListBean = new LifeSerListBean(
						jsonObject);
				if (lifeSerListBean != null) {
					if (lifeSerListBean.getLifeSers().size() != 0) {
						ArrayList<LifeSer> tmp_lifeSers = lifeSerListBean
								.getLifeSers();
						universal = lifeSerListBean.getUniversal();
						lifeSers.clear(); // 清理缓存
						for (int i = 0; i < tmp_lifeSers.size(); i++) {
							// 将缓存的数据加入到集合中
							lifeSers.add(tmp_lifeSers.get(i));
						}
						// Builds the real adapter on lifeSers, with the footer text chosen from
						// isNoMore.
						adapter = new LeftMenuAdapter(lifeSers, context);
						if (isNoMore) {
							// 当前已经为最后一页，没有更多了
							adapter.setAddMoreText(context.getResources()
									.getString(R.string.list_footer_nomore));
						} else {
							// 有更多
							adapter.setAddMoreText(context.getResources()
									.getString(R.string.list_footer));
						}
						plv.setAdapter(adapter);
					}
				}
			}
		} catch (JSONException e) {
			// Unreadable JSON leaves the placeholder adapter and an empty list.
			e.printStackTrace();
		}
	}

	/**
	 * One task runs per pull: the request runs in the background, and the pull indicator is closed
	 * afterwards.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If a load is already running, this task skips the request; onPostExecute still ends
			// the refresh animation.
			if (!isRefreshing) {
				reqDatas();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the view inflated by initMenu, which the host places in its layout.
	 */
	public View getMenu() {
		return menu;
	}

}
