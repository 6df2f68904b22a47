/*
 * Shows a list of digital newspapers fetched on a background thread and opens the chosen one's
 * wap_url in LifeService. The worker calls APIBusiness.getDigitalNsper and hands the list to the
 * handler with what 1. The handler runs on the main thread, replaces papers and refills the
 * adapter with each paper's wap type. The papers list and adapter rows share positions, so a click
 * at position i uses papers.get(i).
 */
package com.dalridor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dalridor.APIBean.DigitalNsper;
import com.dalridor.APIBean.DigitalNsperListBean;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;

import java.util.ArrayList;

/**
 * 数字报：列出服务器上的数字报，点击后在LifeService网页界面中打开它的wap_url
 */
public class DigitalNewspaper extends Activity {
	ListView listView;
	/**
	 * Replaced, not filled, by the handler; its order must stay the same as the adapter rows for
	 * the click lookup.
	 */
	ArrayList<DigitalNsper> papers = new ArrayList<DigitalNsper>();
	ArrayAdapter<String> adapter;

	/**
	 * 0 网络错误，1 数字报列表已取回
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(DigitalNewspaper.this, getResources().getString(R.string.err_network),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				papers = (ArrayList<DigitalNsper>) msg.obj;
				// Cleared first so a repeated load does not append duplicate rows.
				adapter.clear();
				for (int i = 0; i < papers.size(); i++)
					adapter.add(papers.get(i).getWap_type());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.digitalnewspaper);
		listView = (ListView) findViewById(R.id.dn_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(DigitalNewspaper.this, LifeService.class);
				i.putExtra("url", papers.get(position).getWap_url());
				startActivity(i);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		findViewById(R.id.dn_tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				DigitalNsperListBean bean = APIBusiness.getDigitalNsper(new ApiRequset.FailListener() {
					@Override
					public void fail() {
						// Runs on the worker thread; posting to the handler moves the toast onto
						// the main thread.
						handler.sendEmptyMessage(0);
					}
				});
				handler.obtainMessage(1, bean.getDigitalNspers()).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
