/*
 * Adapts a list of local Column objects to a multiple-choice list; each row is the platform's
 * checked text row, showing the column name and its selected flag.
 */
package com.dalridor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dalridor.base.db.bean.Column;

import java.util.ArrayList;

/**
 * 频道定制列表：每行显示栏目名称和是否已定制（勾选）
 */
public class ColumnCustomAdapter extends BaseAdapter {
	Context context;
	ArrayList<Column> datas;

	public ColumnCustomAdapter(Context context, ArrayList<Column> datas) {
		this.context = context;
		// The list is kept by reference, so changing an item's selected flag and calling
		// notifyDataSetChanged updates its row.
		this.datas = datas;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		// The cast holds because the platform multiple-choice layout's root view is a
		// CheckedTextView.
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(datas.get(position).getName());
		tv.setChecked(datas.get(position).isSelected());
		return convertView;
	}
}
