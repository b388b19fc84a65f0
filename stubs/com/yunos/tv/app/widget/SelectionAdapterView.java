/*
 * Part of the small working replacement of the outside TV widget toolkit, built on Android's own
 * widgets: the common part of the toolkit's lists that hold the focus themselves and move a selected
 * item (HListView across, ExpandVGallery down). It lines up its adapter's views along its axis
 * (refilled when the adapter reports a change), moves the selection with the D-pad keys along that
 * axis (passing over the items the adapter does not enable), scrolling smoothly to keep the selected item in view, and, while it has the focus, reports
 * the selected item to its ItemSelectedListener (gained, and lost when the selection or the focus
 * leaves it); CENTER or ENTER clicks the selected item. The scrolling is reported to its
 * OnScrollListener, state 0 meaning idle. A move made by a held key (a key repeat) is a fling: it
 * takes the fling frame count instead of the duration.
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

abstract class SelectionAdapterView extends AdapterView<ListAdapter> {

    static final int INVALID_POSITION = -1;
    private static final long FRAME_MS = 16;

    private final boolean mVertical;
    private ListAdapter mAdapter;
    private int mSelectedPosition = INVALID_POSITION;
    /** The item last reported selected to the listener; null while the list has no focus. */
    private View mReportedView;
    private ItemSelectedListener mItemSelectedListener;
    private OnScrollListener mOnScrollListener;
    private boolean mFocusBackground;
    private boolean mRecycleByPosition;
    private int mSpacing;
    private int mIntervalBefore;
    private int mIntervalAfter;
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
                mOnScrollListener.onScrollStateChanged(SelectionAdapterView.this,
                        moving ? OnScrollListener.SCROLL_STATE_FLING : OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    SelectionAdapterView(Context context, AttributeSet attrs, ViewAttribute viewAttribute, boolean vertical) {
        super(context, attrs, viewAttribute);
        mVertical = vertical;
        // The list holds the focus and moves the selection itself; its items never take it.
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

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** The number of items in the adapter (0 without one). */
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** true: while the list has the focus, the frame is drawn behind the items. */
    public void setFocusBackground(boolean focusBackground) {
        mFocusBackground = focusBackground;
    }

    boolean isFocusBackground() {
        return mFocusBackground;
    }

    /** Space between two items, in pixels. */
    public void setSpacing(int spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /** true: a refill hands each position's old view back to the adapter to reuse. */
    void setRecycle(boolean recycleByPosition) {
        mRecycleByPosition = recycleByPosition;
    }

    /** Space kept between the selected item and the start and end edges when scrolling to it. */
    void setIntervals(int before, int after) {
        mIntervalBefore = before;
        mIntervalAfter = after;
    }

    /** Milliseconds a move of the selection scrolls for. */
    void setMoveDuration(int durationMs) {
        mDuration = durationMs;
    }

    /** Frames a move made by a held key scrolls for; 0 jumps at once. */
    void setFlingFrames(int frameCount) {
        mFlingScrollFrameCount = frameCount;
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

    /** The selected position, or -1 if there is none. */
    public int getSelectedItemPosition() {
        return getChildCount() == 0 ? INVALID_POSITION : mSelectedPosition;
    }

    /** true while the list scrolls to a selected item. */
    public boolean isMove() {
        return !mScroller.isFinished();
    }

    /** true while the list scrolls for a move made by a held key. */
    public boolean isFling() {
        return isMove() && mFlingScroll;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int step = stepFor(keyCode);
        if (step != 0) {
            int next = mSelectedPosition + step;
            while (next >= 0 && next < getChildCount() && mAdapter != null && !mAdapter.isEnabled(next)) {
                next += step;
            }
            if (mSelectedPosition >= 0 && next >= 0 && next < getChildCount()) {
                mFlingScroll = event.getRepeatCount() > 0;
                moveSelection(next, mFlingScroll ? (int) (mFlingScrollFrameCount * FRAME_MS) : mDuration);
                return true;
            }
            // At the first or last item the key moves the focus out of the list.
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getRepeatCount() == 0) {
                mClickPressed = true;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** -1 for the key that moves back along the axis, 1 for the one that moves on, else 0. */
    private int stepFor(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return mVertical ? -1 : 0;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return mVertical ? 1 : 0;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return mVertical ? 0 : -1;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return mVertical ? 0 : 1;
            default:
                return 0;
        }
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

    /** The selected item's rectangle, so that the D-pad leaves the list from that item. */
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
        int scroll = mVertical ? t : l;
        int size = mVertical ? getHeight() : getWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (end(child) > scroll && start(child) < scroll + size) {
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
        if (getWidth() > 0 && getHeight() > 0 && !isLayoutRequested()) {
            scrollToSelection(durationMs, mVertical ? mScroller.getFinalY() : mScroller.getFinalX());
        }
        // Otherwise onLayout scrolls to the selected item.
        reportSelection();
        invalidate();
    }

    /** Tells the listener which item is selected while the list has the focus, if that changed. */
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
        int oldPosition = old == null ? INVALID_POSITION : indexOfChild(old);
        if (oldPosition >= 0) {
            mItemSelectedListener.onItemSelected(old, oldPosition, false, this);
        }
        if (selected != null) {
            mItemSelectedListener.onItemSelected(selected, mSelectedPosition, true, this);
        }
    }

    private int start(View child) {
        return mVertical ? child.getTop() : child.getLeft();
    }

    private int end(View child) {
        return mVertical ? child.getBottom() : child.getRight();
    }

    /** Scrolls, from scroll, to the nearest position that shows the selected item inside the intervals. */
    private void scrollToSelection(int durationMs, int scroll) {
        View child = getChildAt(mSelectedPosition);
        int size = mVertical ? getHeight() : getWidth();
        int target = scroll;
        if (start(child) - mIntervalBefore < target) {
            target = start(child) - mIntervalBefore;
        } else if (end(child) + mIntervalAfter > target + size) {
            target = end(child) + mIntervalAfter - size;
        }
        int contentEnd = end(getChildAt(getChildCount() - 1))
                + (mVertical ? getPaddingBottom() : getPaddingRight());
        target = Math.max(0, Math.min(target, contentEnd - size));
        mScroller.scrollTo(mVertical ? 0 : target, mVertical ? target : 0, durationMs);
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
            if (child == null) {
                continue;
            }
            android.view.ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
        if (getChildCount() > 0) {
            mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, getChildCount() - 1));
        }
        reportSelection();
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return mVertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int along = 0;
        int across = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (mVertical) {
                measureChild(child, widthMeasureSpec, unspecified);
                along += child.getMeasuredHeight();
                across = Math.max(across, child.getMeasuredWidth());
            } else {
                measureChild(child, unspecified, heightMeasureSpec);
                along += child.getMeasuredWidth();
                across = Math.max(across, child.getMeasuredHeight());
            }
            along += shown++ > 0 ? mSpacing : 0;
        }
        int width = (mVertical ? across : along) + getPaddingLeft() + getPaddingRight();
        int height = (mVertical ? along : across) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            if (mVertical) {
                top += child.getMeasuredHeight() + mSpacing;
            } else {
                left += child.getMeasuredWidth() + mSpacing;
            }
        }
        if (getSelectedView() != null && mScroller.isFinished()) {
            scrollToSelection(0, mVertical ? getScrollY() : getScrollX());
        }
    }
}
