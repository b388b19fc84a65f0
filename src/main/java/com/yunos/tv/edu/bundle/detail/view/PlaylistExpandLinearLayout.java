/*
 * Slides its child content sideways by a fixed offset width, read from the playlist_width
 * dimension in init, to show or hide a playlist area. expand smoothly scrolls by minus the offset
 * and collipse by plus the offset, using the inherited fling scroller. Each call starts only when
 * no fling is running and the mode is not already the target, so the two calls must alternate.
 * When the scroll state reaches idle, reportScrollStateChange passes end(mode) to the
 * ExpandAttendListener. onLayout counts requested layout passes, and from the second pass on,
 * while nothing is moving, shifts every child by the offset and notifies the layout listener.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsListView.OnScrollListener;

import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.focus.params.FocusRectParams;
import com.yunos.tv.app.widget.focus.listener.FocusListener;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.edu.bundle.detail.R;

public class PlaylistExpandLinearLayout extends LinearLayout {

    private static final String TAG = "ExpandLinearLayout";
    public static final int EXPAND = 1001;
    public static final int DEFAULT = 1000;
    public static final int COLlIPSE = 1002;
    /**
     * Starts as DEFAULT, which is neither EXPAND nor COLlIPSE, so the first call to either expand
     * or collipse passes the mode check.
     */
    int mode = DEFAULT;
    int mExpandDuration = 500;
    int mCollipseDuration = 500;
    int mLayoutTimes = 0;
    boolean isExpandOrCollipse = false;
	boolean mLayouted = false;
    public PlaylistExpandLinearLayout(Context context, AttributeSet attrs,
            ViewAttribute viewAttribute, boolean recursion) {
        super(context, attrs, viewAttribute, recursion);
        init();
    }

    public PlaylistExpandLinearLayout(Context context, AttributeSet attrs,
            ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute);
        init();
    }

    public PlaylistExpandLinearLayout(Context context, AttributeSet attrs,
            int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    public PlaylistExpandLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaylistExpandLinearLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setScrollable(true);
        setSpring(true);
        setClearDataDetachedFromWindowEnable(false);
        // Max offset and reset timing of zero are set here, while the fling duration comes from
        // the expand and collipse durations.
        setMaxOffset(0);
        setResetDuration(0);
        setResetDelayed(0);
        setOffsetWidth((int) getResources().getDimension(
                R.dimen.playlist_width));
    }

    protected void beforeLayout() {
    }

    @Override
    public void setCenterX(int centerX) {
        super.setCenterX(centerX);
        // Adds the offset width after the base class sets the centre, so the centre sits one
        // offset to the right; with an offset of 300, a base centre of 100 becomes 400.
        mCenterX += mOffsetWidth;
    }

    /**
     * Its initial value of 1 lasts only until init in the constructor replaces it with the
     * dimension value.
     */
    private int mOffsetWidth = 1;

    public void setOffsetWidth(int width) {
        mOffsetWidth = width;
    }

    public boolean checkState(int keycode) {
        boolean isDrop = false;

        // Only the four D-pad direction keys are dropped, and only while a fling is running; other
        // keys such as OK always return false.
        if (isMove()
                && (keycode == KeyEvent.KEYCODE_DPAD_UP
                        || keycode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keycode == KeyEvent.KEYCODE_DPAD_LEFT 
                        || keycode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            isDrop = true;
            Log.d(TAG, "drop keyevnet because move" + keycode);
        } else {
            isDrop = false;
        }
        return isDrop;
    }

    public boolean isMove() {
        return !isExpandFinished();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d(TAG, "drop layout because is move" + mLayoutTimes);
        super.onLayout(changed, l, t, r, b);
        // Only passes that come from a layout request are counted, so a plain re-layout with no
        // request neither increments the count nor shifts children.
        if (isLayoutRequested()) {
            mLayoutTimes++;
            mLayouted = true;
            // The first counted pass is left untouched; from the second on, a pass that lands
            // during an expand or collipse scroll returns before the shift, so children are not
            // moved mid-animation.
            if (mLayoutTimes >= 2 && isMove()) {
                Log.d(TAG, "drop layout because is move" + mLayoutTimes);
                return;
            }
            // The children are shifted only when a layout listener is set. For example, on the
            // second counted pass with offset 300 and no fling, a child at left 0 moves to 300 and
            // onLayoutFinished follows.
            if (mLayoutFinishedListener != null && mLayoutTimes >= 2) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).offsetLeftAndRight(mOffsetWidth);
                }
                mLayoutFinishedListener.onLayoutFinished();
            }
        }
    }

    PlaybackLayoutListener mLayoutFinishedListener;

    public void setLayoutFinishedListener(PlaybackLayoutListener listener) {
        this.mLayoutFinishedListener = listener;
    }

    ExpandAttendListener mExpandAttendListener = null;

    public void setExpandAttendListener(ExpandAttendListener listener) {
        this.mExpandAttendListener = listener;
    }

    public void setExpandDuration(int duration) {
        mExpandDuration = duration;
    }

    public boolean isScrolling() {
        return !isFlingFinished();
    }

    // expand方法必须在collipse被调用后使用
    public void expand() {
        Log.d(TAG, "==expand");
    	if (!isExpandFinished()) {
            Log.w(TAG, "expand: mode = , you must be call expand after collipse finish");
    		return;
		}
    	if (mode == EXPAND) {
            Log.w(TAG, "expand: you must call expand after collipse called ");
			return;
		}
        Log.d(TAG, "alfred=======expand");
    	mode = EXPAND;
        // The negative x distance scrolls content to the left by one offset over mExpandDuration;
        // collipse below uses the opposite sign, so one expand followed by one collipse returns to
        // the starting scroll.
        smoothScrollBy(-mOffsetWidth, 0, mExpandDuration);
    }

    protected void scrollSingle() {
    }

    public void collipse() {
        Log.d(TAG, "collipse");

        if (!isExpandFinished()) {
            Log.w(TAG, "expand: mode = , you must be call expand after expand or collipse finish");
            return;
        }

        // Rejecting a repeated collipse keeps the net scroll within one offset in either
        // direction.
        if (mode == COLlIPSE) {
            Log.w(TAG, "expand: you must call collipse after expand called ");
            return;
        }
        mode = COLlIPSE;
        // 使用滚动方式完成collipse
        smoothScrollBy(mOffsetWidth, 0,
                mCollipseDuration);
    }

    protected void reportExpandState(boolean start) {
        if (start) {
        	if(mExpandAttendListener != null){
        		isExpandOrCollipse = true;
                mExpandAttendListener.start(mode);
            }
        } else {
        	// end is reported only once the fling has finished, so an idle report that comes while
        	// still moving does not end the animation.
        	if (mExpandAttendListener != null && isExpandFinished()) {
        		isExpandOrCollipse = false;
				mExpandAttendListener.end(mode);
			}
        }
    }

    @Override
    protected void reportScrollStateChange(int scrollState) {
        super.reportScrollStateChange(scrollState);
        // Idle is the only scroll state that leads to an end report; other states go only to the
        // base class.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            reportExpandState(false);
        }
    }

    public interface ExpandAttendListener {
        public void start(int mode);

        public void end(int mode);
    }

    protected boolean isExpandFinished() {
        return isFlingFinished();
    }

    public interface PlaybackLayoutListener {
        public void onLayoutFinished();
    }

	/**
	 * For a focused layout with a current focus child, the child's focus params are copied and
	 * their rect is converted into this layout's coordinates; the child must implement
	 * FocusListener for the cast. Otherwise this view's own focused rect is used, with both
	 * factors set to 0.5.
	 */
	public FocusRectParams getFocusParams() {
		if(isFocused() && mCurrFocus != null){
		mFocusRectParams.copyFrom(((FocusListener)mCurrFocus).getFocusParams());
		offsetDescendantRectToMyCoords(mCurrFocus, mFocusRectParams.focusRect());
		}else{
			Rect rect = new Rect();
			getFocusedRect(rect);
			mFocusRectParams.set(rect, 0.5f, 0.5f);
		}
		return mFocusRectParams;
	}
}
