/*
 * Plays the program shown on a detail page and links that playback to the page lifecycle. Program
 * data arrives through bindData or setProgramRBOInfo, which start an AsyncLoadTask to read the
 * viewer's last-play record from the local database. That record, or the deep-link parameters when
 * there is none, decides the episode index and start position handed to the attached
 * ChildDetailVideoManager. Activity lifecycle calls, screen-off, screen-saver and dreaming
 * broadcasts, and network changes are all forwarded to that manager. Each time playback is set up,
 * a sticky VideoProgramEvent carrying the manager and program is posted on the inflater's event
 * bus.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aliyun.video.charge.ChargeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.inflater.IManager;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.app.widget.style.resource.DataPathResolver;
import com.yunos.tv.edu.activity.BaseActivity2;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.edu.manager.ActivityStateSender;
import com.yunos.tv.edu.manager.DetailDelayManager;
import com.yunos.tv.edu.manager.DbProgramManager;
import com.yunos.tv.edu.manager.VideoManager;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.recently.entity.DbItemProgram;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.edu.utils.SequenceUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.playvideo.def.VideoPlayType;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.utils.AppMonitorUtil;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.yunos.tv.edu.bus.event.VideoProgramEvent;

/**
 * 播放和推荐同根布局后，播放由本类负责
 */
