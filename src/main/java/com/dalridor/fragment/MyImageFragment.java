/*
 * Shows a list holding only the no-favourites message, built fresh in onCreateView, with no data
 * source, click handler or refresh in onResume.
 */
package com.dalridor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalridor.R;
import com.dalridor.adapter.MySimpleAdapter;

/**
 * 我的收藏 - 图片：收藏只保存文章（NewsContent写入"myfav"），没有图片收藏，所以这里显示"暂无收藏"
 */
public class MyImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new MySimpleAdapter(getActivity(), getResources().getString(R.string.myfav_no)));
		return listView;
	}
}
