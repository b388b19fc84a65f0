/*
 * Shows a player settings menu for a TV detail page and applies the viewer's choices. It gets its
 * VideoManager and ProgramRBO from a sticky VideoProgramEvent on the inflater's event bus. Each
 * time it is attached to a window it rebuilds a MenuLayout of TypedMenuItems, preselecting choices
 * from the manager's state and from values saved through HuazhiIndexUtils. One shared click
 * listener dispatches on the item's type id, updates the manager or the saved setting, sends an
 * analytics event and hides the menu. A handler message hides the menu after ten seconds; key
 * presses and item selections restart that timer.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.VGallery;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.activity.BaseActivity2;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.adapter.HuazhiAdapter;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.form.player.MenuLayout;
import com.yunos.tv.edu.manager.VideoManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yunos.tv.edu.bus.event.VideoProgramEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends the widget library's FrameLayout so the StyleLayoutInflater constructors can reach that
 * inflater's event bus.
 */
public class PlayerRecFormFramLayout extends FrameLayout {

    public static final int FOCUS_TYPE_DEFAULT = 0;
    public static final int FOCUS_TYPE_RATIO = 3;
    public static final int FOCUS_TYPE_XUANJI = 2;
    public static final int FOCUS_TYPE_HUAZHI = 4;
    public static final int FOCUS_TYPE_TRAILER = 5;
    public static final String TAG = "PlayerRecFormFramLayout";
    private static ArrayList<Integer> mAvailableFocus = new ArrayList<Integer>();
    private MenuLayout mMenuContainer;
    private MenuLayout.MenuItem.OnMenuItemSelectedListerer mOnItemSelectionListener;
    private MenuLayout.MenuItem.OnMenuItemClickListerer mClickListener;
    /**
     * Position of the ratio row among the menu items, set by createMenuData and read by initViews.
     * It is 3 when the quality row is shown (mode, order, quality, ratio) and 2 when it is not.
     */
    private int mRatioIndex;
    private Context mContext;
    /**
     * Replaced by the activity's simple name in initListener when the context is a BaseActivity2.
     */
    private String tbsPageName = "page";
    /**
     * Set only by the first VideoProgramEvent that arrives while this is still null; later events
     * do not replace it.
     */
    private VideoManager mBaseVideoManager;
    private ProgramRBO mProgramRBO;
    private EventBus mEventbus;
    private BaseActivity2 mActivity;
    private String mUtFromAct;
    /**
     * Quality entries from the most recent createMenuData. The click handler uses them to turn a
     * chosen quality level back into a row position.
     */
    private List<HuazhiAdapter.HuazhiInfo> mHuazhiInfoList;

    /**
     * Tags a menu item with a type id so the one shared click listener can tell the rows apart
     * with a switch. For the fixed rows, each choice value equals the position at which
     * createMenuData adds that choice. For example, PLAY_MODE_VIDEO (0) is added first, so a
     * clicked value can be passed straight to setDefaultSelectedIndex.
     */
    public static class TypedMenuItem extends MenuLayout.MenuItem {
        private int mTypeId;

        public static final int TYPE_ID_VIDEO_RATIO = 3;
        public static final int TYPE_ID_PLAY_ORDER = 9;
        public static final int TYPE_ID_VIDEO_QUALITY = 5;
        public static final int TYPE_ID_PLAY_MODE = 8;
        public static final int TYPE_ID_SKIP = 4;
        public static final int TYPE_ID_LANGUAGE = 1;
        public static final int TYPE_ID_SUBTITLE = 2;
        public static final int TYPE_ID_ADD_2_PLAY_LIST = 6;
        public static final int TYPE_ID_DEL_FROM_PLAY_LIST = 7;

        public static final int PLAY_MODE_VIDEO = 0;
        public static final int PLAY_MODE_SOUND = 1;

        public static final int LANGUAGE_ZH = 1;
        public static final int LANGUAGE_EN = 2;

        public static final int SUBTITLE_ZH = 1;
        public static final int SUBTITLE_EN = 2;

        public static final int VIDEO_RATIO_ORIGIN = 0;
        public static final int VIDEO_RATIO_FULL_SCREEN = 1;
        public static final int VIDEO_RATIO_16_9 = 2;
        public static final int VIDEO_RATIO_4_3 = 3;

        public static final int SKIP_ON = 0;
        public static final int SKIP_OFF = 1;

