/*
 * Shows one news article in a WebView. It loads a stored offline copy when one exists, and
 * otherwise loads the web address and saves a copy in the background. A LoadingWindow popup is
 * shown before loading and dismissed when the page finishes or fails. Text size and image blocking
 * come from the "settings" preferences. MyWebChromeClient moves full-screen web content into a
 * black container handed to the host activity, and restores the article view when that content
 * ends.
 */
package com.dalridor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalridor.NewsContent;
import com.dalridor.R;
import com.dalridor.utils.NetWorkUtils;
import com.dalridor.utils.OfflineUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DetailFragment extends Fragment {
	public DetailFragment() {
		super();
	}

	/**
	 * Both fields default to empty strings, and an empty value makes onCreateView close the
	 * activity.
	 */
	String url = ""; // 网页链接
	String n_id = ""; // 新闻id

	public DetailFragment(String n_id, String url) {
		super();
		this.url = url;
		this.n_id = n_id;
	}

	/**
	 * Received with the full-screen view and told when that view is hidden.
	 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	/**
	 * The page's full-screen view. Non-null means full-screen is active, and a second request is
	 * refused.
	 */
	private View mCustomView;

	private FrameLayout mCustomViewContainer;

	/**
	 * The fragment's root view, hidden while full-screen content is shown.
	 */
	private View mContentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	WebView webView;

	ImageView errobg;

	private class MyWebChromeClient extends WebChromeClient {

		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		/**
		 * Otherwise it hides the article and wraps the page's view in a black full-size
		 * FrameLayout. It then hands the container to the host activity, which must be a
		 * NewsContent. Any exception is swallowed.
		 */
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			try {
				// if a view already exists then immediately terminate the new
				// one
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// Takes the root inflated in onCreateView.
				mContentView = v;
				mContentView.setVisibility(View.GONE);
				mCustomViewContainer = new FrameLayout(getActivity());
				mCustomViewContainer.setLayoutParams(LayoutParameters);
				mCustomViewContainer
						.setBackgroundResource(android.R.color.black);
				view.setLayoutParams(LayoutParameters);
				mCustomViewContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.setVisibility(View.VISIBLE);
				((NewsContent) getActivity()).fullscreen(mCustomViewContainer,
						this);
			} catch (Exception e) {
			}
		}

		@Override
		public void onHideCustomView() {
			try {
				if (mCustomView == null) {
					return;
				}
				mCustomView.setVisibility(View.GONE);
				mCustomViewContainer.removeView(mCustomView);
				mCustomView = null;
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomViewCallback.onCustomViewHidden();
				mContentView.setVisibility(View.VISIBLE);
				((NewsContent) getActivity()).window();
				mCustomViewContainer = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Root view inflated in onCreateView and reused as the full-screen fallback target.
	 */
	View v;

	LoadingWindow loadingWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A missing url or id closes the host activity, but the view is still built and returned.
		if (url.equals("") || n_id.equals("")) {
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		v = inflater.inflate(R.layout.detailfragment, null);
		webView = (WebView) v.findViewById(R.id.detailfragment_webview);
		errobg = (ImageView) v.findViewById(R.id.detailfragment_iv_erro);
		loadingWindow = new LoadingWindow(getActivity(), webView);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);// 可用JS
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Network images are blocked only when the image setting is off and the network counts as
		// 3G, as isImgLoadAble decides.
		if (!isImgLoadAble()) {
			webView.getSettings().setBlockNetworkImage(true);
		}

		// Passing false clears only the in-memory cache and leaves cached files on disk.
		webView.clearCache(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link inside this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				System.out.println("url : " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Hides the page on error and closes the loading popup.
				view.setVisibility(View.INVISIBLE);
				if (loadingWindow != null) {
					loadingWindow.dismiss();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (loadingWindow != null) {
					loadingWindow.dismiss();
				}
			}
		});

		// Stored value 0 gives larger text, 1 normal (the default) and 2 smaller. Any other value
		// keeps the WebView's own setting.
		switch (getFontSize()) {
		case 0:
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 1:
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

			break;
		case 2:
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		default:
			break;
		}

		loadingWindow.show();

		// The offline copy is used when storage is usable and one is stored for this id. Only the
		// online path saves a new copy.
		if (OfflineUtils.isSDcardAble()
				&& OfflineUtils.hasOffLine(n_id, getActivity())) {
			String offlineLink = OfflineUtils.getOffLineLink(n_id,
					getActivity());
			webView.loadUrl(offlineLink);
		} else {
			webView.loadUrl(url);
			offLineThis();
		}

		return v;
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing or failing
	 * method is only logged, so the lifecycle methods below do not throw from here.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		callHiddenWebViewMethod("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("", "onDestroy");
		// Loading a blank page stops whatever the WebView was doing.
		webView.loadUrl("about:blank");// 停止webview的任何工作
		callHiddenWebViewMethod("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		callHiddenWebViewMethod("onResume");
	}

	/**
	 * Saves the article only when online and storage is usable. The save runs on its own thread,
	 * so the view is returned without waiting.
	 */
	void offLineThis() {
		if (NetWorkUtils.isOnline(getActivity())
				&& OfflineUtils.isSDcardAble()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					OfflineUtils.offLine(n_id, url, "", getActivity());
				}
			}).start();
		}

	}

	int getFontSize() {
		final String SETTINGS = "settings";// 配置文件
		SharedPreferences sp = getActivity().getSharedPreferences(SETTINGS,
				Activity.MODE_PRIVATE);
		// A missing key yields 1, the normal size.
		return sp.getInt("fontsize", 1);// 默认标准字体
	}

	/**
	 * Images load unless the "image" setting is off and the network is 3G. For example, with the
	 * setting off on a non-3G network the result is still true.
	 */
	boolean isImgLoadAble() {
		final String SETTINGS = "settings";// 配置文件
		SharedPreferences sp = getActivity().getSharedPreferences(SETTINGS,
				Activity.MODE_PRIVATE);
		boolean able = sp.getBoolean("image", true);
		boolean is3g = NetWorkUtils.is3gNet(getActivity());
		if (!able && !is3g) {
			able = true;
		}
		return able;
	}

	/**
	 * Popup showing a loading text centred over a parent view, sized from the screen width. On a
	 * 1080-pixel-wide screen it is 810 by 540 pixels. The constructor builds it at once, so the
	 * context must be an Activity.
	 */
	public static class LoadingWindow {

		PopupWindow window;
		View root;
		TextView status;
		DisplayMetrics dm = new DisplayMetrics();
		Context context;
		View parent;

		public LoadingWindow(Context context, View parent) {
			super();
			this.context = context;
			this.parent = parent;
			initWindow();
		}

		void initWindow() {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			root = LayoutInflater.from(context).inflate(
					R.layout.dialog_offlineclear, null);
			status = (TextView) root
					.findViewById(R.id.dialogofflineclear_tv_status);
			String loading = context.getResources().getString(
					R.string.is_loading);
			status.setText(loading);
			// Integer division: width times 3/4 wide and width/2 high.
			window = new PopupWindow(root, dm.widthPixels * 3 / 4,
					dm.widthPixels / 2);
			window.setAnimationStyle(R.style.windowfade);
			window.setFocusable(true);
			// A background drawable together with outside-touchable lets a touch outside the popup
			// close it.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);
		}

		public boolean isShown() {
			return window.isShowing();
		}

		public void setStatusWait() {
			String wait = context.getResources()
					.getString(R.string.uploadheadwait);
			if (status != null) {
				status.setText(wait);
			}
		}

		/**
		 * Any failure to show the popup is printed rather than thrown.
		 */
		public void show() {
			try {
				window.showAtLocation(parent, Gravity.CENTER, 0, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Any exception while dismissing is ignored, so calling it when the popup is not showing
		 * is harmless.
		 */
		public void dismiss() {
			try {
				window.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
