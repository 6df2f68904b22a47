/*
 * Lays out its TextView children side by side along the top of a circle, and lets a horizontal
 * drag slide them along that arc, tilting each one by the angle of its position. onLayout makes
 * each slot the layout width divided by showChildNum and derives the radius from the width. It
 * then places the children, wires click selection and starts a one-time intro sweep. The sweep
 * runs on a background thread that posts step sizes to handler. Those steps and drag moves from
 * onTouchEvent both feed rotateButtons. The current selection lives in selected and is mirrored on
 * each child's selected state, with ItemSelectedChange notified when it changes.
 */
package com.dalridor.base.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SildingLayout extends ViewGroup {

    //首屏保留的间距，第一个按钮左边最多只能拉到这里
    private final  int excursion = 10;
    //滑动离最小距离
    private static final int MIN_SWIPE_DIS = 30;

    //是否允许旋转
    private boolean isRotating = true;

    protected Context context;

    //布局 宽高
    private int layoutWidth;
    private int layoutHeight;

    private int childWidth = 0; //item 宽度
    private int childHeight = 0; //item 高度

    private boolean isFirst = true;


    //设置显示多少个标签
    private int showChildNum = 5;
    /**
     * Set in onLayout to width × 1.5 × (showChildNum − 1) / showChildNum; for example, width 500
     * with 5 items gives 600.
     */
    private int radius; //按钮旋转的半径

    //选中的item的索引
    private int selected;
    //选中项发生改变时的回调接口
    private ItemSelectedChange itemSelectedChange;

    /**
     * Arc height of the first child, captured once on the first layout where it is still 0; tops
     * are offset by it so that the first child sits on the bottom edge.
     */
    private double firstChildY = 0; //第一个按钮所在圆弧的高度

    /**
     * Last x seen in the current gesture, shared by the interceptor and onTouchEvent so that moves
     * are applied as deltas.
     */
    private float startX;

    //设置显示多少个标签
    public void setChildNum(int childNum) {
        this.showChildNum = childNum;
    }

    public void setItemSelectedChange(ItemSelectedChange itemSelectedChange) {
        this.itemSelectedChange = itemSelectedChange;
    }

    //得到当前选中的项
    public int getSelected() {
        return selected;
    }

    //设置选中的item
    public void setItemSelected(int i, boolean isTriggerEvent) {
        if (i < 0) {
            i = 0;
        } else if (i >= getChildCount()) {
            i = getChildCount() - 1;
        }

        if (i != selected) {
            getChildAt(selected).setSelected(false);
            this.selected = i;
            getChildAt(selected).setSelected(true);
            if (isTriggerEvent && this.itemSelectedChange != null) {
                this.itemSelectedChange.ItemSelectedChange();
            }
        }
    }

    //按钮所占的高度，四舍五入取整
    public int getSidingHeight(){
        // Adds 0.5 before floor to round to the nearest int; with radius 600, firstChildY 520 and
        // childHeight 40 this gives floor(600 − 520 + 0.5 + 20) = 100.
        return (int) Math.floor(radius - firstChildY + 0.5 + childHeight/2);
    }

    //选中项发生变化的接口
    public static interface ItemSelectedChange {
        public int ItemSelectedChange();
    }

    public SildingLayout(Context context) {
        this(context, null);
    }

    public SildingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Runs inside the constructor, so an override here still sees its own subclass fields
        // uninitialized.
        init(attrs);
    }

    // 设置一些属性
    protected void init(AttributeSet attrs) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutWidth = r - l;  //布局(控件)的宽度
        layoutHeight = b - t;  //布局的高度(控件的高度)

        int childCount = getChildCount();

        Log.e("", "--------------------------onLayout()" + layoutWidth);
        radius = layoutWidth;
        // Both values are integers; for example, width 500 with 5 items gives childWidth 100 and
        // then radius 600.
        childWidth = radius / showChildNum;
        radius = (int) (radius * (showChildNum - 1) * 1.5 / showChildNum);

        for (int i = 0; i < childCount; i++) {
            // Every child must be a TextView, or this cast throws.
            final TextView child = (TextView) getChildAt(i);
            final int index = i;
            if (selected == i) {
                child.setSelected(true);
            }
            // The listener is reattached on every layout and captures this child's index; unlike
            // setItemSelected, a click always fires the callback.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected != index) {
                        getChildAt(selected).setSelected(false);
                        selected = index;
                        getChildAt(selected).setSelected(true);
                        if (itemSelectedChange != null) {
                            itemSelectedChange.ItemSelectedChange();
                        }
                    }
                }
            });

            if (child.getVisibility() != GONE) {
                int left = i * childWidth;
                // x is the offset from the layout centre to the child's centre, and y is the
                // circle's height at that offset, floored at 0 outside the circle; for i = 0,
                // width 500 and radius 600, x = 200 and y ≈ 565.7.
                double x = layoutWidth / 2 - (left + childWidth / 2);
                double y = Math.sqrt(Math.max(0, radius * radius - x * x));
                if (firstChildY == 0 && i == 0) {
                    firstChildY = y;
                    if (childHeight == 0){
                        childHeight = child.getMeasuredHeight();
                    }
                }
                // A child nearer the centre has a larger y and so sits higher; the middle child
                // above is about 34 pixels above the first (y 600 vs 565.7).
                int top = (int) (layoutHeight - (child.getMeasuredHeight() + y) + firstChildY);
                child.setAnimation(RotateTextView.getRotateAnimation(0, (int) getDipAngle(left), 0));
                //按钮摆放得到位置：
                child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                }
            }
        // Called on every layout, but the isFirst flag lets the sweep start only once.
        firstAnimation();
        }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        int count = getChildCount();
        //测量所需宽高
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Every visible child gets the same spec; onLayout later forces each child to childWidth
        // and uses only its measured height.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }
        }
        setMeasuredDimension(resolveSize(widthSpec, widthMeasureSpec), resolveSize(heightSpec, heightMeasureSpec));
    }

    /**
     * Moves every visible child by changeWidth and recomputes its arc top and its tilt. The delta
     * is clamped while handling child 0 so that its left stays within [fristChildMixX(),
     * excursion], and the clamped value is reused for the rest. For example, with a minimum of
     * −200, a left of −150 and a delta of −80, the delta becomes −50.
     */
    private void rotateButtons(float changeWidth) {
        if (changeWidth != 0) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                TextView child = (TextView) getChildAt(i);
                if (child.getVisibility() != GONE) {
                    //限制第一个按钮的移动范围，后面的按钮按同样的距离移动
                    if(i==0){
                        if( child.getLeft() + (int) changeWidth < fristChildMixX()){
                            changeWidth = fristChildMixX()-child.getLeft();
                        }else if( child.getLeft() + (int) changeWidth > excursion){
                            changeWidth = -child.getLeft()+excursion;
                        }
                    }

                    int oldLeft = child.getLeft();
                    int left = child.getLeft() + (int) changeWidth;
                   // The abs does not change y, because x is squared next.
                   double x = Math.abs(layoutWidth / 2 - (child.getLeft() + changeWidth + childWidth / 2));
                    double y = Math.sqrt(Math.max(0, radius * radius - x * x));
                    int top = Math.round((float) (layoutHeight - (y + child.getHeight()) + firstChildY));
                    // The animation runs from the child's old position angle to its new one.
                    child.setAnimation(RotateTextView.getRotateAnimation((int) getDipAngle(oldLeft), (int) getDipAngle(left), 0));
                    child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
                }
            }
        }
    }


    /**
     * Calling this before the first layout suppresses the intro sweep.
     */
    public void setFirstFalse() {
        this.isFirst = false;
    }


    public void firstAnimation() {
        if (isFirst) {
            this.isFirst = false;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Integer division happens before the float conversion. Width 500 gives −5 for
                    // steps 0–46 and +5 for steps 47–100, 10 ms apart, a net +35 before clamping.
                    // A width under 100 gives 0, which rotateButtons ignores.
                    float degrees = -layoutWidth / 100;
                    for (int index = 0; index <= 100; index++) {
                        if (index + 1 == 48) {
                            degrees = -degrees;
                        }
                        handler.sendEmptyMessage((int) degrees);
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Created with the constructing thread's Looper, so rotateButtons runs on that thread and not
     * on the sleeping worker.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            rotateButtons(msg.what);
        }
    };

    /**
     * 第一个菜单距离左侧的最小位置
     * @return
     */
    private int fristChildMixX(){
        // Negative width of the children beyond showChildNum; with 7 children, 5 shown and
        // childWidth 100 this gives −200, and it is 0 when all children fit.
        int pix = -childWidth;
        return (getChildCount()>showChildNum ? (getChildCount() - showChildNum):0 )*pix;
    }


    /**
     * 获取控件中央的角度,用来旋转文本
     */
    private double getDipAngle(double left) {
        // Clamping to [−1, 1] keeps asin from returning NaN; with x = 200 and radius 600 the angle
        // is −19.47°, so children left of centre tilt negatively.
        double x = layoutWidth / 2 - (left + childWidth / 2);
        double y = -Math.asin(Math.max(-1, Math.min(1, x / radius)));
        return 180 * y / Math.PI;
    }

//拦截事件的处理---------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The gesture is taken from the child buttons only after it moves more than MIN_SWIPE_DIS
        // from the down point, so taps still reach the click listeners.
        boolean isIntercept = false;
        float currentX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                isIntercept = Math.abs(currentX - startX) > MIN_SWIPE_DIS;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return isIntercept;
    }

    //触摸事件的处理--------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each MOVE applies the change since the previous event and then resets startX; while
        // enabled the view returns true so that it keeps receiving the gesture.
        if (isEnabled()) {
            if (isRotating) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rotateButtons(event.getX() - startX);
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        rotateButtons(event.getX() - startX);
                        startX = event.getX();
                        break;
                }
            }
            return true;
        }
        return false;
    }
}