        public static final int PLAY_ORDER_SINGLE_LOOP = 0;
        public static final int PLAY_ORDER_INORDER = 1;

        public void setTypeId(int typeId) {
            mTypeId = typeId;
        }

        public TypedMenuItem(int typeId) {
            mTypeId = typeId;
        }

        public int getType() {
            return mTypeId;
        }
    }

    public PlayerRecFormFramLayout(Context context) {
        super(context);
    }

    public PlayerRecFormFramLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerRecFormFramLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the StyleLayoutInflater constructors register with the event bus and set up the listeners. A
     * layout built through the plain Context or AttributeSet constructors has neither.
     */
    public PlayerRecFormFramLayout(Context context, AttributeSet attrs, StyleLayoutInflater styles) {
        super(context, attrs, styles);

        // Registering here means a sticky VideoProgramEvent that was already posted can reach
        // onEvent during construction, before initViews builds the menu.
        init(context);
    }

    public PlayerRecFormFramLayout(Context context, AttributeSet attrs, StyleLayoutInflater styles,
            boolean browsable) {
        super(context, attrs, styles, browsable);
        init(context);
    }

    /**
     * Builds the two listeners that every menu item shares, then reads the page name and the
     * from-act value from the host activity.
     */
    private void initListener() {
        mOnItemSelectionListener = new MenuLayout.MenuItem.OnMenuItemSelectedListerer() {
            @Override
            public void onMenuItemSelected(MenuLayout.MenuItem item, boolean setSelected,
                    MenuLayout.MenuChoice cookie) {
                // Moving between choices only postpones the auto-hide, keeping the menu open while
                // the viewer browses.
                sendDisappearMessage();
                Log.d(TAG, "isSelected:" + setSelected + " cookie:" + cookie + " item:" + item);
            }
        };

        mClickListener = new MenuLayout.MenuItem.OnMenuItemClickListerer() {

            @Override
            public void onMenuItemClick(MenuLayout.MenuItem item, MenuLayout.MenuChoice info) {
                int pos;
                // The cast holds because createMenuData attaches this listener only to
                // TypedMenuItem instances.
                switch (((TypedMenuItem) item).getType()) {

                case TypedMenuItem.TYPE_ID_PLAY_MODE:
                    // For this row the value is the choice position: 0 is video and 1 is sound.
                    pos = (Integer) info.value;
                    item.setDefaultSelectedIndex(pos);
                    if (mBaseVideoManager != null) {
                        mBaseVideoManager.setSoundMode(pos == TypedMenuItem.PLAY_MODE_SOUND);
                    }
                    hidePlayerRecommend();
                    tbsSoundClick(mBaseVideoManager.isSoundMode());
                    break;

                case TypedMenuItem.TYPE_ID_PLAY_ORDER:
                    pos = (Integer) info.value;
                    item.setDefaultSelectedIndex(pos);
                    // Position 0 (PLAY_ORDER_SINGLE_LOOP) turns single-episode looping on;
                    // position 1 turns it off.
                    mBaseVideoManager
                            .setSingleLoop(pos == TypedMenuItem.PLAY_ORDER_SINGLE_LOOP);
                    hidePlayerRecommend();
                    tbsSequenceClick(mBaseVideoManager.isSingleLoop());
                    break;
                case TypedMenuItem.TYPE_ID_VIDEO_RATIO:
                    pos = (Integer) info.value;
                    // Saving the ratio lets the next createMenuData preselect it through
                    // HuazhiIndexUtils.getRatioIndex.
                    HuazhiIndexUtils.saveRatioIndex(pos);
                    item.setDefaultSelectedIndex(pos);
                    mBaseVideoManager.setRatio(pos);
                    hidePlayerRecommend();
                    tbsRateClick(pos);
                    break;
                case TypedMenuItem.TYPE_ID_VIDEO_QUALITY:
                    // The saved quality level is compared with the clicked one so that choosing
                    // the current quality does not restart playback.
                    int userIndex = HuazhiIndexUtils.getSavedHuazhiIndex();
                    if (info != null && info.value != null) {
                        // Unlike the other rows, this value is a quality level rather than a row
                        // position, so getPositionByIndex converts it back before it is marked
                        // selected.
                        pos = (Integer) info.value;

                        if (AppConfig.DEBUG) {
                            Log.d(TAG, "onItemClick index:" + pos + " pos=" + -1 + " userIndex="
                                    + userIndex);
                        }

                        if (userIndex != pos) {
                            HuazhiIndexUtils.saveHuazhiIndex(pos);
                            Log.d(TAG, "onMenuItemClick: index=" + pos);
                            item.setDefaultSelectedIndex(HuazhiAdapter.getPositionByIndex(mHuazhiInfoList, pos));
                            // The play position is saved first so it is captured before
                            // playNewMalv switches the stream to the new level.
                            mBaseVideoManager.saveLastPlayPosition("PlayerRecFormFramLayout onItemClick");
                            mBaseVideoManager.playNewMalv(pos);
                        }
                        // The analytics event is sent even when the level did not change.
                        tbsHuazhiClick(pos);
                    }
                    // The menu hides even when the choice carries no value.
                    hidePlayerRecommend();
                    break;
                case TypedMenuItem.TYPE_ID_SKIP:
                    pos = (Integer) info.value;
                    // A saved true maps to SKIP_ON (0). If it is saved true and the viewer clicks
                    // the second choice (1), 1 differs from 0, so false is saved and the menu
                    // hides. Clicking the first choice changes nothing and leaves the menu open,
                    // though the event is still reported.
                    boolean enabled = HuazhiIndexUtils.getTrailerIndex();
                    int skipState = enabled ? TypedMenuItem.SKIP_ON : TypedMenuItem.SKIP_OFF;
                    if (pos != skipState) {
                        HuazhiIndexUtils.saveTrailerIndex(pos == TypedMenuItem.SKIP_ON);
                        item.setDefaultSelectedIndex(pos);
                        hidePlayerRecommend();
                    }

                    tbsSkip(pos == TypedMenuItem.SKIP_ON);
                    break;
                case TypedMenuItem.TYPE_ID_ADD_2_PLAY_LIST:
                    // Both playlist cases act on the episode currently selected in the video
                    // manager and show a toast with the result.
                    add2PlayList();
                    tbsPlaylistClick("add");
                    hidePlayerRecommend();
                    break;
                case TypedMenuItem.TYPE_ID_DEL_FROM_PLAY_LIST:
                    delFromPlayList();
                    tbsPlaylistClick("remove");
                    hidePlayerRecommend();
                    break;
                default:
                    break;
                }
            }
        };
        // mActivity is set only for a BaseActivity2 context. When it stays null, every tbs method
        // returns without reporting.
        try {
            if (mContext != null && (mContext instanceof BaseActivity2)) {
                mActivity = (BaseActivity2) mContext;
                tbsPageName = mActivity.getSimpleActivityName();
                mUtFromAct = mActivity.getUTFromAct();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mContext must be stored before initListener runs, because initListener reads it to find the
     * activity.
     */
    private void init(Context context) {
        mEventbus = getStyleLayoutInflater().getEventBus();
        mEventbus.register(PlayerRecFormFramLayout.this);
        Log.d(TAG, "initEventBus called" + mEventbus.hashCode());
        mContext = context;
        initListener();
    }

    /**
     * The what value of the delayed message that hides the menu.
     */
    private final int MSG_RECOMMEND_HIDE = 4096;
    /**
     * This field initializer runs before any constructor body, so the handler is bound to the
     * looper of the thread creating the view. Through MsgHandler's weak reference, a queued hide
     * message does not keep a discarded view alive.
     */
    private PlayerRecFormFramLayout.MsgHandler mHandler = new PlayerRecFormFramLayout.MsgHandler(this);
    /**
     * The auto-hide delay, in milliseconds.
     */
    private final int TIME_DELAY_10 = 10000;// 10s

    /**
     * Called back by MsgHandler; it acts only on the hide message.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_RECOMMEND_HIDE:
            hidePlayerRecommend();
            break;
        default:
            break;
        }
    }

    /**
     * Forwards messages to the layout while it is still reachable and drops them once the weak
     * reference is cleared.
     */
    protected static class MsgHandler extends Handler {
        protected WeakReference<PlayerRecFormFramLayout> mTabFormRef;

        public MsgHandler(PlayerRecFormFramLayout tabForm) {
            mTabFormRef = new WeakReference<PlayerRecFormFramLayout>(tabForm);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerRecFormFramLayout tabFormFramLayout = mTabFormRef.get();
            if (tabFormFramLayout != null) {
                tabFormFramLayout.handleMessage(msg);
            }
        }
    }

    /**
     * Removing any pending hide before reposting sets the deadline to ten seconds after the latest
     * call. For example, calls at 3 s and 8 s give a single hide at 18 s.
     */
    public void sendDisappearMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_RECOMMEND_HIDE);
            mHandler.sendEmptyMessageDelayed(MSG_RECOMMEND_HIDE, TIME_DELAY_10);
        }
    }