public class ChildDetailFrameLayout extends FrameLayout implements IManager, DetailDelayManager.GetDetailVideoManagerListener,
        NetworkManager.INetworkListener {

    /**
     * Taken from the style layout inflater in initEventBus, registered there and unregistered on
     * detach; sticky VideoProgramEvents for other subscribers are posted on it.
     */
    private EventBus mEventbus;
    private Context mContext;
    private final String TAG = "ChildDetailFrameLayout";
    /**
     * Built by initInterface and called from the database task's onPost only when the load
     * succeeded.
     */
    private ILoadDbListener mDbloadListener;
    /**
     * Set by setManager and cleared on detach, so most methods check it for null before use.
     */
    private ChildDetailVideoManager mVideoManager = null;

    /**
     * Current program; the database task and setProgramInfo overwrite its history fields (file
     * name, file id, position, quality index) before playback starts.
     */
    private ProgramRBO mProgramRBO;
    /**
     * Last-play record for the current program, filled in doProgress and read by setProgramInfo;
     * null means no history, which switches setProgramInfo to the deep-link path.
     */
    private DbItemProgram mLastProgram;
    /**
     * Set to true only in onResume; while false the database callback does not start playback
     * itself.
     */
    private boolean mIsVideoViewVisible = false;
    private VideoPlayType mVideoPlayType = VideoPlayType.none;
    /**
     * Episode index chosen before history is applied; it is clamped to the last episode in
     * setProgramInfo.
     */
    private int mFileIndex = 0;
    /**
     * The "subItem" query parameter of the launching intent; it becomes null when the parameter is
     * absent, which the TextUtils.isEmpty checks treat as empty.
     */
    private String mSubItem = "";

    boolean mIsZongyiPlayNew = false; // 更新了的综艺节目  从最新期开始播放

    private String fromScm = "";

    private String mSearchId;
    /**
     * Applied only when there is no history and the value lies strictly between 0 and the length
     * of the chosen episode.
     */
    private int mLastplayPosition = 0; // 用户配置启播的位置
    private boolean mIsIgnoreBlackList = false; //是否忽略黑名单

    protected boolean mRegistered = false; //是否已注册广播
    private AsyncTask mUpdateVipTask;
    private AsyncLoadTask mAsyncTask;
    /**
     * Guards mIsLoading so requestDbData starts at most one load at a time.
     */
    protected Object mLoadingLock = new Object();
    /**
     * Set when a load starts and cleared in the task's onPost or onCancel; while true, further
     * load requests are dropped, not queued.
     */
    protected boolean mIsLoading = false;

    /**
     * Makes only the first onResume call startPlayVideo; later resumes refresh charge data or
     * resume the manager instead.
     */
    private boolean mIsFirstResume = true;

    /**
     * Stays false until the database callback runs; while false, dispatchKeyEvent consumes every
     * key in full screen.
     */
    boolean isCanDispatchKeyevent = false;  // 是否可以丢给videomanager分发

    /**
     * Both constructors finish with initEventBus, so the bus registration, the database callback
     * and the intent parameters are all ready before any data is bound.
     */
    public ChildDetailFrameLayout(Context context, AttributeSet attrs, ViewAttribute attribute, boolean layoutByAuto) {
        super(context, attrs, attribute, layoutByAuto);
        initEventBus(context);
    }


    public ChildDetailFrameLayout(Context context, AttributeSet attrs, ViewAttribute attribute) {
        super(context, attrs, attribute);
        initEventBus(context);
    }

    /**
     * Returns the video manager typed as IManager; null before setManager and after
     * onDetachedFromWindow.
     */
    public IManager getManager(){
        return mVideoManager;
    }

    /**
     * Any IManager that is not a ChildDetailVideoManager is ignored and the previous manager is
     * kept. The listener re-posts a sticky event whenever the manager reports updated user data,
     * so subscribers always receive the latest manager and program.
     */
    public void setManager(IManager manager) {
        Log.d(TAG, "setManager:");
        if(manager instanceof ChildDetailVideoManager){
            mVideoManager = (ChildDetailVideoManager) manager;
            mVideoManager.setUpdateDataListener(new VideoManager.IUpdateUserDataListener() {
                @Override
                public void updateUserData() {
                    Log.d(TAG, "updateUserData: ...");
                    ChildDetailFrameLayout.this.mEventbus.postSticky(new VideoProgramEvent(getManager(),mProgramRBO));
                }
            });
        }
    }

    /**
     * Creates the callback that ends each database load.
     */
    private void initInterface() {
        mDbloadListener = new ILoadDbListener() {
            @Override
            public void loadfinish(boolean issuccess, DbItemProgram lastPlayProgram) {
                Log.d(TAG, "loadfinish() called with: issuccess = [" + issuccess + "]");
                // The episode and start position must be chosen first, because checkNeedBuy and
                // postCheckChargeAndJumpToPay both read getSelectePos.
                setProgramInfo();
                // 如果有checkNeedBuy, 不播放而是丢出去由推荐显示
                if ( mVideoManager!=null && mEventbus != null) {
                    mVideoManager.setCurrentProgramRBO(mContext, mProgramRBO);
                    // When the selected episode must be bought, playback is never started here:
                    // the view goes full screen, shows loading, and the charge check is posted
                    // after 2000 ms; keys are unlocked all the same so the user can leave.
                    if (mVideoManager.checkNeedBuy(SequenceUtils.isDianshijuOrZongyi(mProgramRBO), mVideoManager.getSelectePos())) {
                        isCanDispatchKeyevent = true;
                        mVideoManager.fullScreen();
                        ChildDetailFrameLayout.this.mEventbus.postSticky(new VideoProgramEvent(getManager(),mProgramRBO));
                        mVideoManager.setMediacontrollerTitle();
                        mVideoManager.showLoading();
                        mVideoManager.postCheckChargeAndJumpToPay(mVideoManager.getSelectePos(),2000);
                        return;
                    }
                }
                // Playback starts only after onResume has marked the view visible. Before that,
                // the first onResume starts it instead. Either way the keys go through from now on.
                if (mIsVideoViewVisible) {
                    startPlayVideo();
                }
                isCanDispatchKeyevent = true;
            }
        };
    }

    /**
     * Must be set before bindData for the blacklist check there to be skipped; dispatchKeyEvent
     * also reads it.
     */
    public void setIgnoreBlackList(boolean isIgnoreBlackList){
        mIsIgnoreBlackList = isIgnoreBlackList;
    }

    /**
     * Resolves the bound object through the view's data path (an empty path uses the object
     * itself), then round-trips it through JSON into a ProgramRBO. A path that resolves to null
     * leaves the current program untouched. A blacklisted program, unless ignored, takes focus and
     * shows error 2001 without retry, and no history load or playback follows.
     */
    @Override
    public void bindData(Object o) throws DataEmptyException {
        if (o != null) {
            String dataBindDataPath = getViewAttribute().getDataBindDataPath();
            Object data;
            if (TextUtils.isEmpty(dataBindDataPath)) {
                data = o;
            } else {
                data = DataPathResolver.getData(o, dataBindDataPath);
            }
            // Reduces to: the path is empty, or it resolved to non-null data.
            if (TextUtils.isEmpty(dataBindDataPath) || !TextUtils.isEmpty(dataBindDataPath) && data != null) {
                String json = JsonUtils.encode(data);
                mProgramRBO = new Gson().fromJson(json, new TypeToken<ProgramRBO>() {
                }.getType());
                if (mProgramRBO.getShow_inBlacklist() && !mIsIgnoreBlackList) {
                    if(mVideoManager!=null){
                        ChildDetailFrameLayout.this.requestFocus();
                        mVideoManager.showErrorNoRetry(2001,
                                ResourceUtils.getString(R.string.child_blacklist_program_tip));
                    }
                    return;
                }
                setProgramRBOInfo(mProgramRBO);
            }
        }
    }

    public void setTitleChangedListener(ChildDetailVideoManager.ITitleChangedListener listener){
        if(mVideoManager!=null){
            mVideoManager.setTitleChangedListener(listener);
        }
    }

    /**
     * A non-null program replaces the current one and starts the history load. A null one keeps
     * the earlier program and loads nothing. Page-load timing is reported either way, and success
     * or failure is judged by whether any program is now held, which may be an earlier one.
     */
    public void setProgramRBOInfo(ProgramRBO programRBO){
        if (programRBO != null) {
            this.mProgramRBO = programRBO;
            Log.d(TAG, "#setProgramRBOInfo, " + this.mProgramRBO.getShow_showName() + " programid=" + this.mProgramRBO.getProgramId());
            Log.d(TAG, "#setProgramRBOInfo, mIsVideoViewVisible=" + mIsVideoViewVisible + " mProgramRBO is null?" + (this.mProgramRBO==null));
            requestDbData();
        }
        if (mContext instanceof BaseActivity2) {
            BaseActivity2 act = (BaseActivity2) mContext;
            AppMonitorUtil.commitPageLoadPerformance(act.getPageName(), AppMonitorUtil.timeEnd(act.getPageName()));
            if(this.mProgramRBO !=null){
                AppMonitorUtil.commitAlarmOpenPageSuccess(act.getPageName());
            }else{
                AppMonitorUtil.commitAlarmOpenPageFailed(act.getPageName(),null);
            }
        }
    }



    public void hideLoadingNoData(){
        if(mVideoManager != null){
            mVideoManager.hideAllCenterView();
        }
    }

    /**
     * Works out the selected episode index and start position on the manager from the held
     * program, the history record and the deep-link parameters; does nothing without both a
     * program and a manager. Show types 1, 3 and 4 set the play type; any other value keeps the
     * previous one, initially none.
     */
    private void setProgramInfo() {
        if (mProgramRBO == null || mVideoManager == null) {
            return;
        }
        Log.d(TAG, "mProgram.showType = " + mProgramRBO.getShow_showType() + "; from:" + mProgramRBO.getShow_from() + " name=" + mProgramRBO.getShow_showName());
        switch (mProgramRBO.getShow_showType()) {
            case 1:
                mVideoPlayType = VideoPlayType.dianying;
                break;
            case 3:
                mVideoPlayType = VideoPlayType.dianshiju;
                break;
            case 4:
                mVideoPlayType = VideoPlayType.zongyi;
                break;
        }

        // Without history, the subItem name is mapped to an index; a lookup that throws falls back
        // to index 0.
        if (mLastProgram == null) {
            if (!TextUtils.isEmpty(mSubItem)) {
                try {
                    mFileIndex = SequenceUtils.findSubItem(mProgramRBO, mSubItem);
                } catch (Exception e) {
                    mFileIndex = 0;
                }
            }
        } else {
            // A positive index left from an earlier run overrides the stored file name with that
            // index as text.
            if (mFileIndex > 0) {
                mLastProgram.lastplayFileName = String.valueOf(mFileIndex);
            } else {
                // A subItem that differs from the stored name means a new episode, so its position
                // resets; for example stored "5" and subItem "7" give name "7" at position 0.
                if (!TextUtils.isEmpty(mSubItem)) {
                    mFileIndex = SequenceUtils.findSubItem(mProgramRBO, mSubItem);
                    if (mFileIndex >= 0) {
                        // 此时与lastplayFileName不相等。新的一集
                        if (!mSubItem.equals(mLastProgram.lastplayFileName)) {
                            mLastProgram.lastplayPosition = 0;
                        }
                        mLastProgram.lastplayFileName = mSubItem;
                    }
                }
            }
        }
        Log.d(TAG, "setProgramInfo: mFileIndex=" + mFileIndex);
        // For example, with 10 episodes an index of 12 becomes 9; with no episodes the index
        // becomes -1.
        if (mFileIndex >= SequenceUtils.getSequenceSize(mProgramRBO)) { // index超出集序列修正为最后一期
            mFileIndex = SequenceUtils.getSequenceSize(mProgramRBO) - 1;
        }

        // For series with a dynamic total, the stored record is refreshed so that later visits
        // compare against the newest episode count.
        if (mProgramRBO.isShow_isDynTotal() && SequenceUtils.isDianshijuOrZongyi(mProgramRBO)) {
            final DbItemProgram item = DbProgramManager.getInstance().getProgramRecord(mProgramRBO.getProgramId());
            if (item != null) {
                // 更新数据库内容，下次拿最新上集标识
                DbProgramManager.getInstance().updateProgramWithDate(mProgramRBO.getProgram(), item.date);
            }
            if (mLastProgram != null) {
                // For example, a stored lastSequence of 5 against a current last sequence of 6
                // means a newer variety episode exists, so history is redirected to the first
                // entry of the valid-sequence list at position 0.
                if (mVideoPlayType == VideoPlayType.zongyi && mLastProgram.lastSequence > 0 && mLastProgram.lastSequence < mProgramRBO.getShow_lastSequence()) {
                    mIsZongyiPlayNew = true;
                    Log.d(TAG, "showType=4, prior play the new one! mIsZongyiPlayNew true");
                    mLastProgram.lastplayFileName = ""+mProgramRBO.getVideoSequenceRBO_VALID().get(0).sequence;
                    mLastProgram.lastplayPosition=0;
                }
                DbProgramManager.getInstance().updateProgram(mProgramRBO.getProgram());// 按照最新版父集完整对象更新
            }
        }

        // ChargeUtils.isTBOVip programs are marked as ad-complete before playback is set up.
        if (ChargeUtils.isTBOVip(mProgramRBO.charge)) {
            mVideoManager.setAdComplete(true);
        }

        // With history, the stored position, quality index, file name and file id are copied onto
        // the program. A position above 1000 enables the resume toast and turns off the skip-head
        // prompt. The stored file name is mapped to an index; if that episode is invalid the next
        // valid one is chosen and the position drops to 0.
        if (mLastProgram != null) {
            mProgramRBO.lastplayPosition = (int) mLastProgram.lastplayPosition;// 最后一次播放位置
            Log.d(TAG, "lastPlayProgram != null lastPlayProgram.lastplayPosition=" + mLastProgram.lastplayPosition);
            if (mProgramRBO.lastplayPosition > 1000) {
                mVideoManager.setNeedShowToast(true);
                mVideoManager.setIsNeedShowSkipHead(false);
            }
            mProgramRBO.huazhiIndex = mLastProgram.huazhiIndex;
            mProgramRBO.lastplayFileName = mLastProgram.lastplayFileName;
            mProgramRBO.lastFileId = mLastProgram.lastFileId;
            int index = HuazhiIndexUtils.findIndexByFilename(mProgramRBO, mLastProgram.lastplayFileName);
            Log.d(TAG, "lastplayFileName=" + mLastProgram.lastplayFileName + " index =" + index);
            int validIndex = index;
            if (!SequenceUtils.isValidSequence(mProgramRBO, index)) { // 无效剧集时跳到下一个有效剧集
                validIndex = SequenceUtils.getNextValidSequence(mProgramRBO, index);
            }
            if (validIndex != index) {
                mProgramRBO.lastplayPosition = 0;
            }
            mVideoManager.setSelectePos(validIndex); // 用户上次播放的剧集
        } else {
            // Without history, the trailer toast is enabled and the deep-link index is used, moved
            // on to the next valid episode if needed. A user start position such as 300 is kept
            // only if the chosen episode is longer than 300; otherwise it is ignored.
            Log.d(TAG, "lastPlayProgram==null, mFileIndex=" + mFileIndex + "  user config : mLastplayPosition" + mLastplayPosition);
            mVideoManager.setNeedShowTrailerToast(true);
            int fileIndex = mFileIndex;
            if (!SequenceUtils.isValidSequence(mProgramRBO, mFileIndex)) { // 无效剧集时跳到下一个有效剧集
                fileIndex = SequenceUtils.getNextValidSequence(mProgramRBO, mFileIndex);
            }
            if (fileIndex != mFileIndex) {
                mProgramRBO.lastplayPosition = 0;
            }
            // 用户指定启播位置 和 接口指定第几集
            if (mLastplayPosition > 0 && mLastplayPosition < SequenceUtils.getSequenceLength(mProgramRBO, fileIndex)) {
                mProgramRBO.lastplayPosition = mLastplayPosition;
            } else {
                Log.w(TAG, "setProgramInfo: user config last_playPosition not VALID");
            }
            mVideoManager.setSelectePos(fileIndex);
        }

    }

    /**
     * Also removes this view from DetailDelayManager; onResume adds it back, so the manager only
     * sees this view while the page is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        if (mVideoManager != null) {
            mVideoManager.onActivityPause();
        }
        ActivityStateSender.sendActivityState("onpause", mVideoManager, mProgramRBO);
        DetailDelayManager.getInstance().removeListener(this);
    }

    /**
     * Loads the history record for the held program and then runs mDbloadListener. A call made
     * while a load is running returns at once, so a rapid second program does not start a second
     * load.
     */
    private void requestDbData() {
        synchronized (mLoadingLock) {
            if (mIsLoading) {
                Log.d(TAG, "loadData -- mIsLoading return");
                return;
            }
            mIsLoading = true;
        }
        _cancelTask();

        mAsyncTask = new AsyncLoadTask<DbItemProgram>(getContext()) {
            private String programid;

            @Override
            public void onPre() throws Exception {
                super.onPre();
                // The program id is captured in onPre, before doProgress runs.
                programid = mProgramRBO.getProgramId();
            }

            @Override
            public DbItemProgram doProgress() throws Exception {
                // Besides setting mLastProgram, copies the charge prices and, if history exists,
                // the stored file, position and date onto the program, so playback setup sees
                // them.
                mLastProgram = DbProgramManager.getInstance().getLastPlayProgram(programid);
                if (mProgramRBO != null) {
                    if (mProgramRBO.charge != null) {
                        mProgramRBO.price = mProgramRBO.charge.currentPrice;
                        mProgramRBO.primeCost = mProgramRBO.charge.price;
                    }
                    if (mLastProgram != null) {
                        mProgramRBO.hasHistory = true;
                        mProgramRBO.lastFileId = mLastProgram.lastFileId;
                        mProgramRBO.lastplayFileName = mLastProgram.lastplayFileName;
                        mProgramRBO.lastplayPosition = (int) mLastProgram.lastplayPosition;
                        mProgramRBO.dbDate = mLastProgram.date;
                    }
                }
                return mLastProgram;
            }

            @Override
            public void onPost(boolean isSuccess, DbItemProgram lastProgram) throws Exception {
                super.onPost(isSuccess, lastProgram);
                // A failed load skips the callback, so playback is not started from here and
                // full-screen keys stay blocked.
                if (isSuccess && mDbloadListener != null) {
                    mDbloadListener.loadfinish(isSuccess, lastProgram);
                }
                synchronized (mLoadingLock) {
                    mIsLoading = false;
                }
            }

            @Override
            public void onCancel(boolean isInterrupted) {
                super.onCancel(isInterrupted);
                synchronized (mLoadingLock) {
                    mIsLoading = false;
                }
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Only a task that is neither cancelled nor finished is cancelled, and only then is the
     * reference dropped.
     */
    private void _cancelTask() {
        if (mAsyncTask != null && !mAsyncTask.isCancelled() && mAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }

    @Override
    public void onFinishedInflate() {
        super.onFinishedInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Runs from both constructors. It takes the inflater's bus and registers this view, which also
     * delivers any pending sticky event. It builds the database callback before any data can be
     * bound, then reads subItem, last_playPosition, scm and search_id from the launching intent's
     * URI. The page timer started here is stopped and reported in setProgramRBOInfo.
     */
    protected void initEventBus(Context context) {
        mEventbus = getStyleLayoutInflater().getEventBus();
        mEventbus.register(this);
        setNeedCheckValidKey(false);
        Log.d(TAG, "initEventBus: mEventbus" + mEventbus.hashCode());
        initInterface();
        mContext = context;

        if (context instanceof Activity) {
            Uri uri = ((Activity) context).getIntent().getData();
            if (uri != null) {
                Log.d(TAG, "initEventBus uri:" + uri.toString());
                mSubItem = uri.getQueryParameter("subItem");
                // The start position is read only when the parameter is present and a number. It
                // is checked against the episode length later in setProgramInfo.
                String lastPlayPosition = uri.getQueryParameter("last_playPosition"); // 配置点播，播放上次观看 + 进度
                if (!TextUtils.isEmpty(lastPlayPosition)) {
                    try {
                        mLastplayPosition = Integer.parseInt(lastPlayPosition);
                    } catch (NumberFormatException e) {
                        mLastplayPosition = 0;
                    }
                }
                this.fromScm = uri.getQueryParameter("scm");
                mSearchId = uri.getQueryParameter("search_id");
            }
        }
        if (context instanceof BaseActivity2) {
            AppMonitorUtil.timeStart(((BaseActivity2) context).getPageName());
        }
    }

    /**
     * mRegistered keeps the screen receiver and network listener from being registered twice
     * across repeated attaches; onDetachedFromWindow clears it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: " + this.hashCode());
        if (!mRegistered) {
            mRegistered = true;
            registerBroadcast();
        }
    }

    /**
     * Marks the view visible, so a database load finishing afterwards starts playback itself. The
     * first resume starts playback directly. Later resumes refetch charge data for charge
     * programs, whose updateVipStatus then resumes the manager, and simply resume the manager for
     * other programs.
     */
    @Override
    public void onResume() {
        super.onResume();
        mIsVideoViewVisible = true;
        Log.d(TAG, "#onResume, mIsVideoViewVisible=" + mIsVideoViewVisible + " mProgramRBO is null?" + (mProgramRBO==null));
        if (mIsFirstResume) {
            startPlayVideo();
            mIsFirstResume = false;
        }else if (ChargeUtils.isChargeProgram(mProgramRBO)) {
            // 每次重新进入页面主动启动
            updateVipStatus();
        } else if (mVideoManager != null) {
            Log.d(TAG, "onResume: getSelectePos=" + mVideoManager.getSelectePos());
            // 如果是付费点播不走这个流程
            mVideoManager.onActivityResume();
        }
        ActivityStateSender.sendActivityState("onresume", mVideoManager, mProgramRBO);
        DetailDelayManager.getInstance().addListener(this);
    }


    /**
     * True when the purchase state of the fetched program differs from the one held.
     */
    private boolean isBuyChange(ProgramRBO result) {
        return ChargeUtils.isPurchased(mProgramRBO) != ChargeUtils.isPurchased(result);
    }

    /**
     * Cancels any earlier refresh, shows loading, and fetches the program again by id; only its
     * charge block replaces the held one. If the selected episode is no longer free, selection
     * moves to the first free sequence at position 0. For example, a selected episode named 3 that
     * is not free, with first free sequence 1, selects the index of episode 1. The manager is
     * resumed on success and on failure.
     */
    public void updateVipStatus() {
        cancelUpdateVipTask();
        mUpdateVipTask = new AsyncLoadTask<ProgramRBO>(getContext()) {
            @Override
            public void onPre() throws Exception {
                super.onPre();
                mVideoManager.showLoading();
            }

            @Override
            public ProgramRBO doProgress() throws Exception {
                return SourceMTopDao.getChildDetailProgramRBO(mProgramRBO.getProgramId());
            }

            @Override
            public void onPost(boolean isSuccess, ProgramRBO result) throws Exception {
                Log.d(TAG, "onPost() called with: isSuccess = [" + isSuccess + "]");
                if (isSuccess && result != null) {
                    Log.d(TAG, "updateVipStatus onPostExecute isPurchased=" + ChargeUtils.isPurchased(result)
                            + " isBuyChange=" + isBuyChange(result));
                    mProgramRBO.charge = result.charge;
                    Log.d(TAG, "result:" + result.charge.isVip);
                    if (mVideoManager != null) {
                        int selectPosPre = SequenceUtils.getSequenceName(mProgramRBO, mVideoManager.getSelectePos());
                        if (!ChargeUtils.isSequenceFree(mProgramRBO, selectPosPre)) { // vip -> free
                            long freeSequence = ChargeUtils.getFirstFreeSequence(mProgramRBO, String.valueOf(selectPosPre));
                            Log.d(TAG, "updateVipStatus: freeSequence=" + freeSequence);
                            if (freeSequence > 0) { // vip -> free
                                int index = SequenceUtils.getSequnceIndexByName(mProgramRBO, (int) freeSequence);
                                Log.d(TAG, "updateVipStatus: index =" + index);
                                mVideoManager.setSelectePos(index);
                                mProgramRBO.lastplayPosition = 0;
                            }
                        }
                        mVideoManager.onActivityResume();
                    }
                } else if (mVideoManager != null) {
                    // A failed refetch keeps the held charge block; playback resumes all the same.
                    mVideoManager.onActivityResume();
                }
            }
        };
        mUpdateVipTask.execute();
    }

    /**
     * Cancels the refresh only while it is still running, and only then drops the reference.
     */
    public void cancelUpdateVipTask() {
        if (mUpdateVipTask != null && !mUpdateVipTask.isCancelled() && mUpdateVipTask.getStatus()
                != AsyncTask.Status.FINISHED) {
            mUpdateVipTask.cancel(true);
            mUpdateVipTask = null;
        }
    }

    /**
     * Forwards the stop to the manager.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mVideoManager != null) {
            mVideoManager.onActivityStop();
        }
    }

    /**
     * Forwards the destroy to the manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy() returned: " + this.hashCode());
        if (mVideoManager != null) {
            mVideoManager.onActivityDestroy();
        }
    }

    /**
     * Undoes what attaching and construction set up: the broadcast and network listeners, the bus
     * registration, and the manager, which is stopped and dropped so receivers and callbacks that
     * run later find it null. A running history load is cancelled and any queued delayed start is
     * cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() returned: " + this.hashCode());
        if (mRegistered) {
            mRegistered = false;
            unRegisterBroadcast();
        }
        // eventbus
        mEventbus.unregister(this);
        if (mVideoManager != null) {
            Log.d(TAG, "onDetachedFromWindow videomanager onDestroy");
            mVideoManager.onActivityStop();
            mVideoManager = null;
        }

        _cancelTask();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Plays the selected episode from the program's lastplayPosition and posts a sticky event for
     * subscribers. A queued delayed start is removed first so the episode does not start twice.
     * Both the manager and the program must be present; otherwise only a warning is logged.
     */
    private void startPlayVideo() {
        Log.d(TAG, "#startPlayVideo");
        if (mVideoManager != null && mProgramRBO!=null) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_START_VIDEO);
            }
            mVideoManager.playCurrentProgram(mVideoManager.getSelectePos(), false, mProgramRBO.lastplayPosition);
            mEventbus.postSticky(new VideoProgramEvent(getManager(),mProgramRBO));
        } else {
            Log.w(TAG, "startPlayVideo: mVideoManager==null");
        }
    }

    /**
     * False when no manager is attached.
     */
    public boolean isPlaying() {
        if (mVideoManager != null && mVideoManager.isVideoPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * No effect without a manager.
     */
    public void toggleVideoScreen() {
        if (mVideoManager != null) {
            if (mVideoManager.isFullScreen()) {
                mVideoManager.unfullScreen();
            } else {
                mVideoManager.fullScreen();
            }
        }
    }

    public void fullScreen() {
        if (mVideoManager != null) {
            mVideoManager.fullScreen();
        }
    }

    /**
     * Root focus is reset even when no manager is attached.
     */
    public void unFullScreen() {
        if (mVideoManager != null)
            mVideoManager.unfullScreen();
        getRootViewGroup().resetFocus();
    }

    /**
     * False when no manager is attached.
     */
    public boolean isFullScreen() {
        if (mVideoManager != null) {
            return mVideoManager.isFullScreen();
        }
        return false;
    }

    /**
     * Only logs events posted on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoProgramEvent ev) {
        //Subscribe到本方法收到MessageEvent
        Log.d(TAG, "onMessageEvent: MessageEvent ev" + String.valueOf(ev.getVideoManager()) + ev.getProgram().toString());
    }

    //Subscribe到本方法EventBus会获取最新消息，也就是消息堆栈里面的最后一条消息
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(VideoProgramEvent messageEvent) {
        // Being sticky, this subscriber also receives the last posted event when registration
        // happens in initEventBus.
        Log.d(TAG, "onEvent() called with: messageEvent = [" + messageEvent + "]");
    }

    // 全屏时先处理黑名单和不可响应按键的情况，再交给videomanager分发
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Outside full screen, every key goes straight to the manager. In full screen, releasing
        // Back or Escape with no program finishes the activity but still passes the key on. For a
        // blacklisted program that is not ignored, releasing Escape, Back, Enter, DPAD center or
        // Space finishes the activity and consumes the key. Before the database callback, all keys
        // are consumed. Releasing OK during playback is reported to UT statistics and still
        // dispatched.
        if (mVideoManager.isFullScreen()) {
            Log.d(TAG, "dispatchKeyEvent() called with: event = [" + event + "]");
            if(mProgramRBO==null && event.getAction() == KeyEvent.ACTION_UP &&
                    ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)|| (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE))){
                if(getContext() instanceof Activity){
                    ((Activity) getContext()).finish();
                }
            }
            if(mProgramRBO!=null && mProgramRBO.getShow_inBlacklist()&& !mIsIgnoreBlackList &&(event.getAction() == KeyEvent.ACTION_UP)&&
            ((event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ||(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)||
                    (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_SPACE))){
                if(getContext() instanceof Activity){
                    ((Activity) getContext()).finish();
                }
                return true;
            }
            if (!isCanDispatchKeyevent) { // 如果是需要付费的节目，正准备上播放器 ,不能响应按键
                return true;
            }
            if (mVideoManager != null && mVideoManager.isVideoPlaying()) { // 如果全屏播放中
                if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    UtHelper.utDetailButtonClick(getContext(), "ok");
                }
            }
        }
        return mVideoManager.dispatchKeyEvent(event);
    }

    @Override
    protected void setCurFocus(View view) {
        super.setCurFocus(view);
    }

    /**
     * Message that starts playback after a delay; postStartVideo queues it and startPlayVideo and
     * dreamStart remove it.
     */
    protected static final int MSG_START_VIDEO = 0x4440;
    /**
     * Delay in milliseconds before a queued start runs.
     */
    protected static final int START_VIDEO_DELAY_MS = 1000;


    /**
     * Runs startPlayVideo for MSG_START_VIDEO and ignores any other message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_VIDEO:
                    startPlayVideo();
                    break;
            }
        }

    };

    /**
     * Called once a history load ends successfully, with the record found, which may be null.
     */
    private interface ILoadDbListener {
        void loadfinish(boolean isSuccess, DbItemProgram lastPlayProgram);
    }

    /**
     * Screen-saver broadcast action; its "screen_saver_state" extra decides between entering and
     * leaving.
     */
    public static final String ACTION_SCREEN_SAVER = "ACTION_SCREEN_SAVER";

    /**
     * The dreaming actions exist only from API level 17 (JELLY_BEAN_MR1), so they are added only
     * on such devices.
     */
    protected void registerScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SCREEN_SAVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filter.addAction(Intent.ACTION_DREAMING_STARTED);
            filter.addAction(Intent.ACTION_DREAMING_STOPPED);
        }

        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(mScreenBroadcastReceiver, filter);
    }

    protected void unRegisterScreenBroadcastReceiver() {
        getContext().unregisterReceiver(mScreenBroadcastReceiver);
    }

    /**
     * Pauses and resumes playback around screen saving. dreamStart pauses only a video that is
     * playing and not paused, and marks that pause. dreamStop resumes only when that mark is set,
     * so a video the user paused stays paused. dreamStart also drops any queued delayed start so
     * nothing begins under the screen saver.
     */
    private BroadcastReceiver mScreenBroadcastReceiver = new BroadcastReceiver() {
        void dreamStart(){
            ChildDetailFrameLayout.this.mHandler.removeMessages(MSG_START_VIDEO);
            if (mVideoManager.isVideoInPlaybackState() && !mVideoManager.isVideoPaused()) {
                mVideoManager.screenLockPause();
                mVideoManager.setScreenLockPause(true);
            }
        }

        void dreamStop(){
            if (mVideoManager.isScreenLockPause()) {
                mVideoManager.screenLockResume();
                mVideoManager.setScreenLockPause(false);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            Log.d(TAG, "onReceive action:" + action);
            if (mVideoManager == null) {
                return;
            }

            // Screen off saves the position and stops; screen on restarts through the delayed
            // start, which plays the selected episode again.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mVideoManager != null) {
                    mVideoManager.saveLastPlayPosition("ChildDetailFrameLayout onReceive ACTION_SCREEN_OFF");
                    mVideoManager.stopVideo();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                postStartVideo();
            } else if (ACTION_SCREEN_SAVER.equals(action)) {
                //state:0,退出屏保  state:1,进入屏保
                final int state = intent.getIntExtra("screen_saver_state", -1);
                Log.d(TAG, "ACTION_SCREEN_SAVER state:" + state
                        + ", mYingshiVideoManager.isScreenLockPause():"
                        + mVideoManager.isScreenLockPause());
                // A missing or unknown state (-1) clears the lock flag but neither pauses nor
                // resumes.
                mVideoManager.setScreenLock(state == 1);
                if (state == 0) {
                    Log.d(TAG,"state == 0 mYingshiVideoManager.isScreenLockPause() ="
                            + mVideoManager.isScreenLockPause());
                    dreamStop();
                } else if (state == 1) {
                    Log.d(TAG,"state == 1 mYingshiVideoManager.isVideoViewPause() ="
                            + mVideoManager.isVideoPaused());
                    dreamStart();
                }else {
                    Log.w(TAG, "ACTION_SCREEN_SAVER unknow screen state:" + state);
                }
            } else if(Intent.ACTION_DREAMING_STARTED.equals(action)){
                mVideoManager.setScreenLock(true);
                dreamStart();
            } else if(Intent.ACTION_DREAMING_STOPPED.equals(action)){
                mVideoManager.setScreenLock(false);
                dreamStop();
            } else {
                Log.e(TAG, "onReceive error action:" + action);
            }
        }
    };



    /**
     * Playback restarts after network recovery only when the screen is not locked and the video is
     * neither paused nor playing; on loss only the position is saved.
     */
    @Override
    public void onNetworkChanged(boolean hasNetwork, boolean lastIsConnected) {
        if (hasNetwork) { // 网络恢复
            if (mVideoManager != null && !mVideoManager.isScreenLock()
                    && !mVideoManager.isVideoPaused()
                    && !mVideoManager.isVideoPlaying()) {
                postStartVideo();// 是否有网络 是否播放暂停
            }
        }else if(!hasNetwork){
            if(mVideoManager !=null){
                mVideoManager.saveLastPlayPosition("ChildDetailFrameLayout onNetworkChanged isConnected:"+hasNetwork);
            }
        }
    }

    /**
     * Paired with unRegisterBroadcast, guarded by mRegistered.
     */
    private void registerBroadcast() {
        registerScreenBroadcastReceiver();
        NetworkManager.instance().registerNetworkListener(this);
    }

    private void unRegisterBroadcast() {
        unRegisterScreenBroadcastReceiver();
        NetworkManager.instance().unregisterNetworkListener(this);
    }

    /**
     * Shows loading on the view's message queue, then schedules startPlayVideo after
     * START_VIDEO_DELAY_MS. An earlier pending start is replaced, so bursts of screen-on and
     * network-restore events cause a single start.
     */
    public void postStartVideo(){
        post(new Runnable() {
            @Override
            public void run() {
                if (mVideoManager != null) {
                    mVideoManager.setLoadingCenterView("");
                    mVideoManager.showLoading();
                }
            }
        });
        if(mHandler!=null){
            mHandler.removeMessages(ChildDetailFrameLayout.MSG_START_VIDEO);
            mHandler.sendEmptyMessageDelayed(ChildDetailFrameLayout.MSG_START_VIDEO,ChildDetailFrameLayout.START_VIDEO_DELAY_MS);
        }
    }

    /**
     * Used by DetailDelayManager, which holds this view only between onResume and onPause.
     */
    @Override
    public DetailDelayManager.IDelayManagerDetailVideoManagerInterface getVideoManager() {
        return mVideoManager;
    }
}
