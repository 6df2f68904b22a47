/*
 * Slide animation that moves the behind menu up from below the screen as the menu opens, eased by
 * a cubic curve.
 */
package com.dalridor.base;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.slidingmenu.lib.SlidingMenu;
import com.dalridor.R;

public class CustomSlideAnimation extends CustomAnimation{

	public CustomSlideAnimation() {
		super(R.string.anim_slide, new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The offset is the height times one minus the eased progress: 0 open shifts a
				// full height, 0.5 eases to 0.875 and shifts 0.125 of the height, and 1 shifts
				// nothing.
				canvas.translate(0,
						canvas.getHeight()* (1 - interp.getInterpolation(percentOpen)));
			}
		});
	}

	/**
	 * Cubic ease-out (t-1)^3+1, which maps 0 to 0 and 1 to 1, rising fast at first and then
	 * flattening.
	 */
	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};
	

}