    private final int MSG_DISMISS_TOAST = 4097;

    /**
     * Shows a long toast at the platform's default toast position; no gravity is set here.
     */
    public static void showToastAtTop(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds the selected episode to the playlist. The subtitle defaults to the show subtitle and
     * the duration to 0; both are replaced by the episode's title and duration when that episode
     * exists.
     */
    private void add2PlayList() {
        String subtitle = mProgramRBO.getShow_showSubtitle();
        long msec = 0;
        int selectePos = mBaseVideoManager.getSelectePos();
        // A selected position above the episode count, or below zero, falls back to the first
        // episode.
        selectePos = selectePos > mProgramRBO.getVideoSequenceRBO_ALL().size() || selectePos < 0 ?
                0 : selectePos;
        if (mProgramRBO != null && mProgramRBO.getVideoSequenceRBO_ALL() != null
                && mProgramRBO.getVideoSequenceRBO_ALL().get(selectePos) != null) {
            subtitle = mProgramRBO.getVideoSequenceRBO_ALL().get(selectePos).title;
            // Episode length is converted from seconds to milliseconds; for example, 1500 s
            // becomes 1,500,000 ms.
            msec = 1000L * mProgramRBO.getVideoSequenceRBO_ALL().get(selectePos).seconds;
        }
        PlayListManager.insertPlayListItem(mProgramRBO, selectePos,
                mBaseVideoManager.getSequenceFileId(selectePos),
                HuazhiIndexUtils.getFileName(mProgramRBO, selectePos), subtitle,
                msec, true);
        showToastAtTop(getContext(), "已加入我的播单");
    }

    /**
     * Removes the selected episode's entry, looked up by program id, file name, position and
     * sequence file id. Here only positions above the episode count fall back to 0.
     */
    private void delFromPlayList() {
        int selectePos = mBaseVideoManager.getSelectePos();
        selectePos = selectePos > mProgramRBO.getVideoSequenceRBO_ALL().size() ? 0 : selectePos;
        PlayListManager.deletePlaylistItem(mProgramRBO.getProgramId(),
                HuazhiIndexUtils.getFileName(mProgramRBO, selectePos), selectePos,
                mBaseVideoManager.getSequenceFileId(selectePos));
        showToastAtTop(getContext(), "已移出我的播单");
    }

    /**
     * Changes visibility only when the view is not null.
     */
    private void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Rebuilt on every attach, so the menu reflects the manager's state and the saved settings at
     * that moment. It needs a MenuLayout child with id menu_container and starts the ten-second
     * auto-hide.
     */
    void initViews() {
        mMenuContainer = (MenuLayout) findViewById(R.id.menu_container);
        mMenuContainer.setMenu(createMenuData());
        if (mRatioIndex > 0) {
            // The gallery at mRatioIndex is taken to be the ratio row, so the galleries must
            // follow the order of the menu items.
            VGallery ratioContainer = (VGallery) mMenuContainer.getGalleries().get(mRatioIndex);
            if (ratioContainer != null) {
                ratioContainer.setMinimumWidth(getContext().getResources().getDimensionPixelSize(R.dimen.menu_ratin_item_min_width));
            }
        }
        mHandler.removeMessages(MSG_RECOMMEND_HIDE);
        mHandler.sendEmptyMessageDelayed(MSG_RECOMMEND_HIDE, TIME_DELAY_10);
    }

    /**
     * Adds rows in a fixed order: play mode, play order, quality (when offered), ratio and skip.
     * Each row's preselected choice comes from the video manager or a saved setting.
     */
    private MenuLayout.MenuData createMenuData() {
        MenuLayout.MenuData menuData = new MenuLayout.MenuData();
        // Without a program there is nothing to describe, so an empty menu is returned and
        // mRatioIndex keeps its previous value.
        if (mProgramRBO == null) {
            return menuData;
        }
        MenuLayout.MenuItem menuItem = new TypedMenuItem(TypedMenuItem.TYPE_ID_PLAY_MODE);
        menuItem.setTitle("播放模式");
        menuItem.setOnItemSelectedListener(mOnItemSelectionListener);
        menuItem.setOnMenuItemClickListener(mClickListener);
        List<MenuLayout.MenuChoice> menuChoices = new ArrayList<MenuLayout.MenuChoice>();
        menuChoices.add(new MenuLayout.MenuChoice("视频播放", TypedMenuItem.PLAY_MODE_VIDEO));
        menuChoices.add(new MenuLayout.MenuChoice("只听声音", TypedMenuItem.PLAY_MODE_SOUND));
        menuItem.setMenuItemChoice(menuChoices);
        // With no manager the row shows video playback as selected.
        if (mBaseVideoManager == null || !mBaseVideoManager.isSoundMode()) {
            menuItem.setDefaultSelectedIndex(TypedMenuItem.PLAY_MODE_VIDEO);
        } else {
            menuItem.setDefaultSelectedIndex(TypedMenuItem.PLAY_MODE_SOUND);
        }
        menuData.addItem(menuItem);

        menuItem = new TypedMenuItem(TypedMenuItem.TYPE_ID_PLAY_ORDER);
        menuItem.setTitle("播放顺序");
        menuItem.setOnItemSelectedListener(mOnItemSelectionListener);
        menuItem.setOnMenuItemClickListener(mClickListener);
        menuChoices = new ArrayList<MenuLayout.MenuChoice>();
        menuChoices.add(new MenuLayout.MenuChoice("单集循环", TypedMenuItem.PLAY_ORDER_SINGLE_LOOP));
        menuChoices.add(new MenuLayout.MenuChoice("按序播放", TypedMenuItem.PLAY_ORDER_INORDER));
        menuItem.setMenuItemChoice(menuChoices);
        // With no manager the row shows in-order playback as selected.
        if (mBaseVideoManager != null && mBaseVideoManager.isSingleLoop()) {
            menuItem.setDefaultSelectedIndex(TypedMenuItem.PLAY_ORDER_SINGLE_LOOP);
        } else {
            menuItem.setDefaultSelectedIndex(TypedMenuItem.PLAY_ORDER_INORDER);
        }
        menuData.addItem(menuItem);

        // The quality entries depend on the program, the selected episode and the manager's media
        // player type.
        HuazhiAdapter huazhiAdapter = new HuazhiAdapter(getContext(), mProgramRBO,
                mBaseVideoManager.getSelectePos(), mBaseVideoManager.getMediaPlayerType());
        List<HuazhiAdapter.HuazhiInfo> huazhiInfoList = huazhiAdapter.huazhiInfoList;
        mHuazhiInfoList = huazhiInfoList;
        // The saved quality level is converted into a row position. A position past the end falls
        // back to 0; for example, with 3 entries, position 3 becomes 0.
        int userIndex = HuazhiIndexUtils.getHuazhiIndex(mProgramRBO);
        int userHuazhiIndex = HuazhiAdapter.getPositionByIndex(huazhiAdapter.getHuazhiInfoList(),
                userIndex);

        userHuazhiIndex = userHuazhiIndex >= huazhiAdapter.getCount() ? 0 : userHuazhiIndex;
        // The quality row is added only when there are at least two levels to choose from, which
        // moves the ratio row up one place.
        if (huazhiInfoList != null && huazhiInfoList.size() > 1) {
            menuItem = new TypedMenuItem(TypedMenuItem.TYPE_ID_VIDEO_QUALITY);
            menuItem.setTitle("画质");
            menuChoices = new ArrayList<MenuLayout.MenuChoice>();
            for (HuazhiAdapter.HuazhiInfo huazhiInfo : huazhiInfoList) {
                // Each choice carries the level, not its position, which is why the click handler
                // converts it back.
                menuChoices.add(new MenuLayout.MenuChoice(huazhiInfo.label, huazhiInfo.level));
            }
            menuItem.setMenuItemChoice(menuChoices);
            menuItem.setOnItemSelectedListener(mOnItemSelectionListener);
            menuItem.setOnMenuItemClickListener(mClickListener);
            menuItem.setDefaultSelectedIndex(userHuazhiIndex);
            menuData.addItem(menuItem);
        }

        menuItem = new TypedMenuItem(TypedMenuItem.TYPE_ID_VIDEO_RATIO);
        menuItem.setTitle("画面比例");
        menuChoices = new ArrayList<MenuLayout.MenuChoice>();
        menuChoices.add(new MenuLayout.MenuChoice("原始比例", TypedMenuItem.VIDEO_RATIO_ORIGIN));
        menuChoices.add(new MenuLayout.MenuChoice("全屏", TypedMenuItem.VIDEO_RATIO_FULL_SCREEN));
        menuChoices.add(new MenuLayout.MenuChoice("16:9", TypedMenuItem.VIDEO_RATIO_16_9));
        menuChoices.add(new MenuLayout.MenuChoice("4:3", TypedMenuItem.VIDEO_RATIO_4_3));
        menuItem.setMenuItemChoice(menuChoices);
        menuItem.setOnItemSelectedListener(mOnItemSelectionListener);
        menuItem.setOnMenuItemClickListener(mClickListener);
        menuItem.setDefaultSelectedIndex(HuazhiIndexUtils.getRatioIndex());
        menuData.addItem(menuItem);
        // Recorded right after the ratio row is added, so it is that row's index whether or not
        // the quality row exists.
        mRatioIndex = menuData.getItems().size() - 1;

        menuItem = new TypedMenuItem(TypedMenuItem.TYPE_ID_SKIP);
        menuItem.setTitle("跳过片头片尾");
        menuChoices = new ArrayList<MenuLayout.MenuChoice>();
        menuChoices.add(new MenuLayout.MenuChoice("开", TypedMenuItem.SKIP_ON));
        menuChoices.add(new MenuLayout.MenuChoice("关", TypedMenuItem.SKIP_OFF));
        menuItem.setMenuItemChoice(menuChoices);
        menuItem.setOnItemSelectedListener(mOnItemSelectionListener);
        menuItem.setOnMenuItemClickListener(mClickListener);
        // A saved true selects the first choice (SKIP_ON = 0) and false selects the second.
        menuItem.setDefaultSelectedIndex(HuazhiIndexUtils.getTrailerIndex() ? TypedMenuItem.SKIP_ON
                : TypedMenuItem.SKIP_OFF);
        menuData.addItem(menuItem);

        return menuData;
    }

    /**
     * Reports whether the playlist holds the selected episode, matched by program id, file name
     * and position. A position above the episode count falls back to 0, but only when the episode
     * list is present.
     */
    boolean hasAdded(String zixunName) {
        int selectePos = mBaseVideoManager.getSelectePos();
        selectePos = mProgramRBO.getVideoSequenceRBO_ALL() != null && selectePos > mProgramRBO.getVideoSequenceRBO_ALL().size() ? 0 : selectePos;
        return PlayListManager.isProgramExist(mProgramRBO.getProgramId(),
                HuazhiIndexUtils.getFileName(mProgramRBO, selectePos), selectePos);
    }

    /**
     * Cancels the pending auto-hide so it cannot fire after the menu is closed, then asks the
     * manager to hide the overlay.
     */
    public void hidePlayerRecommend() {
        mHandler.removeMessages(MSG_RECOMMEND_HIDE);
        if (mBaseVideoManager != null) {
            mBaseVideoManager.hideUserView();
        }
    }

    /**
     * After rebuilding the menu, focuses the first row, colors each row's selected choice orange
     * and the rest white, and scrolls each row to its selection.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initViews();
        Log.d(TAG, "onAttachedToWindow: yyy");
        if (mMenuContainer != null) {
            List<View> galleries = mMenuContainer.getGalleries();
            int gallerySize = galleries.size();
            if (galleries != null && galleries.size() > 0) {
                mMenuContainer.setSelectedView(galleries.get(0));
                Log.d(TAG, "show: gallery size=" + gallerySize + " menusize=" + mMenuContainer
                        .getMenuSize());
                // Coloring runs only when there is one gallery per menu item, so gallery i and
                // getSelectedIndex(i) describe the same row.
                if (gallerySize == mMenuContainer.getMenuSize()) {
                    for (int i = 0; i < galleries.size(); i++) {
                        VGallery gallery = (VGallery) galleries.get(i);
                        int selPos = mMenuContainer.getSelectedIndex(i);
                        // Only the children the gallery has already created are colored; the
                        // selection index is matched against the child index.
                        int childCount = gallery.getChildCount();
                        for (int child = 0; child < childCount; child++) {
                            View childView = gallery.getChildAt(child);
                            if (childView == null) {
                                continue;
                            }
                            TextView title = (TextView) childView.findViewById(R.id.item_title);
                            if (title == null) {
                                continue;
                            }
                            if (selPos == child) {
                                title.setTextColor(ResourceUtils.getResources().getColor(R.color.menu_orange));
                            } else {
                                title.setTextColor(Color.WHITE);
                            }
                        }
                        // The selection is applied only when it falls within the created children.
                        if (selPos >= 0 && selPos < childCount) {
                            gallery.setSelection(selPos);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending hide so it does not run after the view leaves the window.
        mHandler.removeMessages(MSG_RECOMMEND_HIDE);
        super.onDetachedFromWindow();
    }

    /**
     * Only logs the requested type.
     */
    private void setFocusForType(int type) {
        Log.d(TAG, "setFocusForType " + type);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("menu_type", "button");
            UtHelper.utDetailMenuShow(mContext, properties);
        }
    }

