/*
 * Shows news search results in the platform's two-line list row, with the title on the first line
 * and the date line on the second; rows are reused through convertView.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalridor.APIBean.News;

import java.util.ArrayList;

/**
 * 搜索结果列表：每条新闻一行，显示标题和发布时间
 */
public class SearchResultAdapter extends BaseAdapter {
	ArrayList<News> datas;
	Context context;

	public SearchResultAdapter(ArrayList<News> datas, Context context) {
		// The list is held by reference; changes to it appear after notifyDataSetChanged.
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(datas.get(position).getnTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(datas.get(position).getnDateLine());
		return convertView;
	}
}
