/*
 * Loads bitmaps by URL through three levels. The first is an in-memory map of soft references, the
 * second a file in a cache directory named after the URL's last path segment, and the third a
 * download on a new thread. A downloaded image is handed to the caller's callback through a
 * Handler and then saved as PNG for the disk lookup to find next time. loadBitmap returns the
 * bitmap at once when memory or disk has it; otherwise it returns null and the callback delivers
 * the image later.
 */
package com.dalridor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步读取图片
 * */
public class AsyncImageLoader {
	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry stays in
	 * the map. Download threads write it while the UI thread reads it, so it is synchronized.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache;

	/**
	 * Cache directory path ending in a separator so a file name can be appended directly; it is
	 * chosen once, in the constructor.
	 */
	private String cachePath;
	public String getCacheDir(Context mContext) {
		
		String savePath = null;

		// The external cache is used only while external storage is mounted; otherwise the app's
		// internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		savePath = mContext.getExternalCacheDir() + File.separator;

		} else {

		savePath = mContext.getCacheDir() + File.separator;

		}
		return savePath;
	}
	public AsyncImageLoader(Context context) {
		/* 初始化一个缓存空间，并进行读取数据 */
		this.imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		
		cachePath = getCacheDir(context);
	}
	
	/**
	 * 回调函数
	 * */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
				String imageUrl);
	}
	
	/**
	 * 根据URL取缓存或本地图片，图片不存在时从网络下载并保存到本地.
	 * 
	 * @param imageUrl
	 *            图片网址
	 * @param imageCallback 回调函数，当异步读取到图片时，会马上显示在UI界面上
	 * @return 本地bitmap，本地图片不存在时为空
	 */
	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback, final ImageView imageView) {
		// 如果该【图片】已在缓存中
		if (imageCache.containsKey(imageUrl)) {
			// When the key exists but its bitmap was reclaimed, control skips the whole else
			// branch, so the disk file is not checked and the image is downloaded again.
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				// 并且缓存不为空
				return bitmap;
			}
		}else{
			try {

				// The file name is the text after the last "/", so ".../img/a.jpg" looks for
				// "a.jpg"; two URLs ending in the same segment share one file.
				String tempUrl = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
				File temp = new File(cachePath);

				
				// If the directory does not exist, listFiles gives null and the resulting
				// exception is swallowed by the empty catch, so control goes on to the download.
				File[] tempList = temp.listFiles();

				int i = 0;
				for (; i < tempList.length;) {

					if (tempUrl.equals(tempList[i].getName())) {

						break;
					}
					i++;
				}
				if(i<tempList.length)
				{
					
					Bitmap bitmap = BitmapFactory.decodeFile(cachePath+tempUrl);
				

					// An empty or broken file decodes to null, and the image is downloaded again.
					if (bitmap != null) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						
						return bitmap;
					}
				}
																							
			} catch (Exception e) {
			} 
		
			
		}

		
		// The Handler binds to the Looper of the thread calling loadBitmap, so the callback runs
		// on that thread, normally the UI thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageView,
						imageUrl);
			}

		};
		

		// 建立新一个新的线程下载图片
		new Thread() {
			public void run() {
				try {
					Bitmap bitmap = loadImageFromUrl(imageUrl);
					// A failed download still stores an entry whose reference holds null, so the
					// next call finds the key, gets null and downloads again.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					// The callback message goes out before the file is written, so display does
					// not wait on the disk.
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
					// A failed download leaves no empty file behind to be found next time.
					if (bitmap == null)
						return;
					
					File temp = new File(cachePath);
					if(!temp.exists())
						temp.mkdirs();
					File bitPic = new File(cachePath  + imageUrl.substring(imageUrl.lastIndexOf("/") + 1));

					FileOutputStream fos;
					try {
						fos = new FileOutputStream(bitPic);

						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace(); 
					} catch (IOException e) {
						e.printStackTrace(); 
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public static Bitmap loadImageFromUrl(String imageUrl) {
		
		Bitmap bittemp = null;
		if (imageUrl != null && !imageUrl.equals("")) {
			InputStream is = null;
			URL url;
			try {			
				url = new URL(imageUrl);
				is = (InputStream) url.getContent();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			bittemp = BitmapFactory.decodeStream(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			
		}
		return bittemp;
	}

}
