/*
 * Turns any fling into a single left or right key press, so the Gallery moves exactly one item
 * instead of coasting by velocity.
 */
package com.dalridor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页的Gallery：每次滑动只翻一页，不会一下跳过几页。
 */
public class GuideGallery extends Gallery {

	public GuideGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX is a swipe to the right, which shows the previous item.
		int code = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		return true;
	}
}
