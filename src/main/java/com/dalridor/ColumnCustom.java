/*
 * Lets the user choose which news columns to follow. initViews builds a pull-to-refresh list and
 * fills it from the "columns" SharedPreferences file or from the built-in defaults, then starts a
 * refresh. GetDataTask runs reqDatas off the main thread; reqDatas fetches the server list, stores
 * its ids and names through saveDatas, and hands a rebuilt list to mHandler. Tapping a row toggles
 * its selection, and the back icon saves the selected ids and names through customColumn before
 * returning to DalriDorMain. Every stored list is a comma-joined string with a trailing comma.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalridor.APIBean.ColumnListBean;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.adapter.ColumnCustomAdapter;
import com.dalridor.base.db.bean.Column;
import com.dalridor.base.request.ApiRequset;

import java.util.ArrayList;

/**
 * 频道定制界面
 */
public class ColumnCustom extends Activity {

	ImageView back;// 退出
	PullToRefreshListView plv;// 刷新控件
	LinearLayout plvContianer;// plv的容器
	ArrayList<Column> datas;// plv的menu
	ColumnCustomAdapter adapter;// plv的适配器
	Handler mHandler;// 用于界面更新的Handler

	/**
	 * Parallel to localCloumnsIds: index i pairs a name with its id, and index 0 is the headline
	 * column that every branch keeps selected.
	 */
	String[] localCloumns = { "头条", "深圳", "国内", "国际", "财经", "人文", "综艺", "体育" };// 用于存放本地的栏目
	String[] localCloumnsIds = { "3", "7", "28", "13", "16", "25", "22", "19" };// 存放本地栏目的id信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.columncustom);
		initViews();// 初始化界面
	}

	/**
	 * 初始化界面
	 */
	void initViews() {
		back = (ImageView) findViewById(R.id.cc_iv_back);
		plv = new PullToRefreshListView(this);// 初始化下拉listview
		plvContianer = (LinearLayout) findViewById(R.id.cc_linearlayout_plvcontainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		plvContianer.addView(plv, params);// 把下拉listview放到容器内
		plv.setOnRefreshListener(refreshListener);// 设置下拉刷新监听器

		datas = new ArrayList<Column>();
		// datas is filled before the adapter takes it. The adapter keeps this same list, which
		// only the main thread changes: reqDatas hands its new list over in message 0.
		getDatas();// 获取栏目信息
		adapter = new ColumnCustomAdapter(ColumnCustom.this, datas);
		plv.setAdapter(adapter);

		// 设置点击事件
		plv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of datas indexes, so position 1 is datas[0], the
				// headline column, which is left unchanged to keep it always selected.
				if (position != 1) {
					if (datas.get(position - 1).isSelected()) {
						datas.get(position - 1).setSelected(false);
					} else {
						datas.get(position - 1).setSelected(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// 初始化mhandler
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 carries the list built by reqDatas. Its contents are copied into datas
				// rather than replacing the reference, because the adapter holds this same list
				// object.
				if (msg.what == 0) {
					try {
						datas.clear();
						datas.addAll((ArrayList<Column>) msg.obj);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1) {
					try {
						Toast.makeText(ColumnCustom.this,
								getResources().getString(R.string.err_network),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 把定制的栏目保存到SharePreference中
				customColumn();
				startActivity(new Intent(ColumnCustom.this, DalriDorMain.class)
						.putExtra("dontshow", true));
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});
		// This is called last so that mHandler and the adapter already exist when a refresh leads
		// to reqDatas.
		plv.setRefreshing(true);// 刷新栏目信息
	}

	/**
	 * 获取栏目信息，首先拉取本地保存栏目的id和名称，然后根据用户定制的栏目信息设置是否选中的状态
	 */
	void getDatas() {
		// 获取栏目id和名称的保存数据
		String name = "columns";
		SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
		String ids = sp.getString("ids", "");// 栏目id
		String names = sp.getString("names", "");// 栏目名称
		// The default "-1," splits to the single element "-1" because split drops trailing empty
		// strings, and that marks a first run with no saved choice. A saved empty string splits to
		// [""] instead, which is not treated as a first run.
		String custom_ids = sp.getString("custom_ids", "-1,");// 定制栏目的id

		// 加载本地栏目信息
		if (ids.equals("") || names.equals("")) {// 如果sp中没有栏目id和名称则加载本地栏目信息
			String[] _custom_ids = custom_ids.split(",");
			boolean isInitData = false;// 是否为初始化数据，否则为动态数据
			if (_custom_ids.length == 1 && _custom_ids[0].equals("-1")) {// 用于判断是否为第一次登录
				isInitData = true;
			}
			for (int i = 0; i < localCloumns.length; i++) {
				Column c = new Column();
				c.setId(localCloumnsIds[i]);
				c.setName(localCloumns[i]);
				c.setSelected(false);
				if (i == 0) {
					c.setSelected(true);// 我的头条始终是定制的
				} else {
					// The loop leaves the column selected only if its id appears in custom_ids:
					// each mismatch sets false, and a match sets true and stops. With custom_ids
					// "3,13," column "13" ends selected and "7" does not.
					for (int j = 0; j < _custom_ids.length; j++) {// 判断内容是否被选择，若sp中没有保存本项定制就设为false
						if (_custom_ids[j].equals(c.getId())) {
							c.setSelected(true);
							break;
						} else {
							c.setSelected(false);
						}
					}
				}

				// On a first run, every column whose id is among the built-in ids is selected; in
				// this branch that is all eight.
				if (isInitData) {// 如果为初始化数据则默认显示默认的栏目
					for (int j = 0; j < localCloumnsIds.length; j++) {
						if (c.getId().equals(localCloumnsIds[j])) {
							c.setSelected(true);
						}
					}
				}
				datas.add(c);
			}
		} else {
			// 数据加载操作
			String[] _ids = ids.split(",");
			String[] _names = names.split(",");
			String[] _custom_ids = custom_ids.split(",");
			boolean isInitData = false;
			if (_custom_ids.length == 1 && _custom_ids[0].equals("-1")) {// 用于判断是否为第一次登录
				isInitData = true;
			}
			for (int i = 0; i < _ids.length; i++) {
				Column c = new Column();
				c.setId(_ids[i]);
				// _names is read with the index of _ids, so the saved names string must hold at
				// least as many entries as the ids string.
				c.setName(_names[i]);
				// The headline is matched by the built-in id "3" or by its name, so it stays
				// selected wherever it appears in the saved list.
				if (localCloumnsIds[0].equals(c.getId())
						|| c.getName().equals("头条")) {
					c.setSelected(true);// 我的头条始终是定制的
				} else {
					for (int j = 0; j < _custom_ids.length; j++) {// 判断内容是否被选择，若sp中没有保存本项定制就设为false
						if (_custom_ids[j].equals(c.getId())) {
							c.setSelected(true);
							break;
						} else {
							c.setSelected(false);
						}
					}
				}
				if (isInitData) {// 如果为初始化数据则默认显示默认的栏目
					for (int j = 0; j < localCloumnsIds.length; j++) {
						if (c.getId().equals(localCloumnsIds[j])) {
							c.setSelected(true);
						}
					}
				}
				datas.add(c);
			}
		}
	}
	
	/**
	 * 保存用户定制的栏目
	 */
	void customColumn() {
		String name = "columns";
		SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
		String custom_ids = "";// 定制的栏目id
		String custom_names = "";// 定制栏目的名称
		// Only selected columns are written, each followed by a comma. For example, ids 3 and 13
		// give "3,13,", the format that getDatas and reqDatas split back apart.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSelected()) {
				custom_ids += datas.get(i).getId() + ",";
				custom_names += datas.get(i).getName() + ",";
			}
		}

		sp.edit().putString("custom_ids", custom_ids).commit();// 保存定制栏目的id
		sp.edit().putString("custom_names", custom_names).commit();// 保存定制栏目的名称
	}

	/**
	 * 保存栏目信息的id和名称
	 * 
	 * @param columns
	 *            从服务器获取的栏目信息
	 */
	void saveDatas(ArrayList<com.dalridor.APIBean.Column> columns) {
		String name = "columns";
		SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
		String ids = "";// 栏目id
		String names = "";// 栏目名称
		// An empty list would store "" for both keys, and getDatas would then fall back to the
		// built-in columns; reqDatas only calls this with a non-empty list.
		for (int i = 0; i < columns.size(); i++) {
			ids += columns.get(i).getId() + ",";
			names += columns.get(i).getName() + ",";
		}

		System.out.println(ids + " : " + names);

		sp.edit().putString("ids", ids).commit();
		sp.edit().putString("names", names).commit();
	}

	/**
	 * 从服务器获取栏目信息
	 */
	void reqDatas() {
		// This runs on GetDataTask's worker thread. The new list and the error toast are
		// posted through mHandler as messages 0 and 1.
		ColumnListBean columnListBean = APIBusiness
				.getColumns(new ApiRequset.FailListener() {

					@Override
					public void fail() {
						mHandler.sendEmptyMessage(1);
					}
				});
		// With no bean or an empty column list, nothing is saved and no message 0 is sent, so the
		// current list stays on screen.
		if (columnListBean != null
				&& columnListBean.getColumns().size() != 0) {
			ArrayList<com.dalridor.APIBean.Column> columns = columnListBean
					.getColumns();
			saveDatas(columns);// 保存从服务器获取的栏目信息
			ArrayList<Column> newDatas = new ArrayList<Column>();

			// 获取用户定制的栏目信息
			String name = "columns";
			SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);

			// custom_ids is read from preferences, so rows toggled in this session but not yet
			// saved by customColumn come back with their saved state in the rebuilt list.
			String custom_ids = sp.getString("custom_ids", "-1,");// 定制栏目的id
			String[] _custom_ids = custom_ids.split(",");
			boolean isInitData = false;// 是否为初始化数据，否则为动态数据
			if (_custom_ids.length == 1 && _custom_ids[0].equals("-1")) {// 用于判断是否为第一次登录
				isInitData = true;
			}

			for (int i = 0; i < columns.size(); i++) {
				Column c = new Column();
				c.setName(columns.get(i).getName());
				c.setId(columns.get(i).getId());
				// 设置栏目是否被定制，与上面是同理
				if (localCloumnsIds[0].equals(c.getId())
						|| c.getName().equals("头条")) {
					c.setSelected(true);// 我的头条始终是定制的
				} else {
					for (int j = 0; j < _custom_ids.length; j++) {
						if (_custom_ids[j].equals(c.getId())) {
							c.setSelected(true);
							break;
						} else {
							c.setSelected(false);
						}
					}
				}
				if (isInitData) {// 如果为初始化数据则默认显示默认的栏目
					for (int j = 0; j < localCloumnsIds.length; j++) {
						if (c.getId().equals(localCloumnsIds[j])) {
							c.setSelected(true);
						}
					}
				}
				newDatas.add(c);
			}
			// newDatas is a fresh list on each call; handleMessage copies its items into datas, so
			// the worker keeps no reference to the list the adapter uses.
			mHandler.obtainMessage(0, newDatas).sendToTarget();
		} else {// 如果获取栏目信息失败则放弃更新动作
			return;
		}
	}

	/**
	 * 下拉刷新监听器
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		/**
		 * 从服务器获取栏目信息
		 * 
		 */
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			new GetDataTask(refreshView).execute();
		}
	};

	/**
	 * 从服务器获取栏目信息的异步任务
	 */
	class GetDataTask extends AsyncTask<Void, Void, Void> {

		PullToRefreshBase<?> mRefreshedView;

		public GetDataTask(PullToRefreshBase<?> refreshedView) {
			mRefreshedView = refreshedView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Exceptions are swallowed so that onPostExecute still runs and the refresh indicator
			// is stopped even when the request throws.
			try {
				reqDatas();
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * This runs on the main thread after doInBackground and ends the refresh state of the view
		 * that started this task.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Call onRefreshComplete when the list has been refreshed.
			mRefreshedView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike the back icon, this path returns to DalriDorMain without calling customColumn, so
		// toggled selections are not saved.
		startActivity(new Intent(ColumnCustom.this, DalriDorMain.class).putExtra(
				"dontshow", true));
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
