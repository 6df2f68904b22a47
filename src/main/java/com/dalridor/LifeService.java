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
	WebView v;
	ImageView back,title;
	String url="";
	String key = "url";
	String http = "http://";
	boolean isFirst = true;
	DetailFragment.LoadingWindow loadingWindow;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forum);
		v = (WebView)findViewById(R.id.forum_webview_newspaper);
		back = (ImageView)findViewById(R.id.forum_iv_back);
		title = (ImageView)findViewById(R.id.forum_iv_title);
		url = getIntent().getExtras().getString(key);
		if(!url.contains(http) && !url.startsWith("https://")){
			url=http+url;
		}
		title.setImageBitmap(null);
		loadingWindow = new DetailFragment.LoadingWindow(this,v);
		v.setWebViewClient(  
               new   WebViewClient(){   
                   @Override   
                   public   boolean   shouldOverrideUrlLoading(WebView   view, String url)   
                   {                        
                        view.loadUrl(url);    
                     return   true;   
                 }   
                   @Override
                  public void onPageStarted(WebView view, String url,  
                                Bitmap favicon) {  
                            super.onPageStarted(view, url, favicon);  
                        loadingWindow.show();
                    }  
                     
                    @Override  
                   public void onPageFinished(WebView view, String url) {  
                            super.onPageFinished(view, url);  
                          loadingWindow.dismiss();
                    }	    
               }); 
		v.getSettings().setUseWideViewPort(true);  
         v.getSettings().setLoadWithOverviewMode(true); 
         v.getSettings().setJavaScriptEnabled(true);  
            v.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            v.getSettings().setBuiltInZoomControls(true);
            v.getSettings().setSupportZoom(true);
            v.getSettings().setPluginsEnabled(true);
    		v.getSettings().setPluginState(WebSettings.PluginState.ON);
    		v.getSettings().setAllowFileAccess(false);
    		v.getSettings().setAppCacheEnabled(true);
    		v.getSettings().setDatabaseEnabled(true);
    		v.getSettings().setDomStorageEnabled(true);
    		v.getSettings().setLoadsImagesAutomatically(true);
    		v.getSettings().setSaveFormData(true);
    		v.getSettings().setSavePassword(true);
            back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					LifeService.this.finish();
					LifeService.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				}
			 });
	}
	public void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus&&isFirst){
			isFirst = false;
			loadingWindow.show();
			v.loadUrl(url);
		}
	}
	public void onBackPressed(){
		if(v.canGoBack()){
			v.goBack();
		}
		else {
			LifeService.this.finish();
			LifeService.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		}
	}
}
