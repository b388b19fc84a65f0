/*
 * Small working replacement of the outside TV widget toolkit's vertical expanding gallery, built on
 * Android's own widgets: it stacks its adapter's views from the top (refilled when the adapter
 * reports a change), holds the focus itself and moves a selected position with the D-pad up and
 * down keys, scrolling smoothly to keep the selected item in view. While it has the focus it reports
 * the selected item to its ItemSelectedListener (gained, and lost when the selection or the focus
 * leaves it); CENTER or ENTER clicks the selected item. The scrolling is reported to its
 * OnScrollListener, state 0 meaning idle. A move made by a held key (a key repeat) is a fling: it
 * takes the fling frame count instead of the duration. The toolkit's expanding is turned off by
 * every caller and is not part of this replacement.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public class ExpandVGallery extends AdapterView<ListAdapter> {

    private static final long FRAME_MS = 16;
    private static final int INVALID_POSITION = -1;

    private ListAdapter mAdapter;
    private int mSelectedPosition = INVALID_POSITION;
    /** The item last reported selected to the listener; null while the gallery has no focus. */
    private View mReportedView;
    private ItemSelectedListener mItemSelectedListener;
    private OnScrollListener mOnScrollListener;
    private boolean mFocusBackground;
    private boolean mRecycleByPosition;
    private int mSpacing;
    private int mIntervalTop;
    private int mIntervalBottom;
    private int mDuration;
    private int mFlingScrollFrameCount;
    private boolean mFlingScroll;
    private boolean mClickPressed;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    private final SmoothScroller mScroller = new SmoothScroller(this) {
        @Override
        void onScrollStateChanged(boolean moving) {
            if (!moving) {
                mFlingScroll = false;
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(ExpandVGallery.this,
                        moving ? OnScrollListener.SCROLL_STATE_FLING : OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public ExpandVGallery(Context context) {
        super(context);
        setUpGallery();
    }

    public ExpandVGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpGallery();
    }

    public ExpandVGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpGallery();
    }

    public ExpandVGallery(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs);
        setUpGallery();
    }

    public ExpandVGallery(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean recursion) {
        super(context, attrs);
        setUpGallery();
    }

    private void setUpGallery() {
        // The gallery holds the focus and moves the selection itself; its items never take it.
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mSelectedPosition = INVALID_POSITION;
        mScroller.scrollTo(0, 0, 0);
        fillViews();
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** true: while the gallery has the focus, the frame is drawn behind the items. */
    public void setFocusBackground(boolean focusBackground) {
        mFocusBackground = focusBackground;
    }

    boolean isFocusBackground() {
        return mFocusBackground;
    }

    /** true: a refill hands each position's old view back to the adapter to reuse. */
    public void setRecycleByPosition(boolean recycleByPosition) {
        mRecycleByPosition = recycleByPosition;
    }

    /** Space between two items, in pixels. */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /** Space kept between the selected item and the top and bottom edges when scrolling to it. */
    public void setInterval(int top, int bottom) {
        mIntervalTop = top;
        mIntervalBottom = bottom;
    }

    /** Milliseconds a move of the selection scrolls for. */
    public void setDuration(int durationMs) {
        mDuration = durationMs;
    }

    /** Frames a move made by a held key scrolls for; 0 jumps at once. */
    public void setFlingScrollFrameCount(int frameCount) {
        mFlingScrollFrameCount = frameCount;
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

    /** The toolkit's expanding, which every caller turns off; this replacement never expands. */
    public void setEnableExpand(boolean enable) {
    }

    public void setCollipseWhenLostFocus(boolean collipse) {
    }

    /**
     * Selects the item at position (kept inside the list) and scrolls it into view at once. With no
     * items yet, the position waits for them.
     */
    public void setSelection(int position) {
        if (getChildCount() == 0) {
            mSelectedPosition = Math.max(0, position);
            return;
        }
        moveSelection(Math.max(0, Math.min(position, getChildCount() - 1)), 0);
    }

    public View getSelectedView() {
        return mSelectedPosition >= 0 && mSelectedPosition < getChildCount()
                ? getChildAt(mSelectedPosition) : null;
    }

    /** true while the gallery scrolls to a selected item. */
    public boolean isMove() {
        return !mScroller.isFinished();
    }

    /** true while the gallery scrolls for a move made by a held key. */
    public boolean isFling() {
        return isMove() && mFlingScroll;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                int next = mSelectedPosition + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                if (mSelectedPosition >= 0 && next >= 0 && next < getChildCount()) {
                    mFlingScroll = event.getRepeatCount() > 0;
                    moveSelection(next, mFlingScroll ? (int) (mFlingScrollFrameCount * FRAME_MS) : mDuration);
                    return true;
                }
                // At the first or last item the key moves the focus out of the gallery.
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getRepeatCount() == 0) {
                    mClickPressed = true;
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // Only a press that went down here clicks, not the end of one that opened this view.
            if (mClickPressed) {
                mClickPressed = false;
                View selected = getSelectedView();
                if (selected != null) {
                    performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The selected item's rectangle, so that the D-pad leaves the gallery from that item. */
    @Override
    public void getFocusedRect(Rect r) {
        View selected = getSelectedView();
        if (selected == null) {
            super.getFocusedRect(r);
            return;
        }
        r.set(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        mClickPressed = false;
        reportSelection();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener == null) {
            return;
        }
        int first = -1;
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getBottom() > t && child.getTop() < t + getHeight()) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        mOnScrollListener.onScroll(this, Math.max(first, 0), visible, getChildCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        mScroller.finish();
        mClickPressed = false;
        super.onDetachedFromWindow();
    }

    private void moveSelection(int position, int durationMs) {
        mSelectedPosition = position;
        if (getHeight() > 0 && !isLayoutRequested()) {
            mScroller.scrollTo(0, scrollYFor(position, mScroller.getFinalY()), durationMs);
        }
        // Otherwise onLayout scrolls to the selected item.
        reportSelection();
        invalidate();
    }

    /** Tells the listener which item is selected while the gallery has the focus, if that changed. */
    private void reportSelection() {
        View selected = isFocused() ? getSelectedView() : null;
        if (selected == mReportedView) {
            return;
        }
        View old = mReportedView;
        mReportedView = selected;
        if (mItemSelectedListener == null) {
            return;
        }
        int oldPosition = old == null ? -1 : indexOfChild(old);
        if (oldPosition >= 0) {
            mItemSelectedListener.onItemSelected(old, oldPosition, false, this);
        }
        if (selected != null) {
            mItemSelectedListener.onItemSelected(selected, mSelectedPosition, true, this);
        }
    }

    /** The scroll position, nearest to scrollY, that shows the item at position inside the intervals. */
    private int scrollYFor(int position, int scrollY) {
        View child = getChildAt(position);
        int y = scrollY;
        if (child.getTop() - mIntervalTop < y) {
            y = child.getTop() - mIntervalTop;
        } else if (child.getBottom() + mIntervalBottom > y + getHeight()) {
            y = child.getBottom() + mIntervalBottom - getHeight();
        }
        int contentBottom = getChildAt(getChildCount() - 1).getBottom() + getPaddingBottom();
        return Math.max(0, Math.min(y, contentBottom - getHeight()));
    }

    private void fillViews() {
        View[] oldViews = new View[getChildCount()];
        for (int i = 0; i < oldViews.length; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        boolean reuse = mRecycleByPosition && mAdapter != null && mAdapter.getViewTypeCount() == 1;
        for (int i = 0; i < count; i++) {
            View convertView = reuse && i < oldViews.length ? oldViews[i] : null;
            View child = mAdapter.getView(i, convertView, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
        if (count > 0) {
            mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, count - 1));
        }
        reportSelection();
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, childHeightSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height += child.getMeasuredHeight() + (i > 0 ? mSpacing : 0);
        }
        width += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + mSpacing;
        }
        if (getSelectedView() != null && mScroller.isFinished()) {
            mScroller.scrollTo(0, scrollYFor(mSelectedPosition, getScrollY()), 0);
        }
    }
}
