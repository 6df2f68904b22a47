/*
 * Contract for callers that switch a view into full screen and back.
 */
package com.dalridor;

import android.view.View;
import android.webkit.WebChromeClient;

public interface VideoFullScreen {
	void fullscreen(View view, WebChromeClient webChromeClient);

	void window();
}
