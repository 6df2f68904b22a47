/*
 * Fetches a web address from the server and shows that page in a WebView behind a loading window.
 * On the first window focus, startGetData shows the window and runs getData on a worker thread.
 * getData stores the address in url and posts code 1, so the handler loads it on the main thread.
 * The handler dismisses the window for every message, and the WebViewClient shows it again when a
 * page starts and hides it when the page finishes or fails. Back steps through the WebView history
 * before closing the screen.
 */
package com.dalridor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalridor.APIBean.SWAddress;
import com.dalridor.APIbusiness.APIBusiness;
import com.dalridor.base.request.ApiRequset;
import com.dalridor.fragment.DetailFragment;

public class NewsSearch_v2 extends Activity{
	WebView webView;
	ImageView back;
	DetailFragment.LoadingWindow loadingWindow;
	
	/**
	 * Written by the worker thread before code 1 is posted and read only by the handler
	 * afterwards.
	 */
	String url = "";
	
	/**
	 * Window focus can be gained many times; this flag limits the fetch to the first gain.
	 */
	boolean isFirst = true;
	
	/**
	 * Every message closes the loading window. Code 0 means a network failure, code 1 means url
	 * is ready to load and code 2 that the server gave no address.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadingWindow.dismiss();
			
			if (msg.what == 0) {
				Toast.makeText(NewsSearch_v2.this,
						getResources().getString(R.string.err_network),
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 1) {
				webView.loadUrl(url);
			}
		}
	};
	@Override  
    protected void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);    
        setContentView(R.layout.newssearch_v2);  
        
        initViews();
    }  
	
	void initViews(){
		back = (ImageView)findViewById(R.id.ns_iv_back);
		webView = (WebView)findViewById(R.id.wv);
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
			}
		});

		
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading in the same view keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient(){
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				view.loadUrl(url);  
				  
				return true;  
			}

			@Override  
	        public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);
				
				try {
					// Shown again for every page start, including links followed inside the page.
					loadingWindow.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	        @Override  
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
	        	super.onReceivedError(view, errorCode, description, failingUrl);
	        	// Hidden only when it is currently up, so repeated finish and error callbacks are
	        	// harmless.
	        	if (loadingWindow != null && loadingWindow.isShown())
					loadingWindow.dismiss();
	        }
	        
	        @Override  
	        public void onPageFinished(WebView view, String url) {
	        	super.onPageFinished(view, url);
	            //页面加载完成的内容  
	        	if (loadingWindow != null && loadingWindow.isShown())
					loadingWindow.dismiss();
	        }
		});
		
		// Created after the client is installed; the client callbacks check it for null before
		// hiding it.
		loadingWindow = new DetailFragment.LoadingWindow(this, webView);
	}
	
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        if (hasFocus){
        	if (isFirst){
        		isFirst = false;
        		startGetData();
        	}
        }
    }
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_from_right);
		}
		
	}
	
	void startGetData(){
		loadingWindow.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				getData();
			}
		}).start();
	}
	
	void getData(){
		SWAddress swAddress = APIBusiness.getSWAddress(new ApiRequset.FailListener(){
			@Override
			public void fail() {
				handler.sendEmptyMessage(0);
			}
			
		}, 2);
		if(swAddress != null){
			// A non-zero status carries the address; status 0 posts code 2, which only closes the
			// loading window.
			if (swAddress.getStatus() != 0){
				url = swAddress.getLinks();
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
