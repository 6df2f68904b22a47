/*
 * Shows the favourites stored in the "myfav" preferences as four parallel strings of ids, titles,
 * urls and reply counts, with "@fav" after each entry. getAndSetDatas parses them into favs, the
 * shown list, and backup, a copy kept for undoing edits. In edit mode a tap removes an entry from
 * favs only; saveEdit writes favs back in the same format, and cancelEditMode restores favs from
 * backup. Outside edit mode a tap opens the item in NewsContent, and both back paths leave edit
 * mode before they close the screen.
 */
package com.dalridor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalridor.APIBean.News;
import com.dalridor.adapter.MyFavAdapter2;
import com.dalridor.adapter.MySimpleAdapter;

import java.util.ArrayList;

//我的收藏
public class MyFavorite extends FragmentActivity{
	private ListView listView;
	 private ImageView back,edit;
	 ArrayList<News> favs ;
	 ArrayList<News> backup;
	 MyFavAdapter2 adapter;
	 boolean isEditing = false;
	 DisplayMetrics dm;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfavorite);
		favs = new ArrayList<News>();
		backup = new ArrayList<News>();
        initViews();
	};
	/**
	 * The adapter wraps the favs list itself, so later changes to favs need only
	 * notifyDataSetChanged, never a new adapter.
	 */
	void initViews(){
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	    back = (ImageView)findViewById(R.id.mf_iv_back);
		edit = (ImageView)findViewById(R.id.mf_iv_edit);
		listView = (ListView)findViewById(R.id.mf_listview);
		back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(isEditing)
					cancelEditMode();
				else{
				MyFavorite.this.finish();
				MyFavorite.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				}
			}
		});
		edit.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				if(isEditing)
					saveEdit();
				else{
				startEdit();
				}
			}
		});
		listView.setDivider(null);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(isEditing){
					editFav(arg2);
				}
				else{
					if(favs.size()!=0){
						Intent i = new Intent(MyFavorite.this,NewsContent.class);
				  		i.putExtra("newsurl", favs.get(arg2).getnContent());
						i.putExtra("newsid",favs.get(arg2).getnId());
						i.putExtra("newsrep",favs.get(arg2).getnReplies());
						i.putExtra("newstitle", favs.get(arg2).getnTitle());
						MyFavorite.this.startActivity(i);
						MyFavorite.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
					}
				}
			}
			
		});
		getAndSetDatas();
		adapter = new MyFavAdapter2(favs,MyFavorite.this);
	    listView.setAdapter(adapter);
	}
	/**
	 * Re-reading the store first makes backup match what is saved at the moment editing starts.
	 */
	void startEdit(){
		edit.setBackgroundResource(R.drawable.btn_ok);
		getAndSetDatas();//刷新
		Log.e("backup size", backup.size()+"");
		isEditing = true;
		adapter.setMode(isEditing);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Rebuilds favs without the tapped entry: with [A, B, C] and position 1, favs becomes [A, C].
	 * backup is untouched, so cancelling restores all three.
	 */
	void editFav(int position){
		ArrayList<News> tmp = new ArrayList<News>();
		for(int i=0;i<favs.size();i++){
			if(i==position){
				//delete this news
			}
			else{
				tmp.add(favs.get(i));
			}
		}
		favs.clear();
		for(int i=0;i<tmp.size();i++){
			favs.add(tmp.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * favs is cleared and refilled, not replaced, because the adapter holds this same list object.
	 */
	void cancelEditMode(){
		edit.setBackgroundResource(R.drawable.topbtn_edit);
		isEditing = false;
		favs.clear();
		Log.e("canceleditmode", "favs.clear()");
		for(int i=0;i<backup.size();i++){
			System.out.println("backup : "+i);
			favs.add(backup.get(i));
		}
		adapter.setMode(isEditing);
		adapter.notifyDataSetChanged();
	}
	void saveEdit(){
		edit.setBackgroundResource(R.drawable.topbtn_edit);
		SharedPreferences sp = getSharedPreferences("myfav", MODE_PRIVATE);
		String split = "@fav";
		String id = "";
		String title = "";
		String url ="";
		String comment="";
		for(int i=0;i<favs.size();i++){
			 id    = id + favs.get(i).getnId()+split;
			 title = title + favs.get(i).getnTitle()+split;
			 url   = url + favs.get(i).getnContent()+split;
			 comment = comment + favs.get(i).getnReplies()+split;
		}
		sp.edit().putString("id", id).commit(); 
		sp.edit().putString("title", title).commit();
		sp.edit().putString("url", url).commit();
		sp.edit().putString("comment", comment).commit();
		isEditing = false;
		adapter.setMode(isEditing);
	    adapter.notifyDataSetChanged();
	    //此时此刻如果datas在编辑状态下arraylist变成0了,也就想显示"暂无任何收藏"
	    if(favs.size()==0){
	    	   MySimpleAdapter adapter = new MySimpleAdapter(MyFavorite.this, MyFavorite.this.getResources().getString(R.string.myfav_no));
		       listView.setAdapter(adapter);
	    }
	}
	void getAndSetDatas(){
		SharedPreferences sp = getSharedPreferences("myfav", MODE_PRIVATE);
		String _id = sp.getString("id", "");
		String _title = sp.getString("title", "");
		String _url = sp.getString("url", "");
		String _comment = sp.getString("comment", "");
		System.out.println("_id : "+_id);
		System.out.println("_title : "+_title);
		System.out.println("_url : "+_url);
		System.out.println("_comment : "+_comment);
		// If any one of the four strings is empty, the whole store counts as empty.
		if(_id.equals("")||_title.equals("")||_url.equals("")||_comment.equals("")){
			favs.clear();
			backup.clear();
			MySimpleAdapter adapter = new MySimpleAdapter(MyFavorite.this, MyFavorite.this.getResources().getString(R.string.myfav_no));
		    listView.setAdapter(adapter);
		}
		else{
			// split drops the trailing empty part, so "3@fav7@fav" gives ["3", "7"]. The four
			// arrays are read in step by index, so they must have the same length, and ids and
			// reply counts must parse as integers.
			String[] ids = _id.split("@fav");
			String[] titles = _title.split("@fav");
			String[] urls = _url.split("@fav");
			String[] comments = _comment.split("@fav");
			favs.clear();
			backup.clear();
			for(int i=0;i<ids.length;i++){
				News n = new News();
				n.setnId(Integer.valueOf(ids[i]));
				n.setnTitle(titles[i]);
				n.setnContent(urls[i]);
				n.setnReplies(Integer.valueOf(comments[i]));
				favs.add(n);
				// Both lists hold the same News objects; removing one from favs leaves it in
				// backup.
				backup.add(n);
			}
		}
	}
	/**
	 * Reloading here picks up favourites saved while another screen was in front; it also runs
	 * right after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAndSetDatas();
		adapter.notifyDataSetChanged();
	}
	public void onBackPressed(){
		if(isEditing)
			cancelEditMode();
		else{
		    this.finish();
		    this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}
	
}
