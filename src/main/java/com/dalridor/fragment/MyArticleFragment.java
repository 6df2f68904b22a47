/*
 * Lists the saved article favourites from the "myfav" shared preferences and opens a chosen one in
 * NewsContent. Four strings, id, title, url and comment, each hold values joined by "@fav", and
 * the i-th piece of each belongs to the same article. onResume rebuilds the list every time, and a
 * click passes that article's url, id, reply count and title as extras.
 */
package com.dalridor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalridor.APIBean.News;
import com.dalridor.NewsContent;
import com.dalridor.R;
import com.dalridor.adapter.MyFavAdapter2;
import com.dalridor.adapter.MySimpleAdapter;

import java.util.ArrayList;

/**
 * 我的收藏 - 文章：显示NewsContent保存在"myfav"中的收藏文章，点击打开文章
 */
public class MyArticleFragment extends Fragment {
	ListView listView;
	ArrayList<News> favs = new ArrayList<News>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no favourites the list shows a single message row from MySimpleAdapter, so
				// a click on it must not index favs.
				if (favs.size() == 0)
					return;
				Intent i = new Intent(getActivity(), NewsContent.class);
				i.putExtra("newsurl", favs.get(position).getnContent());
				i.putExtra("newsid", favs.get(position).getnId());
				i.putExtra("newsrep", favs.get(position).getnReplies());
				i.putExtra("newstitle", favs.get(position).getnTitle());
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本页都重新读取，文章页里可能增删了收藏
		SharedPreferences sp = getActivity().getSharedPreferences("myfav", Context.MODE_PRIVATE);
		// An empty id string means no favourites; returning early skips the split, so no empty
		// piece is parsed as a number.
		String _id = sp.getString("id", "");
		favs.clear();
		if (_id.equals("")) {
			listView.setAdapter(new MySimpleAdapter(getActivity(), getResources().getString(R.string.myfav_no)));
			return;
		}
		String[] ids = _id.split("@fav");
		String[] titles = sp.getString("title", "").split("@fav");
		String[] urls = sp.getString("url", "").split("@fav");
		String[] comments = sp.getString("comment", "").split("@fav");
		// The loop bound is the id count, so the other three arrays need at least as many pieces.
		for (int i = 0; i < ids.length; i++) {
			News n = new News();
			n.setnId(Integer.valueOf(ids[i]));
			n.setnTitle(titles[i]);
			n.setnContent(urls[i]);
			n.setnReplies(Integer.valueOf(comments[i]));
			favs.add(n);
		}
		listView.setAdapter(new MyFavAdapter2(favs, getActivity()));
	}
}
