/*
 * Base activity whose subclasses supply a canvas transformer that animates how the sliding menu's
 * behind view is revealed.
 */
package com.dalridor.base;

import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;

public abstract class CustomAnimation extends BaseActivity{

	private SlidingMenu.CanvasTransformer mTransformer;
	
	public CustomAnimation(int title,SlidingMenu.CanvasTransformer transformer){
		this.mTransformer = transformer;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SlidingMenu sm = getSlidingMenu();
		setSlidingActionBarEnabled(true);
		// A scale of zero keeps the behind view from scrolling, so its motion comes only from the
		// transformer set next.
		sm.setBehindScrollScale(0.0f);
		sm.setBehindCanvasTransformer(mTransformer);
	}
}
