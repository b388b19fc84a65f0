/*
 * Small working replacement of the outside TV widget toolkit's focus LinearLayout, built on
 * Android's own LinearLayout: it can ask FocusRootView to draw the focus frame behind the focused
 * view inside it instead of over it, remembers which child last held the focus, and, with scrolling
 * on, moves its content smoothly (smoothScrollBy) and keeps a focused child in view by scrolling it
 * to the layout's centre, reporting the content starting and stopping to reportScrollStateChange.
 * Its selected view is the child holding the focus, else the child holding the view set by
 * setSelectedView; a child so set takes the focus when the layout is asked for it. It binds the
 * data at its data path to its children that bind data.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.app.widget.focus.params.FocusRectParams;
import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.databind.DataBindInterface;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class LinearLayout extends ViewGroup implements DataBindInterface {

    private static final int SCROLL_TO_FOCUS_MS = 300;

    /** Log tag: the class's simple name. */
    protected final String TAG = getClass().getSimpleName();

    /** The x, in this layout's coordinates, where a focused child is scrolled to; see setCenterX. */
    protected int mCenterX;
    /** The child that holds or last held the focus, null if none (or it was removed). */
    protected View mCurrFocus;
    /** Where the focus frame goes, for subclasses that tell it (see FocusListener). */
    protected FocusRectParams mFocusRectParams = new FocusRectParams();

    private boolean mFocusBackground;
    private boolean mAutoSearch = true;
    private boolean mScrollable;
    private View mSelectedView;
    private OnScrollListener mOnScrollListener;

    private final SmoothScroller mScroller = new SmoothScroller(this) {
        @Override
        void onScrollStateChanged(boolean moving) {
            reportScrollStateChange(moving ? OnScrollListener.SCROLL_STATE_FLING
                    : OnScrollListener.SCROLL_STATE_IDLE);
        }
    };

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute);
    }

    /** recursion is the toolkit's own inflation flag; this replacement builds the view the same way. */
    public LinearLayout(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean recursion) {
        super(context, attrs, viewAttribute);
    }

    public LinearLayout(Context context, AttributeSet attrs, StyleLayoutInflater styleLayoutInflater) {
        super(context, attrs, new ViewAttribute(styleLayoutInflater, attrs));
    }

    /**
     * Passes the value at this view's data path in data (data itself with no path) to the children
     * that bind data; throws DataEmptyException if the path holds nothing.
     */
    @Override
    public void bindData(Object data) throws DataEmptyException {
        DataBinding.bindChildren(this, getViewAttribute(), data);
    }

    /**
     * The child holding the focus, else the child that holds (or is) the view last given to
     * setSelectedView, else null.
     */
    public View getSelectedView() {
        if (getFocusedChild() != null) {
            return getFocusedChild();
        }
        for (View view = mSelectedView; view != null && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() == this) {
                return view;
            }
        }
        return null;
    }

    /**
     * The view whose child is selected while no child holds the focus (null: none); a child so set
     * takes the focus given here.
     */
    public void setSelectedView(View view) {
        mSelectedView = view;
    }

    /** true: when this view or a view inside it has the focus, the frame is drawn behind the views. */
    public void setFocusBackground(boolean focusBackground) {
        mFocusBackground = focusBackground;
    }

    boolean isFocusBackground() {
        return mFocusBackground;
    }

    /** false: a move out of a focus bar goes to the bar's nextFocus id for that side, if set. */
    public void setAutoSearch(boolean autoSearch) {
        mAutoSearch = autoSearch;
    }

    boolean isAutoSearch() {
        return mAutoSearch;
    }

    /**
     * true: smoothScrollBy moves the content and a focused child is kept in view; false (the
     * default): neither.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /**
     * The toolkit's overscroll spring (with its reach setMaxOffset and its way back setResetDelayed
     * and setResetDuration): this replacement stops at the target without overshooting, so these
     * settings are not kept.
     */
    public void setSpring(boolean spring) {
    }

    public void setMaxOffset(int maxOffset) {
    }

    public void setResetDelayed(int delayMs) {
    }

    public void setResetDuration(int durationMs) {
    }

    /**
     * Whether the toolkit dropped this layout's data when it left the window; this replacement never
     * drops it, so the setting is not kept.
     */
    public void setClearDataDetachedFromWindowEnable(boolean enable) {
    }

    /**
     * The x, in this layout's coordinates, where a focused horizontal child is scrolled to. The
     * layout sets it to the middle of its width whenever its size changes.
     */
    public void setCenterX(int centerX) {
        mCenterX = centerX;
    }

    /**
     * The point (x, y) where a focused child is scrolled to; this replacement scrolls horizontal
     * layouts only, so only x is kept (until the layout's size changes, see setCenterX).
     */
    public void setCenter(int centerX, int centerY) {
        setCenterX(centerX);
    }

    /** Moves the content by (dx, dy) from where it is going, over durationMs; needs scrolling on. */
    public void smoothScrollBy(int dx, int dy, int durationMs) {
        if (!mScrollable) {
            return;
        }
        mScroller.scrollTo(mScroller.getFinalX() + dx, mScroller.getFinalY() + dy, durationMs);
    }

    /** false while a smooth scroll runs. */
    public boolean isFlingFinished() {
        return mScroller.isFinished();
    }

    /**
     * Called with OnScrollListener.SCROLL_STATE_FLING when a smooth scroll starts and with
     * SCROLL_STATE_IDLE once it has ended (isFlingFinished() is then true).
     */
    protected void reportScrollStateChange(int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, scrollState);
        }
    }

    /** Told when a smooth scroll of the content starts and when it has ended. */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setCenterX(w / 2);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        mCurrFocus = child;
        if (mScrollable && getOrientation() == HORIZONTAL && child.getWidth() > 0) {
            int left = child.getLeft() - mScroller.getFinalX();
            if (left < 0 || left + child.getWidth() > getWidth()) {
                smoothScrollBy(left + child.getWidth() / 2 - mCenterX, 0, SCROLL_TO_FOCUS_MS);
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == mCurrFocus) {
            mCurrFocus = null;
        }
        if (child == mSelectedView) {
            mSelectedView = null;
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mSelectedView != null && mSelectedView.getParent() == this
                && mSelectedView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void onDetachedFromWindow() {
        mScroller.finish();
        super.onDetachedFromWindow();
    }
}
