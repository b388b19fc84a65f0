/*
 * Hosts a row of cascading list columns, each wrapped in a CascadeListManager, and routes their
 * focus, click and scroll events through one Handler. When a column's scroll settles on a new
 * item, a delayed message refills every column to its right from the chosen item's sublist. Clicks
 * pass a network check and are then forwarded, with column index and item position, to a
 * PlaylistClickListener. An idle timer started by beforeShow and restarted on each key press asks
 * a FormHideListener to hide the form; beforeHide and onDestroy drop all pending messages.
 * onCreate must run first, because setUpLayout finds the views that later calls use.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.view.PlaylistFocusExpandVGallery;
import com.yunos.tv.edu.form.BaseForm;
import com.yunos.tv.edu.widget.EduFocusFrameLayout;
import com.yunos.tv.edu.widget.EduFocusPositionManager;

import java.util.ArrayList;

public class CascadeListForm extends BaseForm {
    private static final String TAG = "CascadeListForm";
    /**
     * Selector drawn by the focus manager, built from the playlist mask drawable in setUpLayout.
     */
    private FocusDrawable mCurStaticFocusDrawable;
    private FrameLayout mBgLayout;
    /**
     * Columns in cascade order, left to right, in the order addListView received them. The index
     * in this list is the column index carried in messages and passed to click listeners.
     */
    private ArrayList<CascadeListManager> mListMgrs = new ArrayList<CascadeListManager>();

    /**
     * Column whose focus changed last; -1 until a focus change or beforeShow sets it. beforeShow
     * compares it with 0 to decide whether the scroller must move back to the first column.
     */
    private int mCurrentSelectedListIndex = -1;

    private EduFocusFrameLayout mRootLayout;
    private EduFocusPositionManager mFocusLayout;
    private LinearLayout mScrollerLayout;
    private PlaylistClickListener mListClickListener;
    public static final long AUTO_COLLAPSE_INTERVAL = 10000;
    private static final int MSG_COLLAPSE = 11;
    private static final int MSG_LIST_SELECTION_CHANGED = 12;
    private static final int SET_DATA_DELAY = 100;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the form, so messages
     * are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg: " + msg.arg1 + ";what: " + msg.what);
            switch(msg.what) {
                // Fires after AUTO_COLLAPSE_INTERVAL with no key press; with no hide listener set,
                // the timeout does nothing.
                case MSG_COLLAPSE:
                    if(mFormHideListener != null) {
                        mFormHideListener.hideEpgForm();
                    }
                    break;
                case MSG_LIST_SELECTION_CHANGED:
                    // arg1 is the column index and arg2 the selected position, both captured by
                    // mScrollListener when scrolling stopped.
                    handleListSelectionChanged(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any key press inside the form restarts the idle countdown, so the form hides only after
     * AUTO_COLLAPSE_INTERVAL (10000 ms) with no key input.
     */
    private EduFocusPositionManager.KeyDownListener mKeyDownListener = new EduFocusPositionManager.KeyDownListener() {
        @Override
        public void onKeyDown() {
            mHandler.removeMessages(MSG_COLLAPSE);
            mHandler.sendEmptyMessageDelayed(MSG_COLLAPSE, AUTO_COLLAPSE_INTERVAL);
        }
    };

    private PlaylistItemClickListener mItemClickListener = new PlaylistItemClickListener();

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                // Runs on focus loss as well as focus gain; views that are not managed columns map
                // to -1 and are ignored.
                mCurrentSelectedListIndex = getIndexById(v.getId());
                if (mCurrentSelectedListIndex >= 0) {
                    CascadeListManager listMgr = mListMgrs.get(mCurrentSelectedListIndex);
                    listMgr.onFocusChange(hasFocus, mCurrentSelectedListIndex);
                    // handleExpandAndCollapse does not look at hasFocus, so the focused column and
                    // all columns after it are expanded on gain and loss alike.
                    handleExpandAndCollapse(v, hasFocus);
                }
            }
        }

    };

    private FormHideListener mFormHideListener;

    public interface PlaylistClickListener {
        void onClick(ArrayList<CascadeListManager> listMgrs, int listIndex, int itemIndex);
    }

    class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Log.d(TAG, "onClicked item");
            // When AppConfig.netcheck returns false, the click is dropped here and no listener is
            // called.
            if (!AppConfig.netcheck(mContext)) {
                return;
            }
            if (parent != null) {
                // The column is found by view id, so each column needs a distinct id; a view whose
                // id matches no column gives -1 and the click is dropped.
                int listIndex = getIndexById(parent.getId());
                if(listIndex >= 0 && mListClickListener != null) {
                    mListClickListener.onClick(mListMgrs, listIndex, position);
                }
            }
        }
    }

    public interface FormHideListener {
        public void hideEpgForm();
    }

    public void setFormHideListener(FormHideListener l) {
        mFormHideListener = l;
    }

    public CascadeListForm(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setUpLayout();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setUpLayout() {
        mRootLayout = (EduFocusFrameLayout)findViewById(R.id.root_layout);

        mFocusLayout = (EduFocusPositionManager) findViewById(R.id.playlist_positionManager);

        mFocusLayout.setKeyDownListener(mKeyDownListener);
        mFocusLayout.setFocusMode(0);
        mCurStaticFocusDrawable = new FocusDrawable(getResources().getDrawable(R.drawable.playlist_full_mask));
        mFocusLayout.setSelector(mCurStaticFocusDrawable);

        mScrollerLayout = (LinearLayout)findViewById(R.id.playlist_focussroller);
        mScrollerLayout.setCenter((int) mContext.getResources().getDimension(R.dimen.playlist_scroller_w),(int) mContext.getResources().getDimension(R.dimen.playlist_scroller_center_h));

        mBgLayout = (FrameLayout)findViewById(R.id.playlist_bg);
    }

    public View getRootView() {
        return mRootLayout;
    }

    public void addListView(CascadeListManager listMgr) {
        // Null and an already added manager are ignored, so a column cannot get its listeners
        // twice. Expansion starts disabled; focus changes later call expand.
        if (listMgr != null && !mListMgrs.contains(listMgr)) {
            mListMgrs.add(listMgr);
            PlaylistFocusExpandVGallery playlist = listMgr.getListView();
            playlist.setOnFocusChangeListener(mFocusChangeListener);
            playlist.setOnItemClickListener(mItemClickListener);
            playlist.setOnScrollListener(mScrollListener);
            playlist.setEnableExpand(false);
        }
    }

    public void clearListPreState()
    {
        if(mListMgrs != null && mListMgrs.size() > 0)
        {
            for(CascadeListManager plist :mListMgrs)
            {
                plist.clearPreSelectedState();
            }
        }
    }

    public ArrayList<CascadeListManager> getListViews() {
        return mListMgrs;
    }

    public void setBackPressListener(EduFocusFrameLayout.BackPressListener l) {
        mRootLayout.setBackPressListener(l);
    }

    public void setPlayBackClickListener(PlaylistClickListener listener) {
        mListClickListener = listener;
    }

    private void showToast(String str){
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Linear scan that returns the first column whose list view has this id, or -1. If two columns
     * shared an id, the later one could never be matched.
     */
    private int getIndexById(int id) {
        for (int i = 0; i < mListMgrs.size(); i++) {
            if (id == mListMgrs.get(i).getListView().getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Visibility is set only when it would change. Hiding uses INVISIBLE, so the shadow keeps its
     * layout space.
     */
    public void showShadow(boolean show){
        if(show){
            if(mBgLayout != null){
                if(mBgLayout.getVisibility() != View.VISIBLE){
                    mBgLayout.setVisibility(View.VISIBLE);
                }
            }
        }else{
            if(mBgLayout != null){
                if(mBgLayout.getVisibility() == View.VISIBLE){
                    mBgLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * True only if every column's adapter holds at least one item; with no columns added it
     * returns true.
     */
    public boolean canShow() {
        boolean show = true;
        for (int i = 0; i < mListMgrs.size(); i++) {
            if (!mListMgrs.get(i).canShow()) {
                show = false;
                break;
            }
        }
        return show;
    }

    public void beforeShow() {
        Log.d(TAG, "before show playback listform!");
        // On the first show (index -1) or after another column held focus, the scroller is moved
        // to column 0, which must exist by then.
        if (mCurrentSelectedListIndex != 0) {
            PlaylistFocusExpandVGallery sel = mListMgrs.get(0).getListView();
            mScrollerLayout.setSelectedView(sel);
        }
        mCurrentSelectedListIndex = 0;
        for (int i = 0; i < mListMgrs.size(); i++) {
            mListMgrs.get(i).beforeShow();
        }
        // Starts the idle countdown for this showing; any earlier pending collapse is dropped
        // first so only one is queued.
        mHandler.removeMessages(MSG_COLLAPSE);
        mHandler.sendEmptyMessageDelayed(MSG_COLLAPSE, AUTO_COLLAPSE_INTERVAL);
    }

    public void beforeHide() {
        if (mHandler != null) {
            // Removes every queued message, including a selection change posted less than 100 ms
            // earlier, so that refill of the right-hand columns never happens.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    private void handleExpandAndCollapse(View v, boolean hasFocus) {
        int i = getIndexById(v.getId());
        if(i >= 0){
            // Expands column i and every column to its right; columns to the left are left as they
            // are.
            for(int j=i; j<mListMgrs.size(); j++){
                mListMgrs.get(j).expand();
            }
        }
    }

    /**
     * Refills each column from its left neighbour, starting at listIndex. Example with 3 columns
     * and listIndex 0: column 1 gets column 0's sublist under selectedItemIndex, then column 2
     * gets column 1's sublist under the selection just set in column 1. A null sublist leaves that
     * next column, and so the columns after it, unchanged.
     */
    private void handleListSelectionChanged(int listIndex, int selectedItemIndex) {
        // Stops at the second-to-last column, since the last column has no right neighbour to
        // fill.
        for (int i = listIndex; i < mListMgrs.size() - 1; i++) {
            CascadeListManager listMgr = mListMgrs.get(i);
            ArrayList<?> list = listMgr.getSubList(selectedItemIndex);
            if (list != null) {
                CascadeListManager nextListMgr = mListMgrs.get(i + 1);
                nextListMgr.setDataList(list);
                // The adapter's remembered selection in the sublist becomes the next column's
                // selection and the index used to fetch that column's own sublist on the next
                // pass.
                int sel = listMgr.getSubListSelection(selectedItemIndex);
                nextListMgr.setSelection(sel);
                selectedItemIndex = sel;
            } else {
                break;
            }
        }
    }

    /**
     * Selection refills wait until a column stops scrolling, so fast scrolling through many items
     * triggers one refill rather than one per item.
     */
    private OnScrollListener mScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(ViewGroup view, int scrollState) {
            int index = getIndexById(view.getId());
            Log.d(TAG, "ScrollStateChanged" + scrollState + " index=" + index);
            // Acts only when the column reaches idle and its last selection event moved to a new
            // position while focused.
            if (index >= 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if(mListMgrs.get(index).isSelectChanged()) {
                    Message msg = new Message();
                    msg.what = MSG_LIST_SELECTION_CHANGED;
                    msg.arg1 = index;
                    msg.arg2 = mListMgrs.get(index).getSelectedIndex();
                    Log.d(TAG, "send selection changed" + msg.arg2);
                    // Posted SET_DATA_DELAY (100 ms) later; the position is read now, so a later
                    // selection does not change what this message refills.
                    mHandler.sendMessageDelayed(msg, SET_DATA_DELAY);
                }
            }
        }

        @Override
        public void onScroll(ViewGroup view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

    };

}
