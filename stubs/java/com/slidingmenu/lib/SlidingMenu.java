/*
 * Stand-in for the SlidingMenu library's SlidingMenu view: a small working menu holding only
 * what this app calls. The menu lies behind the content; showing it slides the content aside.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnClosedListener {
		void onClosed();
	}

	/** 菜单打开后内容仍露出的宽度，点这里关闭菜单 */
	private final int offset = (int) (60 * getResources().getDisplayMetrics().density);
	/**
	 * Fixed at 10dp here. The real SlidingMenu sets this width with setShadowWidth, just as it
	 * sets the exposed content width (fixed at 60dp above) with setBehindOffset.
	 */
	private final int shadowWidth = (int) (10 * getResources().getDisplayMetrics().density);
	private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	private final FrameLayout content = new FrameLayout(getContext());
	private final FrameLayout behind = new FrameLayout(getContext()) {
		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (transformer == null) {
				super.dispatchDraw(canvas);
				return;
			}
			canvas.save();
			transformer.transformCanvas(canvas, percentOpen());
			super.dispatchDraw(canvas);
			canvas.restore();
		}
	};
	// 工作线程会轮询mode，所以用volatile
	private volatile int mode = LEFT;
	private int touchMode = TOUCHMODE_FULLSCREEN;
	private boolean showing;
	private float scrollScale = 0.33f;
	private Drawable shadow;
	private CanvasTransformer transformer;
	private OnClosedListener closedListener;
	private float downX, downY;
	private boolean tapToClose;

	public SlidingMenu(Context context) {
		super(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setMode(LEFT);
	}

	/** 放入上层的内容（Activity的布局） */
	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (menu.getParent() == behind)
			return;
		if (menu.getParent() != null)
			((ViewGroup) menu.getParent()).removeView(menu);
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		// 菜单只占内容让出的那一侧
		behind.setPadding(mode == LEFT ? 0 : offset, 0, mode == LEFT ? offset : 0, 0);
		if (showing)
			content.setTranslationX(openX());
		moved();
	}

	public int getMode() {
		return mode;
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
		moved();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		this.transformer = transformer;
		behind.invalidate();
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/** 打开或关闭菜单；关闭结束时通知OnClosedListener */
	public void toggle(boolean animate) {
		showing = !showing;
		if (showing)
			behind.setVisibility(VISIBLE);
		if (!animate) {
			content.animate().cancel();
			content.setTranslationX(openX());
			moved();
			settled();
			return;
		}
		content.animate().translationX(openX()).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						moved();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						settled();
					}
				});
	}

	private void settled() {
		if (showing)
			return;
		behind.setVisibility(INVISIBLE);
		if (closedListener != null)
			closedListener.onClosed();
	}

	private float openX() {
		return showing ? (mode == LEFT ? 1 : -1) * (getWidth() - offset) : 0;
	}

	private float percentOpen() {
		int w = getWidth() - offset;
		return w <= 0 ? 0 : Math.abs(content.getTranslationX()) / w;
	}

	/** 内容移动后，按比例移动菜单并重画阴影和菜单 */
	private void moved() {
		behind.setTranslationX((mode == LEFT ? -1 : 1) * (1 - percentOpen()) * (getWidth() - offset) * scrollScale);
		behind.invalidate();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		content.setTranslationX(openX());
		moved();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null)
			return;
		int x = (int) content.getX();
		if (mode == LEFT)
			shadow.setBounds(x - shadowWidth, 0, x, getHeight());
		else
			shadow.setBounds(x + content.getWidth(), 0, x + content.getWidth() + shadowWidth, getHeight());
		shadow.draw(canvas);
	}

	/**
	 * 菜单打开时，点在露出的内容上就关闭菜单；菜单关闭且为全屏触摸模式时，朝打开方向横划就打开菜单。
	 */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tapToClose = showing && downX >= content.getX() && downX < content.getX() + content.getWidth();
			return tapToClose;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!showing && touchMode == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (dx > 0) == (mode == LEFT)) {
				toggle(true);
				return true;
			}
			return tapToClose;
		case MotionEvent.ACTION_UP:
			if (tapToClose) {
				tapToClose = false;
				toggle(true);
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}
}
