/*
 * Shows a TV playlist dialog: a vertical gallery of play-list items plus two command buttons,
 * remove-from-list and see-detail, which report the user's choice through PlaylistListener and
 * then close the dialog. The play list and current position come from PlayerListVideoManager at
 * construction and again on every show(), which also moves the gallery to the playing item.
 * EduFocusPositionManager draws focus, and each control swaps in its own selector drawable when it
 * gains focus. Each key press and each show() reschedules a MSG_COLLAPSE message through a
 * weak-referenced handler, which dismisses the dialog after mAutoHideDialogDuration with no keys.
 * The nested adapter keeps its own list, renders titles and posters, and highlights items through
 * setChildFocus.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.view.PlaylistFocusExpandVGallery;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.imageloader.ImageLoaderManager;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.widget.EduFocusPositionManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayerlistDialog extends Dialog {

    /**
     * Callback positions are adapter positions in the gallery. The dialog dismisses itself right
     * after each button or item callback.
     */
    public interface PlaylistListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id);

        public void onRemoveFromListButtonClick(int aPosition);

        public void onSeeDetailButtonClick(int aPosition);

        public void onManualShow();
    }

    public static final String TAG = "PlayerlistDialog";
    private static final int MSG_COLLAPSE = 11;
    /**
     * Default auto-dismiss delay in milliseconds, i.e. 10 seconds.
     */
    private static final long AUTO_COLLAPSE_INTERVAL = 10000;
    private PlaylistFocusExpandVGallery mVGallery;
    private RelativeLayout mContainLayout;
    private RelativeLayout mRootLayout;
    private PlayerListAdapter mAdapter;
    private ArrayList<PlayListItem> mItemList = new ArrayList<PlayListItem>();
    private FocusDrawable mLeftStaticFocusDrawable;
    private FocusDrawable mMiddleStaticFocusDrawable;
    private FocusDrawable mRightStaticFocusDrawable;
    private RelativeLayout mSeeDetailButton;
    /**
     * -1 until the gallery reports a selection or show() sets it to the playing item.
     */
    private int mSelectedIndex = -1;
    private RelativeLayout mRemoveFromListButton;
    /**
     * Milliseconds. setAutoHideDialogDuration takes seconds and multiplies by 1000.
     */
    private long mAutoHideDialogDuration = AUTO_COLLAPSE_INTERVAL;

    private EduFocusPositionManager mFpm;
    public PlaylistListener mListener;
    PlayerListVideoManager mVideoManager;
    private int mCurrentPlayPosition;// 当前正在播放的item的position

    /**
     * Pauses image loading while the gallery scrolls and resumes it once scrolling is idle, so
     * posters are not fetched for rows flying past.
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(ViewGroup parent, int scrollState) {

            if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
                ImageLoaderManager.instance().resume();
            } else {
                ImageLoaderManager.instance().pause();
            }
        }

        @Override
        public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Holds the dialog only weakly, so a pending delayed MSG_COLLAPSE does not keep a discarded
     * dialog alive. If the dialog is gone, the message is ignored.
     */
    protected static class MsgHandler extends Handler {

        protected WeakReference<PlayerlistDialog> mDialogRef;

        public MsgHandler(PlayerlistDialog aDialog) {
            super();
            mDialogRef = new WeakReference<PlayerlistDialog>(aDialog);
        }

        @Override
        public void handleMessage(Message aMsg) {
            PlayerlistDialog dialog = mDialogRef.get();
            if (null != dialog) {
                dialog.handleMessage(aMsg);
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * MSG_COLLAPSE is handled there.
     */
    private MsgHandler mHandler = new MsgHandler(this);

    public PlayerlistDialog(Context context, PlayerListVideoManager videoManager) {
        super(context, R.style.xuanji_style);
        mVideoManager = videoManager;
        // The list is copied only when the position lies inside it. Example: with 5 items and
        // position 5, mItemList stays empty and mCurrentPlayPosition stays 0 until show() reloads
        // from the manager.
        int position = mVideoManager.getCurrentPlayPosition();
        ArrayList<PlayListItem> playList = mVideoManager.getPlayList();
        Log.d(TAG, "PlayerListDialog position : " + position);
        if (playList != null && position < playList.size()) {
            mCurrentPlayPosition = position;
            mItemList.clear();
            mItemList.addAll(playList);
            Log.e(TAG, "PlayerListDialog con size : " + mItemList.size());
        }
        // The layout must be set before initViews, whose findViewById calls need it. setupGallery
        // in turn relies on the fields initViews assigns.
        setContentView(R.layout.player_list_dialog);
        initViews();
        setupGallery();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        Log.d(TAG, "dispatchKeyEvent: "+ getCurrentFocus()+" keycode="+ KeyEvent.keyCodeToString(event.getKeyCode()));
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        mRootLayout = (RelativeLayout)findViewById(R.id.root);
        mFpm = (EduFocusPositionManager)findViewById(R.id.position_manager);
        mFpm.setKeyDownListener(mKeyDownListener);
        // Mode 0 is also set when the gallery regains focus; losing gallery focus switches to mode
        // 1.
        mFpm.setFocusMode(0);
        mContainLayout = (RelativeLayout)findViewById(R.id.focus_layout);

        // There is one selector per focus target: left for the remove button, right for
        // see-detail, middle for the gallery.
        mLeftStaticFocusDrawable = new FocusDrawable(ResourceUtils.getDrawable(R.drawable.playlist_left_mask));
        mRightStaticFocusDrawable = new FocusDrawable(ResourceUtils.getDrawable(R.drawable.playlist_right_mask));
        mMiddleStaticFocusDrawable = new FocusDrawable(ResourceUtils.getDrawable(R.color.menu_orange));

        mVGallery = (PlaylistFocusExpandVGallery)findViewById(R.id.play_item_list_gallery);
        mRemoveFromListButton = (RelativeLayout)findViewById(R.id.remove_from_player_list_layout);
        mSeeDetailButton = (RelativeLayout)findViewById(R.id.see_detail);

        ((TextView)mRemoveFromListButton.findViewById(R.id.command_text)).setText("移出播单");
        ((ImageView)mRemoveFromListButton.findViewById(R.id.command_icon)).setImageResource(R.drawable.deleteplaylist_icon);
        ((ImageView)mSeeDetailButton.findViewById(R.id.command_icon)).setImageResource(R.drawable.details_icon);

        // Only the left padding is changed; top, right and bottom keep their layout values.
        mRemoveFromListButton.setPadding(ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.edu_dp_28),
            mRemoveFromListButton.getPaddingTop(), mRemoveFromListButton.getPaddingRight(),
            mRemoveFromListButton.getPaddingBottom());
        View containerLayout = mSeeDetailButton.findViewById(R.id.container_layout);
        containerLayout.setPadding(ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.edu_dp_14),
            containerLayout.getPaddingTop(), containerLayout.getPaddingRight(),
            containerLayout.getPaddingBottom());

        mRemoveFromListButton.setFocusBackground(true);
        mSeeDetailButton.setFocusBackground(true);

        // Both buttons act on mSelectedIndex, the item last highlighted in the gallery; each show()
        // sets it to the item now playing, where the gallery then stands.
        mRemoveFromListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "remove button clicked : " + mSelectedIndex);
                // Listener exceptions are caught and printed so that dismiss() below still runs.
                try {
                    if (null != mListener) {
                        mListener.onRemoveFromListButtonClick(mSelectedIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        mSeeDetailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "seeDetail button clicked : " + mSelectedIndex);
                try {
                    if (null != mListener) {
                        mListener.onSeeDetailButtonClick(mSelectedIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });

        // Each button swaps in its own selector on gaining focus. Nothing is done on losing focus,
        // because the next focused control sets its own.
        mRemoveFromListButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus) {
                    mFpm.setSelector(mLeftStaticFocusDrawable);
                }
            }
        });

        mSeeDetailButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(hasFocus) {
                    mFpm.setSelector(mRightStaticFocusDrawable);
                }
            }
        });
    }

    /**
     * The adapter is attached before setSelection so the position refers to loaded items. The
     * selected-view chain root → container → gallery makes the gallery the initially focused
     * target.
     */
    private void setupGallery() {
        mVGallery.setOnItemClickListener(mOnItemClickListener);
        mVGallery.setOnFocusChangeListener(mFocusChangeListener);
        mVGallery.setOnItemSelectedListener(mPlayItemSelectedListener);
        mVGallery.setOnScrollListener(mOnScrollListener);
        mVGallery.setFocusBackground(true);
        // Keeps the gallery in its fixed, non-expanding form regardless of focus.
        mVGallery.setCollipseWhenLostFocus(false);
        mVGallery.setEnableExpand(false);
        mAdapter = new PlayerListAdapter(getContext(), mItemList);
        mVGallery.setAdapter(mAdapter);
        mContainLayout.setSelectedView(mVGallery);
        mRootLayout.setSelectedView(mContainLayout);
        mVGallery.setSelection(mCurrentPlayPosition);
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (AppConfig.DEBUG) {
                Log.d(TAG, "player list onItemClick position:" + position);
            }
            // Clicking the item already playing only closes the dialog. Example: while item 2
            // plays, clicking 2 dismisses; clicking 4 calls onItemClick with 4, records 4 as
            // playing, then dismisses.
            if(position != mCurrentPlayPosition) {
                if (null != mListener) {
                    mListener.onItemClick(parent, view, position, id);
                }
                mCurrentPlayPosition = position;
            }
            dismiss();
        }
    };

    private ItemSelectedListener mPlayItemSelectedListener = new ItemSelectedListener() {

        @Override
        public void onItemSelected(View parent, int position, boolean isSelected, View focusView) {

            // Only selection events update mSelectedIndex. A deselect keeps the last index, so the
            // buttons still act on the item last highlighted.
            if (isSelected) {
                if (mSelectedIndex != position) {
                    mSelectedIndex = position;
                }
            }
            Log.d(TAG, "playList onItemselected " + mSelectedIndex + " isSelected=" + isSelected + " v=" + parent);
            if (parent != null) {
                // Restyles the reported child to match its selected state.
                mAdapter.setChildFocus(parent, isSelected);
            }
        }
    };

    /**
     * 处理焦点变化
     **/
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        // On gaining focus the gallery restores mode 0 with the middle selector; on losing it,
        // mode 1. refreshTextView then clears every highlight when focus has left the gallery.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Log.d(TAG, "onFocusChange v=" + v + " hasFocus=" + hasFocus);
            if(hasFocus) {
                mFpm.setFocusMode(0);
                mFpm.setSelector(mMiddleStaticFocusDrawable);
            } else {
                mFpm.setFocusMode(1);
            }

            refreshTextView(hasFocus);
        }

    };

    private EduFocusPositionManager.KeyDownListener mKeyDownListener  = new  EduFocusPositionManager.KeyDownListener() {

        @Override
        public void onKeyDown() {

            // Each key press restarts the full countdown. Example: with the 10 s default, a key at
            // 7 s moves the dismiss to 17 s.
            if(mHandler != null) {
                mHandler.removeMessages(MSG_COLLAPSE);
                mHandler.sendEmptyMessageDelayed(MSG_COLLAPSE, mAutoHideDialogDuration);
            }
        }
    };

    /**
     * MSG_COLLAPSE is the only message handled; any other what is only logged.
     */
    public void handleMessage(Message aMsg) {
        Log.d(TAG, "msg: " + aMsg.arg1 + ";what: " + aMsg.what);
        switch (aMsg.what) {
            case MSG_COLLAPSE : {
                dismiss();
            }
            break;
        }
    }

    /**
     * Marks only the gallery's selected child as selected, and none at all when hasFocus is
     * false.
     */
    private void refreshTextView(boolean hasFocus) {
        boolean selected = false;
        // Walks only the children currently attached to the gallery, matching each against the
        // gallery's selected view.
        for (int i = 0; i < mVGallery.getChildCount(); i++) {
            View child = mVGallery.getChildAt(i);
            if (child != null) {
                selected = hasFocus && child == mVGallery.getSelectedView();
                mAdapter.setChildFocus(child, selected);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        if(mVGallery != null && mVideoManager != null && mContainLayout != null) {
            mContainLayout.setSelectedView(mVGallery);
            mCurrentPlayPosition = mVideoManager.getCurrentPlayPosition();
            mSelectedIndex = mCurrentPlayPosition;
            mVGallery.setSelection(mVideoManager.getCurrentPlayPosition());
            // setData stores the given list reference rather than copying it, unlike the adapter
            // constructor. notifyDataSetChanged then redraws from that list.
            mAdapter.setData(mVideoManager.getPlayList());
            mAdapter.notifyDataSetChanged();
        }
        if(mHandler != null) {
            // The countdown starts on every show, even with no key pressed.
            mHandler.removeMessages(MSG_COLLAPSE);
            mHandler.sendEmptyMessageDelayed(MSG_COLLAPSE, mAutoHideDialogDuration);
        }
    }

    /**
     * Caches an item view's sub-views. getView stores it as the view's tag so recycled views skip
     * the lookups.
     */
    public static class PlayerListItemHolder{

        // 图片
        public ImageLoadImageView poster;
        // 播放icon
        public ImageLoadImageView iconPlay;
        //title
        public MarqueeTextView title ;
        // 观看点
        public MarqueeTextView watchPoint;
        // 节目时长
        public TextView duration;

        public PlayerListItemHolder(View itemView){
            poster = (ImageLoadImageView)itemView.findViewById(R.id.xuanji_item_poster);
            iconPlay = (ImageLoadImageView)itemView.findViewById(R.id.xuanji_item_icon_play) ;
            title = (MarqueeTextView)itemView.findViewById(R.id.xuanji_title);
            watchPoint = (MarqueeTextView)itemView.findViewById(R.id.watch_point);
            duration = (TextView)itemView.findViewById(R.id.duration);
        }
    }

    public static class PlayerListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<PlayListItem> mItemList = new ArrayList<PlayListItem>();

        /**
         * Copies the given list into the adapter's own list. A null list would throw from addAll.
         */
        public PlayerListAdapter(Context context, ArrayList<PlayListItem> list){
            mItemList.clear();
            mItemList.addAll(list);
            mContext = context;
        }

        public void setData(ArrayList<PlayListItem> list){
            mItemList = list;
        }

        @Override
        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public PlayListItem getItem(int position) {
            // Returns null for positions outside the list, which getView and its debug log check
            // for.
            return (mItemList != null && mItemList.size() > position && position > -1) ? mItemList.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PlayerListItemHolder holder = null;
            if (AppConfig.DEBUG) {
                if(getItem(position) != null){
                    Log.d(TAG, "position="+position+ " & "+getItem(position).toString());
                }
            }
            // New views are inflated and tagged with a holder; recycled views reuse their tagged
            // holder.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.player_list_item_layout, null);
                holder = new PlayerListItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PlayerListItemHolder)convertView.getTag();
            }

            PlayListItem item = getItem(position);
            if (item != null) {
                holder.title.setText(getTitle(item));
                // The play icon is hidden for every item.
                holder.iconPlay.setVisibility(View.INVISIBLE);
                holder.watchPoint.setText(item.getSubTitle());
                holder.duration.setText(item.getProgramDuration());
                //背景
                holder.poster.setBackgroundResource(R.drawable.no_data_drawable_round_corners);

                //处理海报
                if(!TextUtils.isEmpty(item.getPicUrl())){
                    loadImage(holder.poster, item.getPicUrl(), ResourceUtils.getDimension(R.dimen.player_list_item_poster_width),
                            ResourceUtils.getDimension(R.dimen.player_list_item_poster_height_3_5));
                } else {
                    // Clearing the image stops a recycled view from showing the previous item's
                    // poster.
                    holder.poster.setImageDrawable(null);
                }
            }

            return convertView;
        }

        public void setChildFocus(View childv, boolean selected){

            // Views without a holder tag get a temporary holder built from their sub-views; it is
            // not stored back on the view.
            PlayerListItemHolder holder = (PlayerListItemHolder) childv.getTag();
            if (holder == null) {
                holder = new PlayerListItemHolder(childv);
            }
            // Selected items get brighter text colors and start marqueeing long text. Unselected
            // items fall back to the dimmer color and stop scrolling.
            if (selected) {
                holder.title.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_white_80_alpha));
                holder.title.startMarquee();
                holder.watchPoint.setTextColor(ResourceUtils.getColor(R.color.text_color_white));
                holder.watchPoint.startMarquee();

            } else {
                holder.title.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_white_60_alpha));
                holder.title.stopMarquee();
                holder.watchPoint.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_white_60_alpha));
                holder.watchPoint.stopMarquee();
            }
        }

        /**
         * Builds the display title. The number part is the file name if present, otherwise the
         * 0-based sequence plus one (sequence 4 gives "5"). Show types 3 and 4 append it through
         * their format strings; other types use the program name alone.
         */
        private String getTitle(PlayListItem data) {

            String result = "";
            String seqName;
            if(!TextUtils.isEmpty(data.getFileName())){
                seqName = data.getFileName();
            }else{
                seqName = Integer.toString(data.getSequence() + 1);
            }
            switch (data.getShowType()) {
                case 1 :
                    result = data.getProgramName();
                    break;
                case 3 :
                    result = data.getProgramName()
                        + String.format(ResourceUtils.getString(R.string.playtitle_num_format), seqName);
                    break;
                case 4 :
                    result = data.getProgramName()
                        + String.format(ResourceUtils.getString(R.string.playtitle_num_zongyi_format), seqName);
                    break;
                default :
                    result = data.getProgramName();
                    break;
            }
            return result;
        }

        /**
         * Resizable URLs get a size suffix. Example: width 300 and height 180 turn "u" into
         * "u@300w_180h". Other URLs are loaded unchanged.
         */
        private void loadImage(ImageLoadImageView view, String url, int width, int height) {
            if (ListUtils.canPicUrlResize(url)) {
                url = url + "@" + String.valueOf(width) + "w_" + String.valueOf(height) + "h";
            }
            if (null != view) {
                view.setImageURI(url);
            }
        }

    }

    /**
     * A null listener disables the callbacks, but item clicks and button clicks still dismiss the
     * dialog.
     */
    public void setPlaylistListener(PlaylistListener listener) {

        mListener = listener;
    }

    /**
     * Takes seconds. Example: 5 gives 5000 ms. It takes effect at the next key press or show(),
     * because an already queued message keeps its old delay.
     */
    public void setAutoHideDialogDuration(int duration) {

        mAutoHideDialogDuration = ((long)duration) * 1000;
    }

}
