/*
 * Downloads one image over HttpURLConnection on a new thread and passes it to the callback through
 * a Handler created on the calling thread. loadBitmap always returns null, so the callback is the
 * only way the bitmap arrives.
 */
package com.dalridor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 该class 异步加载图片
 * 
 *
 */
public class BitmapLoader {
	public Bitmap  loadBitmap(final ImageView imageView, final String imgUrl,
			final ImageCallBack imageCallBack) 
	{
		System.out.println("aaa");
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                    imageCallBack.imageLoad(imageView,(Bitmap)msg.obj);
		
			}

		};

		new Thread() {
			@Override
			public void run() {
				System.out.println("bnbbb");
				Bitmap bittemp = loadImageFromUrl(imgUrl);

				// Only a decoded bitmap is posted, so when the connection or decoding fails the
				// callback is never called.
				if (bittemp != null) {
					Message mes = h.obtainMessage(0, bittemp);
					h.sendMessage(mes);
				}
			}
		}.start();
		return null;
	}

	// 从网络读取图片
	private static Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bittemp = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
            is = conn.getInputStream();

		} catch (Exception e) {
			Log.e("BitmapLoader", "loadImageFromUrl error:" + e.getMessage());
		}

		bittemp = BitmapFactory.decodeStream(is);
		return bittemp;
	}

	public interface ImageCallBack {
		/**
		 *
		 * @param bitmap 下载图片
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
