/*
 * Static bitmap helpers: scaling to an exact size, encoding to bytes, saving to and reading from
 * external storage with downsampling, and launching the system crop screen for a square picture.
 */
package com.dalridor.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 缩放原图
	 * 
	 * @param bm
	 *            被缩放的图片
	 * @param newWidth
	 *            缩放后宽度
	 * @param newHeight
	 *            缩放后高度
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {

		if (bm == null) {
			return null;
		} else {
			// 获得图片的宽高
			int width = bm.getWidth();
			int height = bm.getHeight();
			// 设置想要的大小
			int newWidth_ = newWidth;
			int newHeight_ = newHeight;
			// 计算缩放比例
			float scaleWidth = ((float) newWidth_) / width;
			float scaleHeight = ((float) newHeight_) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			Bitmap newBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, true);
			return newBitmap;
		}
	}

	/**
	 * 将Bitmap转换为PNG型字节数据
	 * 
	 * @param bitmap
	 *            Bitmap图片
	 * @return PNG型字节数据，空图片返回null
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		return bitmapToBytes(bitmap, Bitmap.CompressFormat.PNG);
	}

	/**
	 * 将Bitmap转换为字节数据，可指定编码的图片格式
	 * 
	 * @param bitmap
	 *            Bitmap图片
	 * @param format
	 *            格式（PNG,JPEG,...）
	 * @return 字节数据，空图片返回null
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting; PNG is lossless and ignores it.
		bitmap.compress(format, 100, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	/**
	 * 保存文件
	 * 
	 * @param bm
	 * @param fileUrl
	 */
	public static boolean saveBitmap(Bitmap bm, String fileUrl) {
		// Without a format, the bitmap is saved as JPEG.
		return saveBitmap(bm, Bitmap.CompressFormat.JPEG, fileUrl);
	}

	/**
	 * 保存文件
	 * 
	 * @param bitmap
	 * @param format
	 * @param fileUrl
	 */
	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format,
			String fileUrl) {
		boolean saved = false;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			File file = new File(fileUrl);
			// Missing parent directories are created, so fileUrl must name a file inside a
			// directory.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			try {
				fos = new FileOutputStream(fileUrl);
				bitmap.compress(format, 100, fos);
				// saved becomes true once compress returns without throwing, and the stream is
				// flushed and closed in finally either way.
				saved = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	/**
	 * 获取SD卡上的图片
	 * 
	 * @param fileUrl
	 * @return
	 */
	public static Bitmap sdcardtoBitmap(String fileUrl) {
		Bitmap bmp = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = new File(fileUrl);
				if (file.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The bounds are read first, so the picture decodes at about 70 px a side.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fileUrl, opts);
					// For a 1400x700 image the shorter side gives 700 / 70 = 10, and images under
					// 140 px on the shorter side use 1, meaning full size.
					opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 70);
					opts.inJustDecodeBounds = false;
					// ARGB_4444 stores two bytes per pixel, half of ARGB_8888.
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bmp = BitmapFactory.decodeFile(fileUrl, opts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}

	public static void startPhotoZoom(Uri uri, Activity act) {
		// Opens the system crop screen for a 1:1 crop at 180x180 pixels. Because return-data is
		// true, the cropped bitmap comes back in the result intent's extras to act's
		// onActivityResult with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);

		act.startActivityForResult(intent, 3);

	}
}
