/*
 * Supplies the pages of the header gallery, one per news entry in the list it is given. Each page
 * is an image the full screen width wide and half of it tall, with the title in a bar along the
 * bottom. Images come through AsyncImageLoader when the shared image preference and network allow
 * it. A default drawable shows otherwise, or while a download is pending.
 */
package com.dalridor.fragment.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalridor.APIBean.News;
import com.dalridor.R;
import com.dalridor.utils.AsyncImageLoader;
import com.dalridor.utils.NetWorkUtils;

import java.util.ArrayList;

public class TopImgGalleryAdapter extends BaseAdapter{

	Context context;
	ArrayList<News> imgNews;
	AsyncImageLoader asyncImageLoader;
	boolean isImgLoadAble = true;
	int screenwidth;

	public TopImgGalleryAdapter(Context context,ArrayList<News> imgsNews,int screenwidth) {
		this.context = context;
		this.screenwidth = screenwidth;
		asyncImageLoader = new AsyncImageLoader(context);
		isImgLoadAble = isImgLoadAble();
		imgNews = imgsNews;
	}
	
	/**
	 * Same rule as the list adapter: false only when the image preference is off and the
	 * connection is 3G.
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

	
	@Override
	public int getCount() {
		return imgNews.size();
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
		ViewHolder vh;
		if (convertView==null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_top, null);
			vh.iv = (ImageView) convertView.findViewById(R.id.item_news_top_iv_img);
			vh.tv = (TextView) convertView.findViewById(R.id.item_news_top_tv_title);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenwidth, screenwidth/2);
			vh.iv.setLayoutParams(p);
			// The title bar is two thirds wide and a tenth of the width tall, e.g. 320 by 48 on a
			// 480-wide screen.
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(screenwidth*2/3, screenwidth/10);
			p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			vh.tv.setLayoutParams(p1);
			vh.tv.setGravity(Gravity.CENTER_VERTICAL);
			vh.tv.setPadding(10, 0, 0, 0);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		if(isImgLoadAble){
			Bitmap b = asyncImageLoader.loadBitmap(imgNews.get(position).getnImage(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String url) {
					if (imageDrawable!=null) {
						imageView.setBackgroundDrawable(new BitmapDrawable(imageDrawable));
					}
				}
			}, vh.iv);
			// A bitmap returned at once is shown; otherwise the placeholder stays until the
			// callback sets the downloaded image.
			if (b!=null) vh.iv.setBackgroundDrawable(new BitmapDrawable(b));
			else vh.iv.setBackgroundResource(R.drawable.deftopitembg);
		} else vh.iv.setBackgroundResource(R.drawable.deftopitembg);
		vh.tv.setText(imgNews.get(position).getnTitle());
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		TextView tv;
	}
}
