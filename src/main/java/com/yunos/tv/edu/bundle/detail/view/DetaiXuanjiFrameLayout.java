/*
 * Runs the episode-picker overlay of a TV detail page: a horizontal episode list with favorite and
 * playlist buttons, a title and a play-order icon. A sticky VideoProgramEvent supplies the program
 * and the video manager, and onAttachedToWindow then builds the views and the adapter from them.
 * Because initView dereferences the video manager, that event must arrive before attachment. One
 * shared Handler hides the overlay after a delay that each key press resets to five seconds, and
 * it also refreshes the playlist button 200 ms after a selection. Clicking an episode either
 * switches playback or, for a paid sequence, opens a charge screen.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.tv.app.widget.AdapterView;
import com.yunos.tv.app.widget.FocusButton;
import com.yunos.tv.app.widget.HListView;
import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.app.widget.focus.listener.OnScrollListener;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.BaseActivity2;
import com.yunos.tv.edu.adapter.EduBaseAdapter;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bus.event.VideoProgramEvent;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.imageloader.ImageLoaderManager;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.DbProgramManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.player.PlayerTouchHelper;
import com.yunos.tv.edu.player.TouchModeListener;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.utils.SequenceUtils;
import com.yunos.tv.edu.widget.EduFocusBackFrameLayout;
import com.yunos.tv.edu.widget.YingshiMarqueeTextView;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetaiXuanjiFrameLayout extends EduFocusBackFrameLayout {

    private final String TAG = "DetaiXuanjiFrameLayout";

    /**
     * Message codes handled by mHandler; the two values only need to differ from each other.
     */
    private static final int MSG_HIDE = 139265;
    private static final int MSG_UPDATE_PLAYLIST = 139266;

    private Context mContext;

    private TextView mTvTitle;

    private FocusButton mFocusButtonFavor;

    private HListView mListview;

    private FocusButton mFocusButtonPlaylist;

    private ImageView mImagePlayOrder;

    private List<SequenceRBO> mSequenceList;

    private PlaylistItemClickListener mItemClickListener = new PlaylistItemClickListener();

    private ChildDetailVideoManager mVideoManager;

    private ProgramRBO mProgramRBO;

    private EpisodeAdapter mEpisodeAdapter;

    private EventBus mEventBus;

    private ChildDetailMenuLinearLayout mChildDetailMenuLinearLayout;

    /**
     * The Handler binds to the looper of the thread that constructs the view. Because
     * dispatchMessage is overridden and super is called first, posted Runnables (such as the 10 ms
     * button reposition) still run, and their message then reaches the switch and falls to
     * default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_HIDE:
                    // A hide that fires while the overlay is not visible is dropped and does
                    // nothing.
                    if (getVisibility() != View.VISIBLE) {
                        Log.d(TAG, "dispatchMessage: no visible");
                        return;
                    }
                    if (mVideoManager != null) {
                        // For a paid, unpurchased program that is playing in the view, a toast
                        // naming the current sequence is shown before the user view is hidden.
                        if (mVideoManager.isViewAdded()
                                && ChargeUtils.isChargeAndNotPurchased(mProgramRBO)
                                && mVideoManager.isVideoInPlaybackState()) {
                            showToastAtTop(getContext(), getContext().getString(R.string.detail_charge_video_tip, SequenceUtils.getCurrentSequenceName(mProgramRBO, mVideoManager.getSelectePos())));
                        }
                        mVideoManager.hideUserView();
                    }
                    break;
                case MSG_UPDATE_PLAYLIST:
                    int index = msg.arg1;
                    Log.d(TAG, "dispatchMessage: index=" + index);
                    // arg1 carries the episode index. Membership is looked up by program id, the
                    // file name for that index, and the index itself.
                    boolean isExist = PlayListManager.isProgramExist(mProgramRBO.getProgramId(),
                            HuazhiIndexUtils.getFileName(mProgramRBO, index), index);
                    updatePlaylistUI(isExist);
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // On focus gain the superclass position manager is refreshed, so the focus frame
            // follows the list.
            if (view != null) {
                Log.d(TAG, "onFocusChange: v=" + view + " hasFocus=" + hasFocus);
                if (hasFocus) {
                    getPositionManager().refreshFocus();
                }
            }
        }
    };

    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(ViewGroup parent, int scrollState) {
            // 0: scrolling has stopped
            if (scrollState == 0) {
                ImageLoaderManager.instance().resume();
                if (mFocusButtonPlaylist != null && mListview != null) {
                    View selectedView = mListview.getSelectedView();
                    if (selectedView == null) {
                        Log.w(TAG, "selected item is null!");
                        return;
                    }
                    Rect rectCur = new Rect();
                    selectedView.getGlobalVisibleRect(rectCur);
                    final int x = rectCur.centerX() - mFocusButtonPlaylist.getWidth() / 2;
                    setPlayListButtonX(x);
                }
            } else {
                ImageLoaderManager.instance().pause();
            }
        }

        @Override
        public void onScroll(ViewGroup parent, int firstVisibleItemPosition, int offset, int leftItemCount) {
        }

    };

    /**
     * One listener serves two paths: AdapterView clicks from keys and touch clicks routed through
     * PlayerTouchHelper. Both paths end in performItemOnClick.
     */
    class PlaylistItemClickListener implements AdapterView.OnItemClickListener, TouchModeListener {

        @Override
        public boolean isInTouchMode() {
            return true;
        }

        @Override
        public void performItemOnClick(int position) {
            Log.d(TAG, "performItemOnClick: position=" + position);

            // Clicking the episode that is already selected, or a position without a valid
            // sequence, is ignored.
            if (position == mVideoManager.getSelectePos()) {
                Log.w(TAG, "performItemOnClick: return position=" + position);
                return;
            }
            if (!SequenceUtils.isValidSequence(mProgramRBO, position)) {
                Log.w(TAG, "onItemClick: invalid sequence position=" + position);
                return;
            }

            //tbs
            UtHelper.tbsXuanjiClick(mContext, mProgramRBO, "fullscreen",
                    mVideoManager.getSelectePos(), position);

            // For a free sequence, playback switches here. setSelectePos runs before
            // playCurrentProgram and before the title and adapter refresh, so the title and the
            // "current" tip both follow the new position.
            if (ChargeUtils.isSequenceFree(mProgramRBO, SequenceUtils.getSequenceName(mProgramRBO, position))) {
                mVideoManager.setNeedShowTrailerToast(true);// 播放预告片前显示提示并可以跳过
                mVideoManager.setIsNeedShowSkipHead(true);// 试看跳过片头片尾
                mVideoManager.PlayerTrackNoSwitch();// 埋点切换视频
                mVideoManager.playerTrackComplete(false, "skip");// 埋点播放前一集完成

                mVideoManager.setSelectePos(position);
                mVideoManager.playCurrentProgram(position, true, 0);

                setTvTitle();

                if (mEpisodeAdapter != null) {
                    mEpisodeAdapter.notifyDataSetChanged();
                }

                mVideoManager.setmIsNeedShowDefaultBanner(true);
                mVideoManager.hideUserView("default");
            } else {

                // For a paid sequence, charge details for that position are gathered and the
                // charge activity is started. The selection and the playing video stay unchanged.
                UtHelper.ChargeInfo playParams = new UtHelper.ChargeInfo();
                playParams.albumId = mProgramRBO.getAlbumId();
                playParams.showName = mProgramRBO.getShow_showName();
                playParams.fileId = SequenceUtils.getSequenceFileId(mProgramRBO, position);
                playParams.sequenceName = String.valueOf(SequenceUtils.getSequenceName(mProgramRBO, position));
                if (mContext instanceof BaseActivity2) {
                    ((BaseActivity2) mContext).setUTFromAct("detail");
                }
                ChargeActivityManager.startActivityForChargeType(mContext,
                        mProgramRBO.charge.packageId, null, playParams);
                mVideoManager.setCompleted(false);
            }

            // Both branches queue an immediate hide, which runs on the next pass of the looper.
            sendHideMessage(0);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            Log.d(TAG, "onItemClick() called with: parent = [" + parent + "], view = [" + v + "], position = [" + position + "], id = [" + id + "]");
            // With no network, or a null parent, the click is dropped before any validation or
            // playback.
            if (!AppConfig.netcheck(mContext) || parent == null) {
                return;
            }

            performItemOnClick(position);
        }

    }

    /**
     * Caches the child views of one detail_xuanji_item row so that recycled rows skip the
     * findViewById lookups.
     */
    class EpisodeItemHolder {
        public ImageLoadImageView poster;

        public MarqueeTextView title;

        public TextView textViewMiss;

        public TextView textViewTip;

        public ImageView imageViewChargeTip;

        public EpisodeItemHolder(View view) {
            poster = (ImageLoadImageView) view.findViewById(R.id.image);
            title = (MarqueeTextView) view.findViewById(R.id.text);
            textViewMiss = (TextView) view.findViewById(R.id.textview_miss);
            textViewTip = (TextView) view.findViewById(R.id.text_tip);
            imageViewChargeTip = (ImageView) view.findViewById(R.id.detail_charge_tip);
        }
    }

    /**
     * Adapter over the program's sequences. areAllItemsEnabled returns false and isEnabled checks
     * each position, so rows without a valid sequence cannot be selected as enabled items.
     */
    class EpisodeAdapter extends EduBaseAdapter<SequenceRBO> {

        /**
         * Reassigned on every getView call; it only refers to the row currently being bound.
         */
        private EpisodeItemHolder holder;

        private TouchModeListener mListener;

        public EpisodeAdapter(Context context, TouchModeListener listener) {
            super(context);

            mListener = listener;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return SequenceUtils.isValidSequence(mProgramRBO, position);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so the row's layout params come from the list when it
                // is added.
                view = mInflater.inflate(R.layout.detail_xuanji_item, null);
                holder = new EpisodeItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (EpisodeItemHolder) view.getTag();
            }
            SequenceRBO dataSource = getItem(position);
            Log.d(TAG, "getView: position=" + position + " name=" + dataSource.getVideoName());
            if (dataSource != null) {
                // Rows for invalid sequences show the program thumbnail and the "miss" label, and
                // hide both the current-episode tip and the charge icon.
                if (!SequenceUtils.isValidSequence(mProgramRBO, position)) {
                    String url = ListUtils.getPicUrlWithSize(
                            mProgramRBO.getShow_showThumbUrl(), ApiConstants.IMAGE_SIZE_317x178);
                    holder.poster.setImageURI(url);
                    holder.textViewMiss.setVisibility(View.VISIBLE);
                    holder.title.setText(dataSource.getVideoName());
                    holder.imageViewChargeTip.setVisibility(View.INVISIBLE);
                    holder.textViewTip.setVisibility(View.INVISIBLE);
                } else {
                    holder.textViewMiss.setVisibility(View.GONE);
                    String url = ListUtils.getPicUrlWithSize(
                            dataSource.thumbUrl,
                            ApiConstants.IMAGE_SIZE_317x178);
                    holder.poster.setImageURI(url);
                    String titleAndWatchpoint = getTitleAndWatchpoint(dataSource);
                    holder.title.setText(titleAndWatchpoint);
                    // The tip marks only the row at the manager's selected position.
                    // notifyDataSetChanged after a switch moves it.
                    if (position == mVideoManager.getSelectePos()) {
                        holder.textViewTip.setVisibility(View.VISIBLE);
                    } else {
                        holder.textViewTip.setVisibility(View.INVISIBLE);
                    }
                    // The charge icon is shown only for an unpurchased paid program and only on
                    // sequences that are not free.
                    if (!ChargeUtils.isPurchased(mProgramRBO) && ChargeUtils.isChargeProgram(mProgramRBO)) {
                        if (ChargeUtils.isSequenceFree(mProgramRBO, dataSource.sequence)) {
                            holder.imageViewChargeTip.setVisibility(View.INVISIBLE);
                        } else {
                            holder.imageViewChargeTip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.imageViewChargeTip.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Touch and click listeners are set again on every bind, so a recycled row forwards
            // its current position rather than a stale one.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    return PlayerTouchHelper.processOnTouch(v, event);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerTouchHelper.processOnClick(position, mListener);
                }
            });

            return view;
        }
    }

    /**
     * init registers with the inflater's event bus, so a pending sticky event can be delivered
     * during the constructor. mContext is assigned after that, and onEvent does not use it.
     */
    public DetaiXuanjiFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs, inflater);
        init(inflater.getEventBus());
        mContext = context;
    }

    public DetaiXuanjiFrameLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater, boolean needScale) {
        super(context, attrs, inflater, needScale);
        init(inflater.getEventBus());
        mContext = context;
    }

    /**
     * Removes the entry keyed by program id, file name, position and sequence file id, then
     * confirms with a toast.
     */
    private void delFromPlayList(ProgramRBO item, int position) {

        PlayListManager.deletePlaylistItem(item.getProgramId(), HuazhiIndexUtils.getFileName(mProgramRBO, position), position, mVideoManager.getSequenceFileId(position));
        showToastAtTop(getContext(), "已移出我的播单");

        Log.d(TAG, "delFromPlayList() called with: programRBO id = ["
                + item.getProgramId() + " name=" + item.getShow_showName()
                + "], index = [" + position + "]");
    }

    private boolean isSequenceListValid() {
        return mSequenceList != null && mSequenceList.size() > 0;
    }

    /**
     * Debounces playlist lookups: a pending update is dropped and a new one sent after 200 ms.
     * Selecting items 3, 4 and 5 quickly therefore queries only index 5.
     */
    private void updatePlaylist(int index) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE_PLAYLIST);
            Message sendMessage = Message.obtain();
            sendMessage.arg1 = index;
            sendMessage.what = MSG_UPDATE_PLAYLIST;
            mHandler.sendMessageDelayed(sendMessage, 200);
        }
    }

    /**
     * Stores the program at this index with its sequence file id, file name, subtitle and duration
     * in milliseconds, then confirms with a toast.
     */
    private void add2PlayList(ProgramRBO item, int index, String subtitle, long msec) {

        PlayListManager.insertPlayListItem(item, index, mVideoManager.getSequenceFileId(index), HuazhiIndexUtils.getFileName(mProgramRBO, index), subtitle, msec, false);
        showToastAtTop(getContext(), "已加入我的播单");

        Log.d(TAG, "add2PlayList() called with: programRBO = ["
                + item.getProgramId() + " name=" + item.getShow_showName()
                + "], index = [" + index + "], fileName = [" + HuazhiIndexUtils.getFileName(mProgramRBO, index) + "], aspect = [" + subtitle + "], duration = [" + msec + "]");
    }

    /**
     * Shows a long toast at the toast's default position; no gravity is set.
     */
    private void showToastAtTop(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onAttachedToWindow() {
        // Views are rebuilt on each attach. A hide is scheduled for five seconds later, and the
        // play-order icon reflects the manager's loop mode.
        super.onAttachedToWindow();
        Log.d(TAG, "#onAttachedToWindow");
        initView();
        sendHideMessage(5000);
        if (mImagePlayOrder != null && mVideoManager != null) {
            mImagePlayOrder.setImageResource(mVideoManager.isSingleLoop() ? R.drawable.play_order_loop : R.drawable.play_order_seq);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() called");
        // A pending hide or playlist update must not act on the views shown after this one;
        // onAttachedToWindow posts them again.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void init(EventBus eventBus) {
        mEventBus = eventBus;
        mEventBus.register(this);
    }

    /**
     * Sticky, main-thread subscriber. The manager is replaced only when it is a
     * ChildDetailVideoManager; otherwise the previous one is kept. The program and sequence list
     * are always replaced, and an existing adapter is re-fed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VideoProgramEvent event) {
        if (event != null) {
            if (event.getVideoManager() instanceof ChildDetailVideoManager) {
                Log.d(TAG, "#onMessageEvent, @param MessageEvent, VideoManager is ChildDetailVideoManager");
                mVideoManager = (ChildDetailVideoManager) event.getVideoManager();
            }
            mProgramRBO = event.getProgram();
            mSequenceList = mProgramRBO.getVideoSequenceRBO_ALL();

            if (mEpisodeAdapter != null) {
                mEpisodeAdapter.setDataList(mSequenceList);
            }
        }
    }


    /**
     * Without a program nothing is built. The video manager must already be set, because its
     * selected position drives the playlist lookup and the initial selection.
     */
    private void initView() {
        if (mProgramRBO == null) {
            return;
        }
        mChildDetailMenuLinearLayout = (ChildDetailMenuLinearLayout) findViewById(R.id.linearlayout_xuanji_root);
        boolean isChargeProgram = ChargeUtils.isChargeProgram(mProgramRBO);
        // The menu is told it has a playlist only for programs that are not paid.
        mChildDetailMenuLinearLayout.setHavePlaylist(!isChargeProgram);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mFocusButtonFavor = (FocusButton) findViewById(R.id.focusbuttion_favor);
        mListview = (HListView)findViewById(R.id.list_items);
        mFocusButtonPlaylist = (FocusButton) findViewById(R.id.focusbutton_playlist);
        mImagePlayOrder = (ImageView) findViewById(R.id.mc_play_order);
        setTvTitle();
        updateFavor(DbProgramManager.getInstance().isFavorite(mProgramRBO.getProgramId()));
        // Queues the debounced playlist-button state for the selected episode; the button text
        // updates about 200 ms later.
        updatePlaylist(mVideoManager.getSelectePos());
        mEpisodeAdapter = new EpisodeAdapter(mContext, mItemClickListener);
        mEpisodeAdapter.setDataList(mProgramRBO.getVideoSequenceRBO_ALL());
        mListview.setAdapter(mEpisodeAdapter);
        mListview.setSpacing(getContext().getResources().getDimensionPixelOffset(R.dimen.serial_space));
        mEpisodeAdapter.notifyDataSetChanged();
        mListview.setOnItemSelectedListener(mListOnItemselect);
        mListview.setOnItemClickListener(mItemClickListener);
        mListview.setOnScrollListener(mOnScrollListener);
        mListview.setSelection(mVideoManager.getSelectePos());
        mFocusButtonFavor.setOnClickListener(mOnButtonClick);
        mFocusButtonPlaylist.setOnClickListener(mOnButtonClick);
        mListview.setOnFocusChangeListener(mOnFocusChangeListener);

        // Child 1 of the menu is dimmed to 0.6 with its second child hidden. Child 2 is shown at
        // full opacity, and its third child is shown only for programs that are not paid.
        LinearLayout linearLayout1 = (LinearLayout) mChildDetailMenuLinearLayout.getChildAt(1);
        setViewAlpha(linearLayout1.getChildAt(0), 0.6f);
        setViewAlpha(linearLayout1.getChildAt(1), 0.6f);
        setViewVisibility(linearLayout1.getChildAt(1), View.GONE);
        LinearLayout linearLayout2 = (LinearLayout) mChildDetailMenuLinearLayout.getChildAt(2);
        setViewAlpha(linearLayout2.getChildAt(0), 1.0f);
        setViewAlpha(linearLayout2.getChildAt(1), 1.0f);
        setViewVisibility(linearLayout2.getChildAt(1), View.VISIBLE);
        if (!ChargeUtils.isChargeProgram(mProgramRBO)) {
            setViewAlpha(linearLayout2.getChildAt(2), 1.0f);
            setViewVisibility(linearLayout2.getChildAt(2), View.VISIBLE);
        }
        // Focus is handed down in order: the list is the menu's selected view, the menu is this
        // frame's selected view, and then the list takes focus.
        mChildDetailMenuLinearLayout.setSelectedView(mListview);
        setSelectedView(mChildDetailMenuLinearLayout);
        mListview.requestFocus();
    }

    /**
     * Null views are ignored, and visibility is set only when it actually changes.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
            }
        }
    }

    private void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Does nothing until the program, the title view and the manager all exist. The title comes
     * from the selected position.
     */
    public void setTvTitle() {
        if (mProgramRBO != null && mTvTitle != null && mVideoManager != null) {
            mTvTitle.setText(SequenceUtils.getTitle(mProgramRBO, mVideoManager.getSelectePos()));
        }
    }

    /**
     * The Boolean tag on the button holds the current favorite state; the click handler reads it
     * and toggles it.
     */
    private void updateFavor(boolean bFavor) {
        mFocusButtonFavor.setText(bFavor ? ResourceUtils.getString(R.string.detail_favor) : ResourceUtils.getString(R.string.detail_unfavor));
        Drawable drawable = bFavor ? getResources().getDrawable(R.drawable.collectok) :  getResources().getDrawable(R.drawable.collect);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // icon would not be drawn.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mFocusButtonFavor.setCompoundDrawables(drawable, null, null, null);
        mFocusButtonFavor.setTag(bFavor);
    }

    private void updatePlaylistUI(boolean inPlaylist) {
        mFocusButtonPlaylist.setText(inPlaylist ? ResourceUtils.getString(R.string.detail_del_playlist): ResourceUtils.getString(R.string.detail_add_playlist));
        Drawable drawable = inPlaylist ? getResources().getDrawable(R.drawable.playlist_delete) : getResources().getDrawable(R.drawable.playlist_add);
        drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mFocusButtonPlaylist.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Builds the row label. Null info gives null, and a missing program gives "name. title". Show
     * types 1 and 3 use "name. title", or 第5集 for video name "5" with an empty title. Type 4
     * always uses "name. title", and any other type returns the initial empty string.
     */
    private String getTitleAndWatchpoint(SequenceRBO info) {
        String title = "";
        if (info == null) {
            title = null;
        } else if (mProgramRBO == null) {
            title = info.getVideoName() + ". " + info.getTitle();
        } else {
            switch (mProgramRBO.getShow_showType()) {
                case 1:
                case 3:
                    if ((info.getTitle() == null) || info.getTitle().isEmpty()) {
                        title = "第" + info.getVideoName() + "集";
                    } else {
                        title = info.getVideoName() + ". " + info.getTitle();
                    }
                    break;
                case 4:
                    title = info.getVideoName() + ". " + info.getTitle();
                    break;
                default:
                    break;
            }
        }
        return title;
    }

    ItemSelectedListener mListOnItemselect = new ItemSelectedListener() {

        @Override
        public void onItemSelected(View v, int position, boolean hasFocus, View parent) {
            if (v == null || parent == null) {
                return;
            }
            // The list selector is reset on every selection callback.
            setSelector(new FocusDrawable(getResources().getDrawable(R.drawable.global_focus_gao)));
            YingshiMarqueeTextView tv = (YingshiMarqueeTextView) v.findViewById(R.id.text);
            if (tv != null) {
                if (hasFocus) {
                    tv.startMarquee();
                    tv.setBackgroundResource(R.drawable.serial_text_focus_bg);
                } else {
                    tv.stopMarquee();
                    tv.setBackgroundResource(0);
                }
            }

            // The counter text is the view's tag plus the 1-based position over the list count in
            // brackets, so position 2 of 10 shows 3/10.
            com.yunos.tv.app.widget.ViewGroup parentGroup = (com.yunos.tv.app.widget.ViewGroup) parent.getParent();
            if (parentGroup != null) {
                TextView textView = (TextView)parentGroup.findViewById(R.id.textview_xuanji);
                if (textView != null) {
                    if (hasFocus) {
                        int count = 0;
                        if (parent instanceof HListView) {
                            count = ((HListView) parent).getCount();
                        }
                        String xuanji = getResources().getString(R.string.serial_text_bracket_left)
                                + (position + 1)
                                + "/"
                                + count
                                + getResources().getString(R.string.serial_text_bracket_right);
                        textView.setText(textView.getTag() + xuanji);
                    }
                    // Losing focus only stops the marquee. The button move and the playlist
                    // refresh below happen only for the focused item.
                    if (!hasFocus) {
                        return;
                    }

                    // When the list has no left scroll distance, the button is moved after 10 ms
                    // unless the list is scrolling. In other cases the scroll listener moves it
                    // once scrolling stops.
                    if (mListview.getLeftScrollDistance() == 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mListview.isScrolling()) {
                                    Rect rectCur = new Rect();
                                    v.getGlobalVisibleRect(rectCur);
                                    final int x = rectCur.centerX() - mFocusButtonPlaylist.getWidth() / 2;
                                    setPlayListButtonX(x);
                                }
                            }
                        }, 10);
                    }

                    updatePlaylist(position);
                    // The selected position is kept on the button's tag; the playlist click reads
                    // it, with 0 as the fallback.
                    mFocusButtonPlaylist.setTag(position);
                }
            }
        }
    };

    private View.OnClickListener mOnButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a program has arrived.
            if (v == null || mProgramRBO == null) {
                return;
            }
            if (v.getId() == mFocusButtonFavor.getId()) {
                Object tag = v.getTag();
                Log.d(TAG, "onClick: tag = " + tag);
                if (tag instanceof Boolean) {
                    // The new state is the inverse of the stored tag. The database, button, toast
                    // and tracking all use that same inverse.
                    DbProgramManager.getInstance().updateFavorite(mProgramRBO.getProgram(), !(boolean) tag);
                    updateFavor(!(boolean)tag);
                    Toast.makeText(getContext(), !(boolean)tag ?  getContext().getResources().getString(R.string.detail_favor) : getContext().getResources().getString(R.string.detail_unfavor_toast), Toast.LENGTH_SHORT).show();

                    tbsAddFavorClick(!(boolean)tag);
                }
            } else if (v.getId() == mFocusButtonPlaylist.getId()) {
                Object tag = mFocusButtonPlaylist.getTag();
                int index = 0;
                if (tag instanceof Integer) {
                    index = (int) tag;
                }

                Log.d(TAG, "onClick() called with: v = [" + v + "] index=" + index);

                // Toggles the selected episode's playlist membership, using the same key that the
                // debounced lookup uses.
                boolean isExisted = PlayListManager.isProgramExist(mProgramRBO.getProgramId(), HuazhiIndexUtils.getFileName(mProgramRBO, index), index);
                if (isExisted) {
                    delFromPlayList(mProgramRBO, index);
                } else {
                    String aspect = mProgramRBO.getShow_showSubtitle();
                    long msec = 0;
                    // The subtitle defaults to the show subtitle. An index within the sequence
                    // list uses that sequence's title and its seconds times 1000 instead, so 90 s
                    // becomes 90000 ms.
                    if (isSequenceListValid() && index >=0 && index < mSequenceList.size()) {
                        aspect = mSequenceList.get(index).title;
                        msec = mSequenceList.get(index).seconds * 1000L;
                    }
                    add2PlayList(mProgramRBO, index, aspect, msec);
                }
                // The button is switched to the inverse state directly, without querying the
                // playlist again.
                updatePlaylistUI(!isExisted);

                tbsAddPlayListClick(!isExisted);
            }
        }
    };

    /**
     * The button moves only when its x actually differs.
     */
    private void setPlayListButtonX(float x) {
        if (mFocusButtonPlaylist.getX() != x) {
            mFocusButtonPlaylist.setX(x);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();

        boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
        // Releasing back or escape, when a manager exists, cancels the pending hide, hides the
        // user view at once and consumes the key. The key-down of back falls through like any
        // other key.
        if (isActionUp && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && mVideoManager != null) {
            if (ChargeUtils.isChargeAndNotPurchased(mProgramRBO) && mVideoManager.isVideoInPlaybackState()) {
                showToastAtTop(getContext(), getContext().getString(R.string.detail_charge_video_tip, SequenceUtils.getCurrentSequenceName(mProgramRBO, mVideoManager.getSelectePos())));
            }
            removeHideMessage();
            mVideoManager.hideUserView();
            return true;
        }

        // Every other key event restarts the five-second hide timer. Left and right are consumed
        // while the playlist button has focus, so focus cannot leave it sideways.
        sendHideMessage(5 * 1000);
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                && mFocusButtonPlaylist != null && mFocusButtonPlaylist.hasFocus()) {
            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Replaces any pending hide, so only the latest delay counts.
     */
    private void sendHideMessage(long delayTime) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, delayTime);
        }
    }

    private void removeHideMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_HIDE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // A menu-show event is reported each time the window becomes visible.
        if (visibility == View.VISIBLE) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("menu_type", "left");
            UtHelper.utDetailMenuShow(mContext, paramMap);
        }
    }

    private void tbsAddPlayListClick(boolean add) {
        // "add" is reported for adding to the playlist and "remove" for removing.
        String controlName = add ? "add" : "remove";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("menu_type", "button");
        UtHelper.utDetailMenuClick(mContext, mProgramRBO, controlName, paramMap);
    }

    private void tbsAddFavorClick(boolean add) {
        // "favorite_0" is reported for adding a favorite and "favorite_1" for removing one.
        String controlName = add ? "favorite_0" : "favorite_1";
        UtHelper.utDetailButtonClick(mContext, controlName);
    }
}
