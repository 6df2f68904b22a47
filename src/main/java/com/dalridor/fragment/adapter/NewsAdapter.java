/*
 * Feeds a news list whose rows all come from one inflated layout, with parts hidden or shown per
 * position. The first countOfImgNews entries of datas form top and are shown together in a
 * swipeable gallery in row 0. The rest form def, one text-and-thumbnail row each. A final row
 * shows the footer text that setAddMoreText can replace. getCount rebuilds top and def from the
 * same datas list before each count, so changes the caller makes to that list show up the next
 * time the list asks for its count. Thumbnails come through AsyncImageLoader unless the stored
 * image preference and network rule them out.
 */
package com.dalridor.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.APIBean.News;
import com.dalridor.NewsContent;
import com.dalridor.R;
import com.dalridor.base.listview.TopGallery;
import com.dalridor.utils.AsyncImageLoader;
import com.dalridor.utils.NetWorkUtils;
import com.dalridor.view.night.NImageView;
import com.dalridor.view.night.NTextView;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter{

	int screenWidth;
	private Context context;
	ArrayList<News> datas;
	ArrayList<News> top;
	ArrayList<News> def;
	boolean isImgLoadAble = true;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Number of leading datas entries that go to the gallery; it must not exceed datas.size(), or
	 * the split loops throw IndexOutOfBoundsException.
	 */
	int countOfImgNews = 0;
	String hasmore = "";
	
	public NewsAdapter(Context context, int screenwidth, ArrayList<News> datas,int countOfImgNews) {
		this.context = context;
		this.screenWidth = screenwidth;
		this.datas = datas;
		this.countOfImgNews = countOfImgNews;
		// Default footer text, used until setAddMoreText replaces it.
		this.hasmore = context.getResources().getString(R.string.list_footer);
		asyncImageLoader = new AsyncImageLoader(context);
		// Read only here, so a change to the image setting needs a new adapter to take effect.
		isImgLoadAble = isImgLoadAble();
		top = new ArrayList<News>();
		for (int i = 0; i < this.countOfImgNews; i++) {
			top.add(datas.get(i));
		}
		def = new ArrayList<News>();
		for (int i = this.countOfImgNews; i < datas.size(); i++) {
			def.add(datas.get(i));
		}
		System.out.println("top.size() is : "+top.size());
		System.out.println("def.size() is : "+def.size());
	}

	/**
	 * False only when the stored image preference is off and the connection is 3G; with the
	 * preference off on any other network, images still load. It reads the same preference file
	 * and key as the gallery adapter.
	 */
	boolean isImgLoadAble(){
		String SETTINGS="settings";
		SharedPreferences sp = context.getSharedPreferences(SETTINGS, context.MODE_PRIVATE);
		String key = "image";
		boolean able = sp.getBoolean(key, true);
		boolean is3g = NetWorkUtils.is3gNet(context);
		if (!able&&!is3g) 
			return true;
		else return able;
	}
	
	public void setAddMoreText(String hasmore){
		this.hasmore = hasmore;
	}
	
	@Override
	public int getCount() {
		top = new ArrayList<News>();
		for (int i = 0; i < this.countOfImgNews; i++) {
			top.add(datas.get(i));
		}
		def = new ArrayList<News>();
		for (int i = this.countOfImgNews; i < datas.size(); i++) {
			def.add(datas.get(i));
		}
		// Adds one header row and one footer row around the def rows. For example, 10 items with 3
		// in the gallery give 10+1+1-3 = 9 rows: 0 is the header, 1 to 7 are def, and 8 is the
		// footer.
		return datas == null?0:datas.size()+1+1-countOfImgNews;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Every row type shares one layout, so a recycled view may have been any type; each branch
		// below resets the visibility of the parts it uses.
		if (convertView==null) {
			holder = new Holder();
			int tran = Color.argb(0, 255, 255, 255);
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
			
			holder.topContainer = (RelativeLayout) convertView.findViewById(R.id.topimg_r);
			
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_news_relativelayout);
			
			holder.gallery = (TopGallery)convertView.findViewById(R.id.topimg_gallery);
			
			holder.title = (NTextView) convertView.findViewById(R.id.item_news_tv);
			holder.outline = (TextView) convertView.findViewById(R.id.item_news_tv1);
			holder.replies = (TextView) convertView.findViewById(R.id.item_news_tv2);
			holder.addmore = (TextView) convertView.findViewById(R.id.item_news_addmore);
			
			holder.title.setTextColor(Color.BLACK);
			holder.title.setBackgroundColor(tran);
			
			holder.image = (NImageView) convertView.findViewById(R.id.item_news_iv);
			holder.line = (ImageView) convertView.findViewById(R.id.item_news_iv_line);
			holder.followers = (LinearLayout) convertView.findViewById(R.id.item_news_linearlayout1);
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(2,2,2,2);
			holder.ivs = new ArrayList<ImageView>();
			// Adds one page indicator dot per gallery item, and none when there is only one item.
			if (countOfImgNews>1) {
				for (int i = 0; i < countOfImgNews; i++) {
					ImageView iv = new ImageView(context);
					iv.setBackgroundResource(R.drawable.icon_indexpic_off);
					holder.followers.addView(iv,lp);
					holder.ivs.add(iv);
				}
			}
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// Header row: the gallery is sized to the full screen width by half of it, e.g. 480 by
		// 240.
		if (position==0) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenWidth/2);
			holder.gallery.setVisibility(View.VISIBLE);
			holder.topContainer.updateViewLayout(holder.gallery, p);
			holder.gallery.setAdapter(new TopImgGalleryAdapter(context, top, screenWidth));
			
			holder.itemLayout.setVisibility(View.GONE);
			holder.addmore.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			
			// Clears the selected mark on every dot; onItemSelected sets it again once the gallery
			// picks a page.
			for (int i = 0; i < holder.ivs.size(); i++) {
				holder.ivs.get(i).setImageBitmap(null);
				holder.ivs.get(i).setVisibility(View.VISIBLE);
			}
			// Captured by the listener so it marks the dots of this holder's row.
			ArrayList<ImageView> ivs =  holder.ivs;
			if (countOfImgNews>0) {
				holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.e("onItemClick", ""+position);
						Intent i = new Intent(context,NewsContent.class);
						// Here position is the gallery page, an index into top, not the list row.
						i.putExtra("newsurl", top.get(position).getnContent());
						i.putExtra("newsid", top.get(position).getnId());
						i.putExtra("newsrep", top.get(position).getnReplies());
						i.putExtra("newstitle", top.get(position).getnTitle());
						context.startActivity(i);
						((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
					}
				});
			}
			if (countOfImgNews>1) {
				holder.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Clearing all dots first leaves only the selected page's dot showing the
						// on image.
						for (int i = 0; i < ivs.size(); i++) {
							ivs.get(i).setImageBitmap(null);
						}
						ivs.get(position).setImageResource(R.drawable.icon_indexpic_on);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
			}
		}else if(position==datas.size()+1-countOfImgNews){
			//the last item 
			System.out.println("add more index : "+position);
			// Footer row, reached when position is the last index of getCount; it is a quarter of
			// the screen width tall.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, screenWidth/4);
			
			holder.itemLayout.setVisibility(View.GONE);
			holder.addmore.setVisibility(View.VISIBLE);
			holder.addmore.setText(hasmore);
			holder.topContainer.updateViewLayout(holder.addmore,p);
			holder.outline.setVisibility(View.GONE);
			holder.replies.setVisibility(View.GONE);
			holder.gallery.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			
			// INVISIBLE rather than GONE, so the dot strip still takes its space.
			for (int i = 0; i < holder.ivs.size(); i++) {
				holder.ivs.get(i).setVisibility(View.INVISIBLE);
			}
		}else{
			// The text block takes two thirds of the width and the thumbnail the rest, inset 10
			// pixels on each side. At 480 wide the text area is 320 by 120 and the image 140 by
			// 100.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth*2/3, screenWidth/4);
			p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(screenWidth/3-20, screenWidth/4-20);
			p1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			p1.setMargins(10, 10, 10, 10);
			// Two-pixel divider along the top of the row.
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(screenWidth, 2);
			p2.setMargins(0, 0, 0, 5);
			p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setPadding(5, 5, 5, 5);
			holder.addmore.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			holder.outline.setVisibility(View.VISIBLE);
			holder.replies.setVisibility(View.VISIBLE);
			holder.image.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			holder.topContainer.updateViewLayout(holder.line, p2);
			holder.topContainer.updateViewLayout(holder.itemLayout, p);
			holder.topContainer.updateViewLayout(holder.image, p1);
			
			holder.title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			holder.title.setPadding(5, 3, 5, 3);
			holder.outline.setPadding(5, 0, 5, 3);
			holder.replies.setPadding(5, 3, 5, 3);
			// The def index is position - 1 because row 0 is the gallery header.
			holder.title.setText(def.get(position-1).getnTitle());
			
			// When image loading is off, a fixed placeholder drawable is used instead of a
			// download.
			if(isImgLoadAble){
				// The URL tag lets the callback tell whether this recycled view still belongs to
				// the same item when its image arrives.
				holder.image.setTag(def.get(position-1).getnImage());
				final Holder tmp = holder;
				// A non-null return is used right away; the callback handles a result that comes
				// later.
				Bitmap b = asyncImageLoader.loadBitmap(def.get(position-1).getnImage(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String url) {
						// Once the image arrives for the same URL, the text block shrinks back to
						// two thirds so the thumbnail has room.
						if (imageDrawable!=null&&imageView.getTag().equals(url)) {
							imageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
							RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth*2/3, screenWidth/4);
							p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							tmp.topContainer.updateViewLayout(tmp.itemLayout, p);
						}
						if (imageDrawable==null&&imageView.getTag().equals(url)) {
							imageView.setImageBitmap(null);
						}
					}
				}, holder.image);
				if (b!=null) holder.image.setBackgroundDrawable(new BitmapDrawable(b));
				else {
					// With no bitmap yet, the text block spans the full width until the callback
					// narrows it again.
					holder.image.setBackgroundDrawable(null);
					RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(screenWidth, screenWidth/4);
					tmp.topContainer.updateViewLayout(tmp.itemLayout, p3);
				}
			}else holder.image.setBackgroundResource(R.drawable.deflistitembg);
			
			holder.outline.setText(def.get(position-1).getnOutLine());
			// Concatenating with an empty string turns the reply count into text.
			holder.replies.setText(""+(def.get(position-1).getnReplies()));
			
			holder.gallery.setVisibility(View.GONE);
			for (int i = 0; i < holder.ivs.size(); i++) {
				holder.ivs.get(i).setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds the views looked up once per inflated row, reused through the view tag.
	 */
	class Holder{
		NTextView title;
		TextView outline,replies,addmore;
		NImageView image;
		ImageView line;
		ArrayList<ImageView> ivs;
		LinearLayout followers;
		RelativeLayout topContainer;
		RelativeLayout itemLayout;
		TopGallery gallery;
	}
}
