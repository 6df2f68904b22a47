/*
 * Collects a report (a text, a phone number, image file paths up to Explain.MAX_IMAGE_NUM and one
 * video path) and uploads it with APIBusiness.adddisclose on a worker thread. Photos come from the
 * camera or a gallery pick, and the video comes from the camera. onActivityResult turns each
 * result into a file path and shows a preview. The upload and explanation-refresh threads answer
 * through handler codes 2 (failure or abort), 3 (server answer) and 4 (refreshed text), which run
 * on the UI thread. A popup shown during the upload lets the user cancel it by aborting the
 * HttpPost that the progress listener hands over.
 */
package com.dalridor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalridor.APIBean.Explain;
import com.dalridor.APIBean.Universal;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.base.request.CustomMultipartEntity;
import com.dalridor.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class Disclose extends Activity {
	ImageView back,sub;
	EditText et,phone;
	Button btn1,btn2,btn3;
	TextView message;
	/**
	 * True while an upload runs. The worker thread sets it before policy() and clears it on
	 * failure or result. It blocks a second submit and decides whether a popup dismiss counts as a
	 * cancel.
	 */
	private boolean policying = false;
	/**
	 * The single video to upload, or null when there is none; a new recording replaces it.
	 */
	private String videopath = null;
	/**
	 * File paths, not decoded images, in the order they were added. Its size is checked against
	 * Explain.MAX_IMAGE_NUM before a new pick starts.
	 */
	private List<String> bitmaps = new ArrayList<String>();
	/**
	 * Set just before an abort, so a code 2 that follows is read as the user's cancel and no
	 * network error toast appears.
	 */
	private boolean stopDisclose = false;
	/**
	 * The running request, received through the progress listener; only stopDisclose uses it.
	 */
	private HttpPost hp;
	private static final int MediaStore_requestCode = 1;
	private static final int LOCAL_IMAGE_requestCode = 2;
	private static final int VIDEO_requestCode = 3;
	/**
	 * Target file of a pending camera capture, or null when no capture is pending.
	 */
	private String fileName = null;
	private Bitmap _photo = null;
	private Bitmap _video = null;
	private ImageView iv_photo;
	private ImageView iv_video;
	
	private PopupWindow pw;
	/**
	 * One Toast is reused, so a new text replaces the one showing instead of queueing behind it.
	 */
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclose);
		initViews();
		// The camera's photo file, should the system recreate this screen while the camera is open.
		if (savedInstanceState != null)
			fileName = savedInstanceState.getString("fileName");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}
	
	void initViews(){
		back = (ImageView)findViewById(R.id.dc_iv_back);
		sub = (ImageView)findViewById(R.id.dc_iv_sub);
		et = (EditText)findViewById(R.id.dc_et_write);
		phone = (EditText)findViewById(R.id.phone_et);
		btn1 = (Button)findViewById(R.id.dc_btn_takephoto);
		btn2 = (Button)findViewById(R.id.dc_btn_select);
		btn3 = (Button)findViewById(R.id.dc_btn_video);
		message = (TextView)findViewById(R.id.dc_tv_1);
		iv_photo = (ImageView) findViewById(R.id.dc_iv_photo);
		iv_video = (ImageView) findViewById(R.id.dc_iv_video);

		
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The limit is checked before the picker opens, so these buttons cannot push the
				// list past the maximum.
				if (bitmaps.size() >= Explain.MAX_IMAGE_NUM) {
					showToast(Disclose.this, getResources()
							.getString(R.string.max_image_disclose), Toast.LENGTH_SHORT);
				} else {
					if (checkEnvironment()) {
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The file is named after the capture time to the second, in a
						// tewang_image folder on external storage. Because EXTRA_OUTPUT is set,
						// the camera writes the full-size picture to that file.
						fileName = Environment.getExternalStorageDirectory()
								.toString()
								+ "/tewang_image/"
								+ new SimpleDateFormat("yyyyMMddHHmmss")
										.format(new Date()) + ".JPG";
						File file = new File(fileName);
						// mkdirs creates the folder and any missing parents, so the camera has
						// somewhere to write.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						startActivityForResult(intent, MediaStore_requestCode);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_from_left);
					} else {
						showToast(Disclose.this, getResources()
								.getString(R.string.sd_error), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (bitmaps.size() >= Explain.MAX_IMAGE_NUM) {
					showToast(Disclose.this, getResources()
							.getString(R.string.max_image_disclose), Toast.LENGTH_SHORT);
				} else {
					if (checkEnvironment()) {
						Intent getImage = new Intent(
								Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
						// The picker is limited to JPEG items.
						getImage.setType("image/jpeg");
						startActivityForResult(getImage,
								LOCAL_IMAGE_requestCode);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_from_left);
					} else {
						showToast(Disclose.this, getResources()
								.getString(R.string.sd_error), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The video has no count check; a new recording simply replaces videopath in
				// onActivityResult.
				if(checkEnvironment()){
					Intent mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE); 
					// Quality 0 asks the camera for its low-quality setting, which keeps the
					// uploaded file small.
					mIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); 
					startActivityForResult(mIntent,
							VIDEO_requestCode);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_from_left);
				}else{
					showToast(Disclose.this, getResources()
							.getString(R.string.sd_error), Toast.LENGTH_SHORT);
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_from_right);
			}
		});
		
		sub.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Checks run in order: busy, then text, then phone. Each failure shows its own
				// toast and starts nothing.
				if(policying){
					showToast(Disclose.this, getResources()
							.getString(R.string.need_time1), Toast.LENGTH_SHORT); 
				}else{
					if(et != null && !StringUtils.isEmpty(et.getText().toString().trim())){
						if(phone != null && !StringUtils.isEmpty(phone.getText().toString().trim())){
							// Controls are disabled and the popup is shown on the UI thread before
							// the network call starts. Only handler codes 2 and 3 enable the
							// controls again.
							setUnEnable();
							showPopWin();
							new Thread(new Runnable(){

								@Override
								public void run() {
									policying  = true;
									policy();
								}
							}).start();
						}else{
							showToast(Disclose.this, getResources()
									.getString(R.string.disclose_phone_unempty), Toast.LENGTH_SHORT); 
						}
					}else{
						showToast(Disclose.this, getResources()
								.getString(R.string.disclose_unempty), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		// The stored or default explanation appears at once; refreshMessage then fetches a newer
		// one in the background.
		message.setText(getMessage()[0]);
		refreshMessage();
	}
	
	private void setUnEnable() {
		back.setEnabled(false);
		sub.setEnabled(false);
		et.setEnabled(false);
		phone.setEnabled(false);
		btn1.setEnabled(false);
		btn2.setEnabled(false);
		btn3.setEnabled(false);
	}

	private void setEnable() {
		back.setEnabled(true);
		sub.setEnabled(true);
		et.setEnabled(true);
		phone.setEnabled(true);
		btn1.setEnabled(true);
		btn2.setEnabled(true);
		btn3.setEnabled(true);
	}

	private void policy(){
		// Progress is only logged. setHttpPost keeps the request so a cancel can abort it.
		CustomMultipartEntity.ProgressListener pl = new CustomMultipartEntity.ProgressListener() {
			
			@Override
			public void transferred(long num) {
				Log.i("", "---------------> policy() "+num);
			}
			
			@Override
			public void setTotalLength(long l) {}
			
			@Override
			public void setHttpPost(HttpPost hp) {
				Disclose.this.hp = hp;
			}
		};
		// Blocking call on the worker thread. Its failure callback clears the busy flag and queues
		// code 2.
		Universal u = APIBusiness.adddisclose(phone.getText().toString().trim(), et.getText().toString()
					.trim(), bitmaps, videopath, new ApiRequset.FailListener() {

				@Override
				public void fail() {
					policying =false;
					if(handler !=null){
						handler.sendEmptyMessage(2);
					}
				}
				
			},pl);
		if(handler!=null){
			// The busy flag is cleared before the result is posted, so the handler's own
			// pw.dismiss is not taken as a cancel by the dismiss listener. The result goes out as
			// code 3 whether or not the failure callback ran.
			policying = false;
			Message m = handler.obtainMessage();
			m.obj = u;
			m.what = 3;
			handler.sendMessage(m);
		}
	}

	/**
	 * Does nothing until setHttpPost has handed over a request. After that it marks the abort and
	 * aborts the post, which ends the blocking upload.
	 */
	private void stopDisclose(){
		if(hp != null){
			stopDisclose = true;
			hp.abort();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For camera captures the path is already in fileName. It is added only if the camera
		// actually wrote the file, and fileName is cleared so a later result cannot reuse it.
		if (MediaStore_requestCode == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				File file = new File(fileName);
				if (file.exists()) {
					Log.i("", "fileName ： " + fileName);
					bitmaps.add(fileName);
					showImage(fileName);
					fileName = null;
				} else {
					fileName = null;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				fileName = null;
			}
		} else if (LOCAL_IMAGE_requestCode == requestCode) {
			if(resultCode == RESULT_OK){
				// The picker returns a content uri, which is resolved to a path through the
				// MediaStore DATA column. An empty path adds nothing and shows a toast.
				Uri uri = data.getData();
				Log.e("uri", uri.toString());
				String path = getAbsoluteImagePath(uri);
				if(!StringUtils.isEmpty(path)){
					bitmaps.add(path);
					showImage(path);
				}else{
					showToast(Disclose.this, getResources().
							getString(R.string.disclose_chose_image_e), Toast.LENGTH_SHORT);
				}
			}
			
		}else if(VIDEO_requestCode == requestCode){
			
			if(resultCode == RESULT_OK){
				Uri uri = data.getData();
				if(uri != null){
					// The path is renamed to an .mp4 extension by cutting at the last dot, for
					// example .../VID_1.3gp becomes .../VID_1.mp4. videopath takes the new name
					// only if renameTo succeeds.
					videopath = getAbsoluteVideoPath(uri);
					File file = new File(videopath);
					String tmp = videopath.substring(0,videopath.lastIndexOf("."));
					String path = tmp+".mp4";
					Log.i("","tag path : "+path+", src path : "+videopath);
					// The thumbnail is made from the name before the rename.
					showVideo(videopath);
					if(file.renameTo(new File(path))){
						videopath = path;
						Log.e("rename", "path : "+videopath);
					}
				}else{
					videopath = null;
				}
			}else if(resultCode == RESULT_CANCELED){
				videopath = null;
			}else{
				videopath = null;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Reads the DATA column of the uri's first row through managedQuery, which leaves the cursor
	 * to the activity. It returns "" when there is no cursor, and the caller treats that as a
	 * failed pick.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String imagePath = "";
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imagePath = cursor.getString(column_index);
		}
		return imagePath;
	}
	/**
	 * Same lookup in the video columns.
	 */
	protected String getAbsoluteVideoPath(Uri uri) {
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// A file uri, as some camera apps return, has no provider to ask: it holds the path.
		if (cursor == null)
			return uri.getPath();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	private void showImage(String str){
		Log.i("", "bitmaps size : "+bitmaps.size());
		// Any decoding error is swallowed: the preview stays as it was, but the path remains in
		// the list for upload.
		try{
			_photo =  null;
			// The preview is decoded at about the screen's width, not at the camera's full size.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(str, opts);
			// Example: a 3264-pixel-wide photo on a 1080-pixel screen gives 3264 / 1080 = 3, which
			// the decoder rounds down to the power of two 2. A photo narrower than the screen
			// gives 0, and max raises it to 1.
			opts.inSampleSize = Math.max(1, opts.outWidth / getResources().getDisplayMetrics().widthPixels);
			opts.inJustDecodeBounds = false;
			_photo = BitmapFactory.decodeFile(str, opts);
			// Only the most recent image is previewed; each new one replaces the last.
			iv_photo.setBackgroundDrawable(new BitmapDrawable(_photo));
		}catch(Exception ex){
		}
	}
	
	private void removeImage(){
	}

	private void showVideo(String str){
		try{
			_video = null;
			// A 50 by 40 micro thumbnail becomes the background, and the play icon is drawn over
			// it as the image.
			_video = getVideoThumbnail(str, 50, 40 ,MediaStore.Images.Thumbnails.MICRO_KIND);
			iv_video.setBackgroundDrawable(new BitmapDrawable(_video));
			iv_video.setImageResource(R.drawable.paly_small);
		}catch(Exception e){
		}
	}
	
	private void removeVideo(){
	}
	
	/**
	 * All three capture and pick buttons require mounted external storage.
	 */
	private boolean checkEnvironment(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	

	@Override
	public void onBackPressed() {
		// Worker threads check handler before sending, so clearing it drops any answer that
		// arrives after leaving.
		handler = null;
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
	
	/**
	 * Returns {message, dateline}. It falls back to R.string.disclose_2 and "0", from a
	 * preferences file named after the class, with keys prefixed by that name.
	 */
	String[] getMessage(){
		String defaultmsg = getResources().getString(R.string.disclose_2);
		String prefsName = Disclose.class.getSimpleName();
		String datelineKey = prefsName + "lastdateline";
		String msgKey = prefsName + "msg";
		SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
		String msg = sp.getString(msgKey, defaultmsg);
		String lastdateline = sp.getString(datelineKey, "0");
		String[] datas = {msg,lastdateline};
		return datas;
	}
	
	/**
	 * Each value is written and committed synchronously in its own edit.
	 */
	void saveMessage(String msg,String lastdateline) {
		String prefsName = Disclose.class.getSimpleName();
		String datelineKey = prefsName + "lastdateline";
		String msgKey = prefsName + "msg";
		SharedPreferences sp = getSharedPreferences(prefsName, MODE_PRIVATE);
		sp.edit().putString(msgKey, msg).commit();
		sp.edit().putString(datelineKey, lastdateline).commit();
	}
	
	/**
	 * Fetches the Type.BL explanation. The explanation is saved only when the server's dateline is
	 * non-empty and differs from the stored one, for example stored "0" against any new value.
	 * Code 4 is sent after a fetch and on failure, so the label rereads the preferences.
	 */
	void refreshMessage(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				Log.d("", "disclose refreshMessage()----------");
				Explain explain = APIBusiness.getExplain(Explain.Type.BL, new ApiRequset.FailListener() {
					
					@Override
					public void fail() {
						if(handler !=null){
							handler.sendEmptyMessage(4);
						}
					}
				});
				if(explain != null){
					String _lastdateline = getMessage()[1];
					String apimsg = explain.geteContent();
					String lastdateline = explain.geteDataling();
					if(!StringUtils.isEmpty(lastdateline) 
							&& !_lastdateline.equals(lastdateline)){
						saveMessage(apimsg, lastdateline);
					}
					if(handler!=null){
						handler.sendEmptyMessage(4);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Created with the activity on the main thread, so every code below runs on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				if(message != null){
					message.setText((String)msg.obj);
				}
			}else if(msg.what == 4){
				if(message != null){
					message.setText(getMessage()[0]);
				}
			}else if(msg.what == 2){
				// Code 2 (upload failure or abort): closes the popup and re-enables the form.
				if(pw != null){
					pw.dismiss();
				}
				setEnable();
				// After a user abort the flag and request are reset and no network error is shown.
				if(stopDisclose){
					stopDisclose = false;
					hp = null;
				}else{
				showToast(Disclose.this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT);
				}
			}else if(msg.what == 3){
				if(pw !=null){
					pw.dismiss();
				}
				setEnable();
				Universal u = (Universal)msg.obj;
				// Status 1 means success: the form is cleared and the screen is left. Any other
				// answer shows the server message and keeps the form for a retry.
				if(u != null && u.getStatus() == 1){
					
					et.setText("");
					phone.setText("");
					// A fresh list replaces the old one rather than clearing it.
					bitmaps = new ArrayList<String>();
					videopath = null;
					
					if(!StringUtils.isEmpty(u.getMessage())){
						showToast(Disclose.this,u.getMessage(),Toast.LENGTH_SHORT);
						Toast.makeText(Disclose.this, u.getMessage(), Toast.LENGTH_SHORT).show();
					}
					onBackPressed();	
				}else if(u != null && !StringUtils.isEmpty(u.getMessage())){
					showToast(Disclose.this,u.getMessage(),Toast.LENGTH_SHORT);
				}
			}
		};
	};
	
	/**
	 * Built once and reused for every submit. It is three quarters of the screen width wide and
	 * half the width tall, for example 810 by 540 on a 1080-pixel screen.
	 */
	private void showPopWin(){
		if(pw == null){
        	LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.disclose_put_popwin,null);
        	// The cancel button only dismisses; the cancel itself happens in the dismiss listener.
        	v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(pw != null ){
						pw.dismiss();
					}
				}
        		
        	});
         	pw = new PopupWindow(this);
        	pw.setContentView(v);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        pw.setWidth(3*dm.widthPixels/4);
    	pw.setHeight(dm.widthPixels/2);
        	pw.setFocusable(true);
    		pw.setAnimationStyle(R.style.bottom_menu_animations);
        	
    		Drawable dw = this.getResources().getDrawable(R.drawable.tankuang_bg);
        	pw.setBackgroundDrawable(dw);
        	
        	pw.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					// Only a cancel while the upload runs leaves the screen; the handler's own
					// dismiss after the answer keeps it, with what was typed.
					if (policying) {
						stopDisclose();
						onBackPressed();
					}
				}
        	});
        }
        pw.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
	}
	
	
	@Override
	protected void onDestroy() {
		// If an upload is still running, this dismiss goes through the listener, which aborts the
		// upload.
		if(pw != null){
			pw.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * The context is used only the first time, when the shared Toast is created.
	 */
	void showToast(Context context,String text,int duration){
		if(toast == null){
			toast = Toast.makeText(context, text, duration);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	 // 获取视频的缩略图 
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
            int kind) {
    	// Takes a frame thumbnail and crops and scales it to width by height, recycling the
    	// intermediate bitmap. Any exception, such as a null frame reaching getWidth, falls back
    	// to the launcher icon scaled to the same size.
    	Bitmap bitmap;
    	try{
    		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    		System.out.println("w" + bitmap.getWidth());
    		System.out.println("h" + bitmap.getHeight());
    		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
    				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    	}catch( Exception e){
    	    e.printStackTrace();	
    	    bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    	    bitmap =  Bitmap.createScaledBitmap(bitmap, width, height, true);
    	}
        return bitmap;
    }
}
