/*
 * Shows a playback menu of catalogs, one row per catalog, each row a horizontal list of play
 * items, and reports which item the user picks. setVideoInfo takes the catalog list and the video
 * manager, copies the manager's row/column location into mTempLocation, builds the rows and
 * focuses the current item. focusLastSelection later moves that focus to a new location.
 * mTempLocation is shared with every SerialAdapter, which marks the item at that location with a
 * tip view. Key events on the root layout or the menu layout restart a five-second timer, and when
 * it fires the collapse listener is asked to hide the form.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.HListView;
import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.ViewGroup;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.adapter.EduBaseAdapter;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.view.SerialMenuLinearLayout;
import com.yunos.tv.edu.entity.Catalogs;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.entity.VideoInfo;
import com.yunos.tv.edu.form.FormMessageHandler;
import com.yunos.tv.edu.form.player.BasePlaylistForm;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.player.PlayerTouchHelper;
import com.yunos.tv.edu.player.TouchModeListener;
import com.yunos.tv.edu.widget.EduFocusBackFrameLayout;
import com.yunos.tv.edu.widget.EduFocusFrameLayout;
import com.yunos.tv.edu.widget.YingshiMarqueeTextView;

import java.util.List;

public class SerialMenuForm extends BasePlaylistForm {
    final String TAG = "SerialMenuForm";
    SerialVideoManager mVideoManager;
    /**
     * Row is the catalog index and column the item position within it; adapters read it on every
     * getView to decide which item shows the tip.
     */
    SerialVideoManager.Location mTempLocation;
    List<Catalogs> mList;
    TextView mTvTitle;
    SerialMenuLinearLayout mSerialMenuLinearLayout;
    LayoutInflater mLayoutInflater;
    private ImageView mImagePlayOrder;
    private EduFocusBackFrameLayout mRootLayout;
    /**
     * What code of the delayed message that collapses the form; sendMsgHide keeps at most one of
     * these pending.
     */
    private final int MSG_HIDE = 0x80001;
    /**
     * Delay in milliseconds, as passed to sendEmptyMessageDelayed, so five seconds without key
     * input collapses the form.
     */
    long DEFAULT_HIDE_TIME = 5000;

    public SerialMenuForm(Context context, int theme) {
        super(context, theme);
        mSerialMenuLinearLayout = (SerialMenuLinearLayout) findViewById(R.id.serial_menu);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRootLayout = (EduFocusBackFrameLayout) findViewById(R.id.root_layout);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Focus highlight the root layout draws around its selected child.
        mRootLayout.setSelector(new FocusDrawable(getResources().getDrawable(R.drawable.global_focus_gao)));
        //设置按键监听
        mRootLayout.setOnKeyListener(mOnKeyListener);
        // Keys dispatched through the menu layout also restart the hide timer, just as root key
        // events do.
        mSerialMenuLinearLayout.setOnKeyDispatch(mOnKeyDispatch);
        mImagePlayOrder = (ImageView) findViewById(R.id.mc_play_order);
    }

    /**
     * One adapter per catalog, keyed by catalog index from 0 in setUpListView, so get(i) for i
     * below size() reaches each adapter in turn.
     */
    SparseArray<BaseAdapter> mListSerialAdapter = new SparseArray<>();

    /**
     * Stores the location and pushes it to the menu layout; adapters only reflect it after
     * notifyDataSetChanged, which setFirstSelectView performs.
     */
    public void setmTempLocation(SerialVideoManager.Location location) {
        this.mTempLocation = location;
        if (mSerialMenuLinearLayout != null) {
            mSerialMenuLinearLayout.setLocation(mTempLocation);
        }
    }

    /**
     * Clears the menu's focus status, moves focus to the new location, then refreshes the title
     * from the manager's current item; both steps do nothing until setVideoInfo has set the video
     * manager.
     */
    public void focusLastSelection(SerialVideoManager.Location location) {

        mSerialMenuLinearLayout.clearFocusStatus();
        setmTempLocation(location);
        mSerialMenuLinearLayout.setLocation(mTempLocation);
        setFirstSelectView(location);
        setmTvTitle();
    }

    private SerialMenuLinearLayout.OnKeyDispatch mOnKeyDispatch = new SerialMenuLinearLayout.OnKeyDispatch() {
        @Override
        public void onKeyDispatch() {
            sendMsgHide(DEFAULT_HIDE_TIME);
        }
    };

    /**
     * Returns false so the key still reaches normal handling; the listener only restarts the hide
     * timer.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d(TAG, "onKey: v" + v + " keyCode=" + KeyEvent.keyCodeToString(event.getKeyCode()));
            sendMsgHide(DEFAULT_HIDE_TIME);
            return false;
        }
    };

    /**
     * Removing the pending message first means repeated calls restart the countdown instead of
     * queuing several hides; with a null handler nothing is scheduled.
     */
    public void sendMsgHide(long delay) {
        Log.d(TAG, "sendMsgHide: ");
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, delay);
        }
    }

    private FormMessageHandler mHandler = new FormMessageHandler(this) {

        @Override
        public void dispatchMessage(Message msg) {
            // The base handler runs first; the hide only acts if a collapse listener has been set.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_HIDE:
                    if (mFormCollipseListener != null) {
                        mFormCollipseListener.needCollipse();
                    }
                    break;
            }
        }
    };

    public void setBackPressListener(EduFocusFrameLayout.BackPressListener listener) {
        mRootLayout.setBackPressListener(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Builds one row per catalog, appends it to the menu layout and then focuses the location;
     * nothing is built when mList is null.
     */
    private void setUpListView(SerialVideoManager.Location location) {
        if (null == mList) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            View container = mInflater.inflate(R.layout.serial_items, null);
            HListView listContainer = (HListView) container.findViewById(R.id.list_items);
            TextView textCatalog = (TextView) container.findViewById(R.id.text_catalog);
            //防止焦点失效；focus lose
            container.setTag(1);
            Catalogs catalog = mList.get(i);
            // Header reads the name, then the item count between the two bracket strings, so a
            // catalog with 12 items shows its name followed by 12 in brackets; the selection
            // listener later swaps the count for position/count.
            textCatalog.setText(catalog.getName() + getResources().getString(R.string.serial_text_bracket_left) + catalog.getItems().size() + getResources().getString(R.string.serial_text_bracket_right));
            //使用textcatalog 的tag 存储原始名称；
            textCatalog.setTag(catalog.getName());
            listContainer.setSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.serial_space));

            listContainer.setOnItemClickListener(mItemClickListener);
            //监听选中状态
            listContainer.setOnItemSelectedListener(mListOnItemselect);
            listContainer.setOnFocusChangeListener(mListOnFocusChange);
            //设置bg 和 focus 使用自定义的
            listContainer.setFocusBackground(false);
            //防止焦点失效；
            listContainer.setTag(1);
            // The adapter keeps its catalog index so a click can report which row it came from.
            SerialAdapter adapter = new SerialAdapter(mContext, mItemClickListener, i);
            mListSerialAdapter.append(i, adapter);
            adapter.setDataList(catalog.getItems());
            listContainer.setAdapter(adapter);
            // Only the row at the location's row gets a fully opaque header and a visible list;
            // other rows get a 0.4 alpha header and a GONE list.
            if (location.getRow() == i) {
                setViewAlpha(textCatalog, 1f);
                setViewVisibility(listContainer, View.VISIBLE);
            } else {
                setViewAlpha(textCatalog, 0.4f);
                setViewVisibility(listContainer, View.GONE);
            }
            Log.d(TAG, "setUpListView: name=" + catalog.getName() + " size=" + catalog.getItems().size());
            mSerialMenuLinearLayout.addView(container);
        }
        //设置焦点 第一个选中项
        setFirstSelectView(location);
    }

    @Override
    public void onDestroy() {
        // Drops any pending hide so the collapse listener is not called after the form is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setViewVisibility(View v, int visibility) {
        if (v != null) {
            // Visibility is set only when it differs from the current value.
            if (v.getVisibility() != visibility) {
                v.setVisibility(visibility);
            }
        }
    }

    //setting alpah
    private void setViewAlpha(View v, float alpha) {
        if (null != v) {
            v.setAlpha(alpha);
        }
    }

    //设置第一个选中项；
    private void setFirstSelectView(SerialVideoManager.Location location) {
        // Without a video manager the whole call does nothing.
        if (mVideoManager != null) {
            Log.d(TAG, "setFirstSelectView: location.x=" + location.getRow() + " location.y=" + location.getColumn());
            if (!checkValidLocation(location, mSerialMenuLinearLayout.getChildCount())) {
                Log.d(TAG, "setFirstSelectView: NO VALID");
                return;
            }
            // Catalog row r is read as child r + 1 of the menu layout; inside a row the code takes
            // child 0 as the catalog text and child 1 as the HListView.
            LinearLayout child = (LinearLayout) mSerialMenuLinearLayout.getChildAt(location.getRow() + 1);
            HListView hlist = (HListView) child.getChildAt(1);
            child.setSelectedView(hlist);
            mRootLayout.setSelectedView(child);

            // Selection before the move, compared below to decide whether the root layout's
            // selected view is cleared.
            int lastpos = hlist.getSelectedItemPosition();
            hlist.setSelection(location.getColumn());
            setViewAlpha(child.getChildAt(0), 1);
            setViewAlpha(hlist, 1);
            setViewVisibility(child.getChildAt(1), View.VISIBLE);


            // Every adapter is refreshed so the tip moves to the item at the new mTempLocation.
            for (int i = 0; i < mListSerialAdapter.size(); i++) {
                mListSerialAdapter.get(i).notifyDataSetChanged();
            }
            Log.d(TAG, "setFirstSelectView:   lastpos =" + lastpos + " location.getColumn()=" + location.getColumn());
            // When the list selection actually changed, the root layout's remembered selection is
            // dropped.
            if (lastpos != location.getColumn()) {
                mRootLayout.clearSelectedView();
            }
            // Focus is cleared from the root before the target list requests it, so the list at
            // the location ends up focused.
            mRootLayout.clearFocus();
            hlist.requestFocus();
        }
    }

    /**
     * Passes only when row + 1 is an index of an existing child. With 4 children, row 2 gives 3
     * and passes; row 3 gives 4, which is more than 3, and fails.
     */
    private boolean checkValidLocation(SerialVideoManager.Location location, int count) {
        if (location == null || location.getRow() + 1 > count - 1) {
            return false;
        }

        return true;

    }

    public void setVideoInfo(VideoInfo info) {
        //nothing
    }

    /**
     * The location is stored before the rows are built because each adapter's getView reads
     * mTempLocation, and mVideoManager is set first because setFirstSelectView does nothing
     * without it.
     */
    public void setVideoInfo(List<Catalogs> list, SerialVideoManager videoManager) {
        mList = list;
        mVideoManager = videoManager;
        SerialVideoManager.Location location = mVideoManager.getLocation();
        setmTempLocation(location);
        setUpListView(location);
        mVideoManager.getCurrentPlayItem();
        setmTvTitle();
    }

    /**
     * Keeps the old title when there is no current item or its file name is empty.
     */
    public void setmTvTitle() {
        if (mVideoManager != null && mTvTitle != null) {
            PlayListItem currentItem = mVideoManager.getCurrentPlayItem();
            if (currentItem != null && !TextUtils.isEmpty(currentItem.getFileName())) {
                mTvTitle.setText(currentItem.getFileName());
            }
        }

    }

    PlaylistItemClickListener mItemClickListener = new PlaylistItemClickListener();

    /**
     * isInTouchMode always returns true and performItemOnClick only logs; this object is the
     * TouchModeListener handed to each adapter.
     */
    class PlaylistItemClickListener implements AdapterView.OnItemClickListener, TouchModeListener {

        public boolean isInTouchMode() {
            return true;
        }

        @Override
        public void performItemOnClick(int position) {
            Log.d(TAG, "performItemOnClick: position=" + position);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Log.d(TAG, "onClicked item position=" + position);
            // Without network the click is dropped before anything is reported.
            if (!AppConfig.netcheck(mContext)) {
                return;
            }
            if ((null == parent) || (null == mListClickListener)) {
                return;
            }
            // Only SerialAdapter lists carry a catalog index, so other adapters report nothing;
            // the listener receives the catalog index and the item position inside that catalog.
            if (parent.getAdapter() instanceof SerialAdapter) {
                SerialAdapter adapter = (SerialAdapter) parent.getAdapter();
                int catalogIndex = adapter.getCatalogIndex();
                Log.d(TAG, "onItemClick: catalogindex=" + catalogIndex + " position=" + position);
                mListClickListener.onClick(catalogIndex, position);
            }
            performItemOnClick(position);

        }
    }


    /**
     * Attached to each catalog's HListView; it finds the catalog text in the list's parent row.
     */
    View.OnFocusChangeListener mListOnFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                if (AppConfig.isDebug()) {
                    Log.d(TAG, "onFocusChange: v =" + v + " hasFocus=" + hasFocus);
                }
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    TextView catalogtext = (TextView) parent.findViewById(R.id.text_catalog);
                    if (null == catalogtext) {
                        return;
                    }
                    // On focus loss the header goes back to the name plus total count, such as the
                    // name and 10 in brackets; if v is not an HListView, only the name from the
                    // tag is shown.
                    if (!hasFocus) {
                        // Restore original name of the child level
                        String countText = "";
                        if (v instanceof HListView) {
                            HListView listContainer = (HListView) v;
                            int count = listContainer.getCount();
                            countText = getResources().getString(R.string.serial_text_bracket_left) + count + getResources().getString(R.string.serial_text_bracket_right);
                        }
                        //原始名称；
                        catalogtext.setText(catalogtext.getTag() + countText);
                    }

                }

            }
        }
    };
    /**
     * The selected item's text scrolls and gets a focus background; a deselected one stops
     * scrolling and loses its background.
     */
    ItemSelectedListener mListOnItemselect = new ItemSelectedListener() {
        @Override
        public void onItemSelected(View v, int position, boolean isSelected, View parent) {
            if (v != null && parent != null) {
                if (AppConfig.isDebug()) {
                    Log.d(TAG, "onItemSelected: v=" + v + " isSelected=" + isSelected + " position=" + position);
                }
                YingshiMarqueeTextView tv = (YingshiMarqueeTextView) v.findViewById(R.id.text);
                if (tv != null) {
                    if (isSelected) {
                        //文字移动
                        tv.startMarquee();
                        //添加显示背景
                        tv.setBackgroundResource(R.drawable.serial_text_focus_bg);

                    } else {
                        tv.stopMarquee();
                        tv.setBackgroundResource(0);
                    }
                }
                // parent is the HListView, so its parent is the row that holds the catalog text.
                ViewGroup parentLayout = (ViewGroup) parent.getParent();
                if (parentLayout != null) {
                    TextView counttext = (TextView) parentLayout.findViewById(R.id.text_catalog);
                    if (counttext != null) {
                        if (isSelected) {
                            int count = 0;
                            if (parent instanceof HListView) {
                                HListView listContainer = (HListView) parent;
                                count = listContainer.getCount();
                            }
                            // Position is zero-based, so position 2 in a list of 10 shows 3/10
                            // between the bracket strings after the stored name.
                            String indexCount = getResources().getString(R.string.serial_text_bracket_left) + (position + 1) + "/" + count + getResources().getString(R.string.serial_text_bracket_right);
                            counttext.setText(counttext.getTag() + indexCount);
                        }
                    }
                }
            }
        }
    };

    /**
     * Caches the three child views of an item view so a reused view skips findViewById.
     */
    class ViewHolder {
        YingshiMarqueeTextView textView;
        ImageLoadImageView imageView;
        TextView textViewTip;
    }

    /**
     * Adapter for one catalog's items; it reads the outer form's mTempLocation to flag the current
     * item.
     */
    class SerialAdapter extends EduBaseAdapter<PlayListItem> {
        private TouchModeListener listener;
        private int catalogIndex;

        public SerialAdapter(Context context, TouchModeListener listener, int catalogIndex) {
            super(context);
            this.catalogIndex = catalogIndex;
            this.listener = listener;
        }

        public int getCatalogIndex() {
            return this.catalogIndex;
        }

        @Override
        public View getView(final int position, View convertView, android.view.ViewGroup parent) {
            // Out-of-range positions or null items yield a null view rather than a row.
            if (position < 0 || position >= getCount()) {
                return null;
            }
            final PlayListItem item = getItem(position);
            if (null == item) {
                return null;
            }
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.serial_items_child, null);
                ViewHolder holder = new ViewHolder();
                holder.textView = (YingshiMarqueeTextView) convertView.findViewById(R.id.text);
                holder.imageView = (ImageLoadImageView) convertView.findViewById(R.id.image);
                holder.textViewTip = (TextView) convertView.findViewById(R.id.text_tip);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.textView.setText(item.getFileName());
            Log.d(TAG, "getView: picurl=" + item.getPicUrl());

            holder.imageView.setImageURI(item.getPicUrl());
            // An item is current only when its catalog index equals the location row and its
            // position equals the location column.
            boolean isCurrent = false;
            if (mTempLocation != null) {
                isCurrent = (catalogIndex == mTempLocation.getRow()) && (position == mTempLocation.getColumn());
            } else {
                isCurrent = false;
            }
            Log.d(TAG, "getView: isCurrent=" + isCurrent + " position=" + position + " location=" + mTempLocation.toString());
            if (isCurrent) {
                holder.textViewTip.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tip's space in the layout whichever item is
                // current.
                holder.textViewTip.setVisibility(View.INVISIBLE);
            }
            // Reused views may still carry the focus background set by the selection listener, so
            // it is cleared here.
            holder.textView.setBackgroundResource(0);
            // Touch and click both go through PlayerTouchHelper; the click passes the item
            // position and the adapter's TouchModeListener.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return PlayerTouchHelper.processOnTouch(v, event);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PlayerTouchHelper.processOnClick(position, listener);
                }
            });

            return convertView;
        }
    }

    @Override
    public void updatePlaylist() {
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void beforeShow() {
        // The play order icon shows loop when the manager reports single-loop playback and
        // sequence otherwise; it needs the manager set by setVideoInfo.
        if (mImagePlayOrder != null && mVideoManager != null) {
            mImagePlayOrder.setImageResource(mVideoManager.isSingleLoop() ? R.drawable.play_order_loop
                    : R.drawable.play_order_seq);
        }
    }

    @Override
    public void beforeHide() {

    }

    @Override
    public void collipse() {

    }
}
