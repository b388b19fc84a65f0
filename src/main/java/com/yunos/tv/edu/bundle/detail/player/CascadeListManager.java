/*
 * Binds one PlaylistFocusExpandVGallery column to its CascadeListAdapter and records which
 * position the column selected last. The item-selected listener stores the position and a changed
 * flag, which CascadeListForm reads when scrolling stops to decide whether to cascade. Other
 * methods forward selection, data and sublist requests to the view or the adapter. The constructor
 * configures the view at once, so both arguments must be non-null.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.util.Log;
import android.view.View;

import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.edu.bundle.detail.view.PlaylistFocusExpandVGallery;
import com.yunos.tv.edu.form.player.CascadeListAdapter;

import java.util.ArrayList;

public class CascadeListManager {
    protected static final String TAG = CascadeListManager.class.getSimpleName();
    /**
     * Frame count handed to setFlingScrollFrameCount in initListView.
     */
    protected static final int mFlipFrameCount = 16;
    protected PlaylistFocusExpandVGallery mListView;
    protected CascadeListAdapter mAdapter;
    protected CascadeListManager mParent;
    protected CascadeListManager mChild;
    /**
     * Last position selected while the column had focus; starts at 0 and is not changed by
     * focus-lost events.
     */
    protected int mSelectedIndex;

    /**
     * True only when the most recent selection event gained focus at a new position; every other
     * event clears it.
     */
    protected boolean mSelectedChanged = false;

    public CascadeListManager(PlaylistFocusExpandVGallery listView, CascadeListAdapter adapter) {
        mListView = listView;
        mAdapter = adapter;
        initListView();
    }

    protected void initListView() {
        mListView.setFlingScrollFrameCount(mFlipFrameCount);
        mListView.setOnItemSelectedListener(mItemSelectedListener);
        mListView.setAdapter(mAdapter);
        mListView.setFocusBackground(true);
        mListView.setCheckLongPress(true);
        mListView.setCollipseWhenLostFocus(false);
        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mListView.setVisibility(View.VISIBLE);
    }

    public void setParent(CascadeListManager parent) {
        mParent = parent;
    }

    public void setChild(CascadeListManager child) {
        mChild = child;
    }

    /**
     * False when there is no adapter or it has no items, which blocks the whole form from showing.
     */
    public boolean canShow() {
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * Restores the adapter's remembered selection and marks that child as focused. A negative
     * selection leaves the list untouched. The child is the list's selected view, as the adapter
     * position need not be its index among the children.
     */
    public void beforeShow() {
        int sel = mAdapter.getSelection();
        if (sel >= 0) {
            mListView.setSelection(sel);
            View itemView = mListView.getSelectedView();
            mAdapter.setChildFocus(itemView, true, sel);
        }
    }

    public PlaylistFocusExpandVGallery getListView() {
        return mListView;
    }

    public CascadeListAdapter getAdapter() {
        return mAdapter;
    }

    public void expand() {
        mListView.expand();
    }

    private ItemSelectedListener mItemSelectedListener = new ItemSelectedListener() {
        @Override
        public void onItemSelected(View parent, int position,
                                   boolean focusGained, View child) {
            // Example: with mSelectedIndex 2, a focused selection of 5 stores 5 and sets the flag;
            // a second focused event at 5 clears the flag; a focus-lost event at 7 clears the flag
            // and keeps 5.
            if (focusGained && mSelectedIndex != position) {
                mSelectedIndex = position;
                mSelectedChanged = true;
            } else {
                mSelectedChanged = false;
            }
            Log.d(TAG, "onItemselected " + position + " isSelected=" + focusGained + " v=" + parent);
            // The view received as parent is what the adapter restyles; when it is null only the
            // index and flag are updated.
            if(parent == null)
                return;
            mAdapter.setChildFocus(parent, focusGained, position);

        }
    };

    public void onFocusChange(boolean hasFocus, int selIndex) {
        // Only a focus gain restyles the selected view; on loss the styling is left to the
        // item-selected listener.
        if (hasFocus) {
            View sel = mListView.getSelectedView();
            if (sel != null) {
                mAdapter.setChildFocus(sel, hasFocus, selIndex);
            }
        }
    }

    // 重置当前选中项的焦点状态
    public void clearPreSelectedState() {
        View sel = mListView.getSelectedView();
        if (sel != null) {
            // selPosition is the view's index among the displayed children and is used only in the
            // log; the adapter is given mSelectedIndex.
            int selPosition = mListView.indexOfChild(sel);
            Log.e(TAG, "selPositon : " + selPosition + ",mSelectedIndex : " + mSelectedIndex);
            mAdapter.setChildFocus(sel, false, mSelectedIndex);
        }

    }

    public void setDataList(ArrayList<?> list) {
        mAdapter.setDataList(list);
        // The adapter is notified right after its data is replaced, so the column redraws with the
        // new list.
        mAdapter.notifyDataSetChanged();
    }

    public void setSelection(int pos) {
        mListView.setSelection(pos);
    }

    public ArrayList<?> getSubList(int pos) {
        return mAdapter.getSubList(pos);
    }

    public int getSubListSelection(int pos) {
        return mAdapter.getSubListSelection(pos);
    }

    public boolean isSelectChanged() {
        return mSelectedChanged;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

}
