/*
 * A TextView that reads a rotate angle from its XML attributes and rotates about its center with a
 * zero-length RotateAnimation kept after it ends.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class RotateTextView extends TextView {
	
	
	private static final int DEFAULTVALUE_DEGREES = 0;
	
	private static final String NAMESPACE = "http://www.ywlx.net/apk/res/easymobi";
	private static final String ATTR_ROTATE = "rotate";
	private int degrees;
	
	public void setDegrees(int degrees) {
		int fromDegrees = degrees;
		// 存储时把负角度换算为正角度，动画仍使用传入的角度
		this.degrees = degrees < 0 ? degrees + 360 : degrees;
		// From and to are both the passed angle with duration 0, so the view jumps straight there;
		// -90 stores 270 but still rotates by -90.
		startAnimation(getRotateAnimation(fromDegrees, degrees, 0));
	}
	
	public int getDegrees() {
		return degrees;
	}
	
	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults to 0 when the attribute is missing; this angle is only stored until setDegrees
		// runs.
		degrees = attrs.getAttributeIntValue(NAMESPACE, ATTR_ROTATE, DEFAULTVALUE_DEGREES);
	}
	
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Fill-after keeps the final rotation once the animation ends.
		rotate.setFillAfter(true);
		return rotate;
	}

}
