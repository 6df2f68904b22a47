/*
 * Shows a web page in a WebView, taking its address from the "url" intent extra. onCreate wires up
 * the views and a WebViewClient that keeps link navigation inside the WebView and shows a
 * DetailFragment.LoadingWindow while each page loads. It also wires the back button. The first
 * load waits for onWindowFocusChanged, and the back key steps through WebView history before it
 * closes the activity.
 */
package com.dalridor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalridor.fragment.DetailFragment;

public class LifeService extends Activity{
	WebView webView;
	ImageView back,title;
	String url="";
	String key = "url";
	String http = "http://";
	boolean isFirst = true;
	DetailFragment.LoadingWindow loadingWindow;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forum);
		webView = (WebView)findViewById(R.id.forum_webview_newspaper);
		back = (ImageView)findViewById(R.id.forum_iv_back);
		title = (ImageView)findViewById(R.id.forum_iv_title);
		url = getIntent().getExtras().getString(key);
		if(!url.contains(http) && !url.startsWith("https://")){
			url=http+url;
		}
		title.setImageBitmap(null);
		loadingWindow = new DetailFragment.LoadingWindow(this,webView);
		webView.setWebViewClient(  
               new   WebViewClient(){   
                   @Override   
                   public   boolean   shouldOverrideUrlLoading(WebView   view, String url)   
                   {                        
                        // Loading the link in this same view and returning true keeps every
                        // followed link inside this WebView.
                        view.loadUrl(url);    
                     return   true;   
                 }   
                   @Override
                  public void onPageStarted(WebView view, String url,  
                                Bitmap favicon) {  
                            super.onPageStarted(view, url, favicon);  
                        // The loading window is shown on every page start and dismissed in
                        // onPageFinished, so it also covers redirects and followed links.
                        loadingWindow.show();
                    }  
                     
                    @Override  
                   public void onPageFinished(WebView view, String url) {  
                            super.onPageFinished(view, url);  
                          loadingWindow.dismiss();
                    }	    
               }); 
		webView.getSettings().setUseWideViewPort(true);  
         webView.getSettings().setLoadWithOverviewMode(true); 
         webView.getSettings().setJavaScriptEnabled(true);  
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setPluginsEnabled(true);
    		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    		webView.getSettings().setAllowFileAccess(false);
    		webView.getSettings().setAppCacheEnabled(true);
    		webView.getSettings().setDatabaseEnabled(true);
    		webView.getSettings().setDomStorageEnabled(true);
    		webView.getSettings().setLoadsImagesAutomatically(true);
    		webView.getSettings().setSaveFormData(true);
    		webView.getSettings().setSavePassword(true);
            back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					LifeService.this.finish();
					LifeService.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				}
			 });
	}
	public void onWindowFocusChanged(boolean hasFocus){
		// isFirst makes the initial load happen once, on the first time the window gains focus;
		// later focus changes, such as coming back from another screen, don't reload the page.
		if(hasFocus&&isFirst){
			isFirst = false;
			loadingWindow.show();
			webView.loadUrl(url);
		}
	}
	public void onBackPressed(){
		// The activity closes only when the WebView has no earlier page to return to.
		if(webView.canGoBack()){
			webView.goBack();
		}
		else {
			LifeService.this.finish();
			LifeService.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}
}
