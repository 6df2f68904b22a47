/*
 * Lays out eight numbered gray text items at absolute positions along a circular arc, and rotates
 * the whole layout while a finger drags across it. Callers must call setScreenWidth and setCircle
 * before initViews, because item width and each item's y are computed from those fields. The touch
 * listener keeps the down position between events, and each move starts a short rotation about the
 * screen center. scrollToLeft and scrollToRight reposition items into five slots using the gaps
 * offsets, parking three items just off-screen.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class RadianMenu extends AbsoluteLayout {
	int screenWidth=0;
	int screenHeight=0;
	int itemWidth=0;
	int itemHeight=0;
	/**
	 * Absolute y for the five visible slots: the ends sit 60 pixels lower than the center, so the
	 * row forms an arch.
	 */
	int[] gaps={60,30,0,30,60};
	ArrayList<TextView> textViews = new ArrayList<TextView>();
	Context context;
	public RadianMenu(Context context) {
		super(context);
		this.context=context;
	}

	public RadianMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public RadianMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}
	public void setScreenWidth(int screenWidth, int screenHeight){
		this.screenWidth=screenWidth;
		this.screenHeight=screenHeight;
	}
	public void calculateItemWH() {
		// Five items span the screen width; for example, a width of 1080 gives 216 per item.
		itemWidth=screenWidth/5;
	}
	public void initViews(){
		calculateItemWH();
		for (int i = 0; i < 8; i++) {
			final int position=i;
			TextView myTextView = new TextView(context);
			myTextView.setText(i+"");
			myTextView.setGravity(Gravity.CENTER);
			myTextView.setBackgroundColor(Color.GRAY);
			myTextView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					System.out.println("my position is "+position+" .");
				}
			});
			// Item i starts at x = i * itemWidth, so items 5 to 7 begin past a five-item-wide
			// screen; y is taken from the circle at the item's left edge.
			LayoutParams params = new AbsoluteLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT, itemWidth*(i+0) ,getYofCircle(itemWidth*(i+0)));
			Log.e(position+"", "x->"+itemWidth*(i+0)+", y->"+getYofCircle(itemWidth*(i+0)));
			textViews.add(myTextView);
			addView(myTextView, params);
		}
		setOnTouchListener(new OnTouchListener() {
			int x=0,ldx=0;
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Raw screen coordinates are used, so the drag distance does not depend on where
				// this view sits.
				case MotionEvent.ACTION_DOWN:x=(int) event.getRawX();break;
				case MotionEvent.ACTION_UP:ldx=(int) (event.getRawX()-x);x=0;break;
				case MotionEvent.ACTION_MOVE:
					final float dx= event.getRawX()-x;
					// The pixel distance is used directly as degrees: a 45-pixel drag rotates 45
					// degrees about the screen center, and fill-after keeps that angle once the
					// 100 ms rotation ends.
					startAnimation(getAnimationSingal(ldx,(int) dx, screenWidth/2, screenHeight/2));
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	public void scrollToLeft() {
		// One params object is shared by the first three items, placing them one item width left
		// of the screen.
		LayoutParams deletedParams = new AbsoluteLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT, -itemWidth ,gaps[0]);
		updateViewLayout(textViews.get(0),deletedParams);
		updateViewLayout(textViews.get(1),deletedParams);
		updateViewLayout(textViews.get(2),deletedParams);
		for (int i = 3; i < 8; i++) {
			// Items 3 to 7 fill slots 0 to 4; i - 3 never exceeds 4, so the modulo never wraps.
			LayoutParams params = new AbsoluteLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT, itemWidth*(i-3) ,gaps[(i-3)%5]);
			updateViewLayout(textViews.get(i),params);
		}
	}
	public void scrollToRight() {
		// Items 5 to 7 are placed at x = screenWidth, just past the right edge.
		LayoutParams deletedParams = new AbsoluteLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT, screenWidth ,gaps[0]);
		updateViewLayout(textViews.get(7),deletedParams);
		updateViewLayout(textViews.get(6),deletedParams);
		updateViewLayout(textViews.get(5),deletedParams);
		for (int i = 0; i < 5; i++) {
			LayoutParams params = new AbsoluteLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT, itemWidth*(i) ,gaps[(i)%5]);
			updateViewLayout(textViews.get(i),params);
			
		}
	}
	public Animation getAnimationSingal(final int lastDelta,final int delta,final int cx,final int cy){
		Interpolator myInt=new AccelerateDecelerateInterpolator();
		RotateAnimation rotateAnimation=new RotateAnimation(0, delta,cx,cy);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		
		rotateAnimation.setInterpolator(myInt);
		return rotateAnimation;
	}
	public Animation getAnimation(final View view,final int ld,final int cx,final int cy){
		Interpolator myInt=new AccelerateDecelerateInterpolator();
		// Rotates by -ld over 100 ms, then the listener below starts a 50 ms rotation from -ld
		// back to 0 on the given view.
		RotateAnimation rotateAnimation=new RotateAnimation(0, -ld,cx,cy);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(myInt);
		final RotateAnimation rotateAnimation2=new RotateAnimation(-ld, 0,cx,cy);
		rotateAnimation2.setDuration(50);
		rotateAnimation2.setFillAfter(true);
		rotateAnimation2.setInterpolator(myInt);
		// rotate back to the start once the first rotation has finished
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				view.startAnimation(rotateAnimation2);
			}
		});
		return rotateAnimation;
	}
	public Animation getTranslateAnimation(int fromXValue,int toXValue,int fromYValue,int toYValue){
		System.out.println(fromXValue+"-"+toXValue+"-"+fromYValue+"-"+toYValue);
		Animation dealyTrans;
		// RELATIVE_TO_PARENT values are fractions of the parent's size, so 1 means one full parent
		// width or height.
		dealyTrans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT,
				fromXValue, Animation.RELATIVE_TO_PARENT,
				toXValue, Animation.RELATIVE_TO_PARENT,
				fromYValue,Animation.RELATIVE_TO_PARENT,
				toYValue);
		dealyTrans.setDuration(10000);
		dealyTrans.setFillAfter(true);
		return dealyTrans;
	}
	int circleX=0,circleY=0,circleR=0;
	/**
	 * Circle center and radius in pixels, read by getYofCircle.
	 */
	public void setCircle(int x,int y,int r){
		this.circleX=x;
		this.circleY=y;
		this.circleR=r;
	}
	// y on the circle for the given x, measured from the bottom of the screen
	int getYofCircle(int x){
		// Example: r = 500, circleX = 500, circleY = 0, screenHeight = 1000, x = 200 gives
		// sqrt(250000 - 90000) = 400, so y = 600; when |x - circleX| > r the root is NaN, which
		// the int cast turns into 0.
		return screenHeight-(int)(Math.sqrt((circleR*circleR)-(x-circleX)*(x-circleX))+circleY);
	}
}