    /**
     * Writes into the map that getPageProperties returned, so the page properties themselves are
     * changed.
     */
    private void appendMenuProp(Map<String, String> prop) {
        if (prop != null) {
            prop.put("menu_type", "button");
            prop.put("from_act", mUtFromAct);
        }
    }

    /**
     * The tbs methods share one guard: reporting is enabled and both the program and the host
     * activity are known. Otherwise nothing is sent.
     */
    private void tbsHuazhiClick(int index) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            String huazhi = UtHelper.utStringOfHuazhiIndex(index);
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, huazhi, prop);
        }
    }
    private void tbsRateClick(int index) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            // Indexes 0 to 3 follow the VIDEO_RATIO constants. Any other index sends the event
            // without a "rate" entry.
            if (index == 0) {
                prop.put("rate", "origin");
            } else if (index == 1) {
                prop.put("rate", "full");
            } else if (index == 2) {
                prop.put("rate", "16:9");
            } else if (index == 3) {
                prop.put("rate", "4:3");
            }
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, "rate", prop);
        }
    }
    private void tbsPlaylistClick(String key) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, key, prop);
        }
    }

    private void tbsSkip(boolean skip) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            String name = skip ? "skip" : "noskip";
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, name, prop);
        }
    }

    private void tbsSoundClick(boolean isSound) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            String name = isSound ? "listen_mode" : "video_mode";
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, name, prop);
        }
    }

    private void tbsSequenceClick(boolean isSingleLoop) {
        if (UtHelper.isUTEnable && mProgramRBO != null && mActivity != null) {
            Map<String, String> prop = mActivity.getPageProperties();
            // The label reflects the manager's state after the click, as read back by the caller.
            String name = isSingleLoop ? "singleloop"
                    : "sequence";
            appendMenuProp(prop);
            UtHelper.utDetailMenuClick(mActivity, mProgramRBO, name, prop);
        }
    }

    /**
     * Receives the same event type as onEvent, but only logs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoProgramEvent ev) {
        Log.d(TAG, "onMessageEvent: MessageEvent ev"+ ev.getVideoManager() + ev.getProgram().toString());
    }

    /**
     * Being sticky, it also receives an event posted before registration, at the moment of
     * registering. Only the first event is used; the program is taken only when the payload is a
     * ProgramRBO.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VideoProgramEvent ev) {

        Log.d(TAG, "onEvent() called with: messageEvent = [" + ev + "]");
        if (ev != null && mBaseVideoManager == null) {
            mBaseVideoManager = (VideoManager) ev.getVideoManager();
            Object data = ev.getProgram();
            if (data instanceof ProgramRBO) {
                mProgramRBO = (ProgramRBO) data;
            }
        }
    }

    /**
     * Back, Escape and Menu are consumed on both key down and key up and never reach the children.
     * Every other key is passed on after the hide timer restarts.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        int keycode = event.getKeyCode();
        boolean actionUp = event.getAction() == KeyEvent.ACTION_UP;
        // Back, Escape and Menu close the menu on key up; other keys restart the hide timer
        if ((keycode == KeyEvent.KEYCODE_BACK || keycode == KeyEvent.KEYCODE_ESCAPE || keycode == KeyEvent.KEYCODE_MENU)) {
            if (actionUp && mBaseVideoManager != null) {
                mBaseVideoManager.hideUserView();
            }
        } else {
            sendDisappearMessage();
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
