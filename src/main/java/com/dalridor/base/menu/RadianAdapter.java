/*
 * Feeds a Gallery exactly eight blank MTextView items, each itemWidth wide and wrap-content tall.
 * The items carry no data, so getItem returns null and every id is 0.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

class RadianAdapter extends BaseAdapter {
	Context context;
	int itemWidth = 0;

	public RadianAdapter(Context context, int itemWidth) {
		this.context = context;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return 8;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is not reused.
		MTextView view = new MTextView(context);
		position = view.getP();
		Gallery.LayoutParams gl = new Gallery.LayoutParams(itemWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(gl);
		return view;
	}

}
