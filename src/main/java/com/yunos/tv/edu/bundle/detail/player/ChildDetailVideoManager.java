package com.yunos.tv.edu.bundle.detail.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aliyun.video.charge.ChargeUtils;
import com.ut.mini.IUTPageTrack;
import com.yunos.playvideo.entity.LoadingInfo;
import com.yunos.tv.app.tools.IYoukuYKTKCallback;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.tools.DeviceInfo;
import com.yunos.tv.app.widget.style.inflater.NativeLayoutInflater;
import com.yunos.tv.common.common.Logger;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.activity.BaseActivity2;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.activity.ChildDetailActivity;
import com.yunos.tv.edu.bundle.detail.view.SerialMenuLinearLayout;
import com.yunos.tv.edu.imageloader.BitmapLoaderUtil;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.manager.BroadcastHelper;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.DbProgramManager;
import com.yunos.tv.edu.manager.DetailDelayManager;
import com.yunos.tv.edu.manager.VideoManager;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.player.UserViewMediaController;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ProgramRBOHelper;
import com.yunos.tv.edu.utils.SequenceUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.utils.VersionUtils;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.player.ad.VideoEvent;
import com.yunos.tv.player.data.TaoTvPlaybackInfo;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TaotvVideoInfo;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.top.YouKuPlaybackInfo;
import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;
import com.yunos.tv.playvideo.manager.DrmTrackManager;
import com.yunos.tv.playvideo.manager.PlayerTrackManager;
import com.yunos.tv.playvideo.utils.AppMonitorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yunos.media.drm.interfc.DrmManager;

/**
 * Detail-page player manager for child programs. It binds one ProgramRBO through
 * setCurrentProgramRBO, routes playback to the Taotv or Youku path by getShow_from(), and times
 * the trailer and preload messages on its handler. Most methods read mProgramRBO, so call
 * setCurrentProgramRBO before any playback method.
 */
public class ChildDetailVideoManager extends VideoManager implements DetailDelayManager.IDelayManagerDetailVideoManagerInterface {
    private static final String TAG = "ChildDetailVideoManager";

    public static final int MSG_PLAY_DELAY = 257 + 4;
    public static final int TIME_PLAY_DELAY = 100;
    static final int MSG_TRAILER_TIP = 259;
    public static final int MSG_START_LOGIN = 8193;
    public static final int MSG_POST_CHECK_NEED_PAY = 8194;
    static final int MSG_PRE_LOAD = 260;

    private boolean mIsFirstPlaying = true;
    private boolean isLastPlaying = false;

    private boolean mMediaControllerFirstHide = true;
    private boolean mIsNeedShowDefaultBanner = false;
    private boolean mIsAlreadyShowLogin = false;
    boolean needShowToast = false;
    private ITitleChangedListener mTitleChangedListener = null;

    public interface ITitleChangedListener {
        void changed(String title);
    }

    public boolean isNeedShowToast() {
        return needShowToast;
    }

    public void setNeedShowToast(boolean needShowToast) {
        this.needShowToast = needShowToast;
    }

    private boolean isNeedShowSkipHead = true;
    private Context mContext;
    private ProgramRBO mProgramRBO;
    private SerialMenuLinearLayout mSerialLinearLayout;
    private ProgramRBOHelper mChildDetailProgramRBOHelper;
    private DrmTrackManager mTrackManager;

    private List<SequenceRBO> mSequenceList;
    private ViewGroup mTipContainer;

    public boolean isNeedShowSkipHead() {
        return isNeedShowSkipHead;
    }

    public void setIsNeedShowSkipHead(boolean isNeedShowSkipHead) {
        this.isNeedShowSkipHead = isNeedShowSkipHead;
    }

    public ProgramRBO getmProgramRBO() {
        return mProgramRBO;
    }

    public Context getmContext() {
        return mContext;
    }

    private BitmapLoaderUtil.BitmapWrapper mShowThumbBitmap = null;
    private boolean isNeedShowTrailerToast = false;
    private ArrayList<VideoManager.VideoStateChangedListener> mVideoStateChangedListeners = new ArrayList();

    public void setNeedShowTrailerToast(boolean isNeedShowTrailerToast) {
        this.isNeedShowTrailerToast = isNeedShowTrailerToast;
    }

    public boolean ismIsNeedShowDefaultBanner() {
        return mIsNeedShowDefaultBanner;
    }

    public void setmIsNeedShowDefaultBanner(boolean mIsNeedShowDefaultBanner) {
        this.mIsNeedShowDefaultBanner = mIsNeedShowDefaultBanner;
    }

    @Override
    protected void initVideoView(List<View> controllers) {
        super.initVideoView(controllers);
        setSoundModeView(R.layout.sound_mode_cover);
    }

    public ChildDetailVideoManager(final Context context, AttributeSet attrs, View rootView, NativeLayoutInflater inflater) {
        super(context, attrs, rootView, inflater);

        mSerialLinearLayout = (SerialMenuLinearLayout) rootView.findViewById(R.id.root_layout);
        mChildDetailProgramRBOHelper = ProgramRBOHelper.getInstance();

        if (mMediaController != null) {
            mMediaController.setOnHideListener(new UserViewMediaController.onHideListener() {

                @Override
                public void onHide() {
                    android.util.Log.d(TAG, "onHide mediacontroller");
                    // the sound mode tip is only offered after the first hide
                    if (mMediaControllerFirstHide) {
                        // Cleared before the tip is shown, so later hides never show it again.
                        mMediaControllerFirstHide = false;
                        if (mMediaController != null) {
                            mMediaController.showSoundModeTipIfNeed();
                        }
                    }

                }
            });
        }

    }

    public void setTitleChangedListener(ITitleChangedListener listener) {
        this.mTitleChangedListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_TRAILER_TIP:
                showEndToast();
                break;
            case MSG_PRE_LOAD:
                preLoad();
                break;
            // Retry message. It stops playback, then replays the selected episode from the saved
            // lastplayPosition instead of from the start.
            case MSG_RETRY_PLAY:
                android.util.Log.d(TAG, "handleMessage: retry MSG_RETRY_PLAY : getSelectePos= " + getSelectePos());
                stopVideo();
                if (mProgramRBO == null) {
                    android.util.Log.w(TAG, "handleMessage: MSG_RETRY_PLAY mProgramRBO==null return");
                    break;
                }
                playCurrentProgram(getSelectePos(), false, mProgramRBO.lastplayPosition);
                break;
            // The delayed half of playCurrentProgram. An empty or missing Bundle is ignored and
            // nothing plays.
            case MSG_PLAY_DELAY:
                final Bundle data = msg.getData();
                if (null != data && !data.isEmpty()) {
                    _playCurrentProgram(data.getInt("fileIndex"),
                            data.getBoolean("isstart"), data.getInt("pos"));
                }
                break;

            case 8192:
                sendTvTaobaoBroadcast();
                break;

            case MSG_START_LOGIN:
                if (mContext == null) {
                    android.util.Log.e(TAG, "handleMessage: mContext == null");
                    break;
                }
                Toast.makeText(mContext, mContext.getText(R.string.yingshi_token_valid), Toast.LENGTH_LONG).show();
                LoginManager.instance().startLogin((Activity) mContext, "detail");
                mIsAlreadyShowLogin = true;
                break;

            case MSG_POST_CHECK_NEED_PAY:
                Bundle bundle = msg.getData();
                if (bundle != null && !bundle.isEmpty()) {
                    checkChargeAndJumpToPay(bundle.getInt("fileIndex"));
                }
                break;
        }
    }

    // time left until 3 seconds before the tail
    public int remainDuration() {
        // Example: endTime 600000 ms at position 100000 ms gives 600000 - 3000 - 100000 = 497000
        // ms until the tail toast. The value is negative once the point has passed.
        int remain = (int)(mProgramRBO.endTime - 3*1000 - getCurrentPosition());
        android.util.Log.d(TAG, "remainDurtion currentProgram.endTime=" + mProgramRBO.endTime + " getCurrentPosition()=" + getCurrentPosition() + " remain=" + remain);
        return remain;
    }

    // time left until three quarters of the video are played
    public int remainPreLoad() {
        // Example: duration 1200000 ms at position 300000 ms gives 1200000*3/4 - 300000 = 600000
        // ms until the preload.
        int remain = getVideoDuration() * 3 / 4  - getCurrentPosition();
        android.util.Log.d(TAG, "remainPreLoad remain =" + remain + " getCurrentPosition()=" + getCurrentPosition());
        return remain;
    }

    private void resetHuashuTrailerTimer() {
        if (mHandler == null) {
            return;
        }
        if (!isHuashu() && !isYouku()) {
            return;
        }

        int remainTime = remainDuration();
        boolean isSkipEnd = isNeedSkipTrailerEnd();

        android.util.Log.d(TAG, "detailVideoManager.isNeedSkipTrailerEnd()=" + isNeedSkipTrailerEnd() + " remainTime=" + remainTime + " isSkipEnd=" + isSkipEnd);
        // Only a positive remaining time schedules the tail toast. Seeking past the point means no
        // toast for this episode until the timer is reset.
        if (isSkipEnd && remainTime > 0) {
            mHandler.removeMessages(MSG_TRAILER_TIP);
            mHandler.sendEmptyMessageDelayed(MSG_TRAILER_TIP, remainTime);
        }
    }
    public boolean isNeedSkipTrailerEnd() {
        boolean isSkipEnd = false;
        if (mProgramRBO != null) {
            // Trial viewers of charge programs never skip the tail.
            if (ChargeUtils.isChargeProgram(mProgramRBO.charge) && !ChargeUtils.isBoughtState(mProgramRBO.charge)) {
                android.util.Log.d(TAG, "trial video, no need to skip trialer end");
            } else {
                boolean canSkipEnd = HuazhiIndexUtils.getTrailerIndex() && mProgramRBO.endTime > 0 && mProgramRBO.endTime < getVideoDuration();
                // When getShow_skipTail() is 0, only a TBO VIP may skip the tail. Any other value
                // lets everyone skip, provided the tail lies inside the video duration.
                if (mProgramRBO.getShow_skipTail() == 0) {
                    if (ChargeUtils.isTBOVip(mProgramRBO.charge)) {
                        isSkipEnd = canSkipEnd;
                    } else {
                        android.util.Log.d(TAG, "skipend no tbovip, user config breakEndTime=" + mProgramRBO.breakEndTime);
                    }
                } else {
                    isSkipEnd = canSkipEnd;
                }
            }
        }
        return isSkipEnd;
    }
    private void resetHuashuPreLoadTimer() {
        if (isDonePreLoad()) {
            android.util.Log.d(TAG, "has done pre load job");
            return;
        }

        if (mHandler == null) {
            return;
        }
        int remainTime = remainPreLoad();
        // If the three-quarter point has already passed (remain is zero or less), the preload is
        // triggered at once instead of being delayed.
        if (remainTime > 0) {
            mHandler.removeMessages(MSG_PRE_LOAD);
            mHandler.sendEmptyMessageDelayed(MSG_PRE_LOAD, remainTime);
        } else {
            mHandler.removeMessages(MSG_PRE_LOAD);
            mHandler.sendEmptyMessage(MSG_PRE_LOAD);
        }
    }

    private void preLoad() {
        // Preload is tried only once per episode. playNext and playLoop clear the done flag before
        // they replay.
        if (isDonePreLoad()) {
            return;
        }

        if (mProgramRBO == null) {
            return;
        }

        try {
            int index = SequenceUtils.getNextValidSequence(mProgramRBO, getSelectePos());
            // A next index of 0 is treated as "no next episode", so nothing is preloaded.
            if (index != 0) {
                int tHead = 0;
                String videoId = mProgramRBO.getVideoSequenceRBO_ALL().get(index).playInfo.extVideoStrId;
                if (HuazhiIndexUtils.getTrailerIndex()) {
                    tHead = mProgramRBO.getVideoSequenceRBO_ALL().get(index).head;
                }
                playPreLoad(mProgramRBO.getShow_showName(), videoId, tHead,
                        HuazhiIndexUtils.getHuazhiIndex(mProgramRBO));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marked done even when there is no next episode or the preload threw, so the failure is
        // not retried.
        setIsDonePreLoad(true);
    }

    public void playPreLoad(String name, String fileId, int headTime, int definition) throws Exception {
        PlaybackInfo playbackInfo = prepareParam(name, fileId, "", headTime, definition, true);
        // The preload parameters are only handed on for Huashu sources. For other sources they are
        // built and then discarded.
        if (isHuashu()) {
            setPreLoadVideoInfo(playbackInfo);
        }

    }

    @Override
    public void playNewMalv(int index) {
        android.util.Log.d(TAG, "playNewMalv new:"+index + ", old:"+mProgramRBO.huazhiIndex);
        if(mPlayerTrackManager != null) {
            mPlayerTrackManager.updatePlayPosition(getCurrentPosition());
            mPlayerTrackManager.changeRate(HuazhiIndexUtils.getCurrentRate(index),
                    HuazhiIndexUtils.getCurrentRate(mProgramRBO.huazhiIndex));
        }

        int ratio = HuazhiIndexUtils.getRatioIndex();
        setRatio(ratio);
        mProgramRBO.huazhiIndex = index;
        setDefinition(index, mProgramRBO.lastplayPosition);
    }

    @Override
    public String getSequenceFileId(int position) {
        String videoId = null;
        List<SequenceRBO> sequenceRBOs;
        int playingPosition = 0;
        if (mProgramRBO == null || mProgramRBO.getVideoSequenceRBO_ALL() == null) {
            return videoId;
        }
        sequenceRBOs = mProgramRBO.getVideoSequenceRBO_ALL();
        // playingPosition is fixed at 0, so an empty list returns null. For show type 1 the first
        // sequence is always used, whatever position is passed.
        if (sequenceRBOs.size() <= 0 || sequenceRBOs.size() <= playingPosition) {
            return videoId;
        }
        if (mProgramRBO.getShow_showType() == 1) {
            position = playingPosition;
        }
        if (position >= 0 && position < sequenceRBOs.size()) {
            videoId = sequenceRBOs.get(position).getVideoId();
        }
        return videoId;
    }

    public void setMediacontrollerTitle() {

        if (SequenceUtils.checkProgramSequence(mProgramRBO)) {
            String sequenceName = SequenceUtils.getTitle(mProgramRBO, getSelectePos());
            setMediacontrollerTitle(sequenceName);
            if (mTitleChangedListener != null) {
                mTitleChangedListener.changed(sequenceName);
            }
            int definition = HuazhiIndexUtils.getHuazhiIndex(mProgramRBO);
            setMediacontrollerDefinition(definition);

            LoadingInfo loadingInfo = new LoadingInfo();
            loadingInfo.setTitle(sequenceName);

            String fromYouku = null;
            if (mProgramRBO.getShow_from() == 7 || mProgramRBO.getShow_from() == 9) {
                fromYouku = mContext.getString(R.string.loading_from_youku);
            }
            loadingInfo.setFrom(fromYouku);
            float time = SequenceUtils.getSequenceTimeSeconds(mProgramRBO, getSelectePos());
            // Seconds are rounded up to whole minutes. For example, 61 s shows as 2 and 0 s shows
            // as an empty string.
            long videoTime = (long)Math.ceil(time/60);
            String timeStr = videoTime==0?"":(videoTime+"");
            loadingInfo.setDuration(timeStr);
            loadingInfo.setAge(SequenceUtils.getMinMaxAge(mProgramRBO));

            if (mProgramRBO.getShow_releaseDate_Year() != 0) {
                String juJi = "";
                if (SequenceUtils.isDianshijuOrZongyi(mProgramRBO) && SequenceUtils.getSequenceSize(mProgramRBO) > 1) {
                    String juJiStr;
                    if (mProgramRBO.getShow_showType() == 3) {
                        juJiStr = mContext.getString(R.string.yingshi_juji_info_ji);
                    } else {
                        juJiStr = mContext.getString(R.string.yingshi_juji_info_qi);
                    }

                    int yearResId;
                    if (mProgramRBO.getShow_showType() == 3) {
                        yearResId = R.string.yingshi_juji_info;
                    } else {
                        yearResId = R.string.zongyi_juji_info;
                    }
                    String totalJiStr = "";
                    android.util.Log.d(TAG, "setMediacontrollerTitle: getShow_episodeTotal=" + mProgramRBO.getShow_episodeTotal());
                    if (mProgramRBO.getShow_episodeTotal() > 1) {
                        String quanJi = mProgramRBO.getShow_episodeTotal() + juJiStr
                                + mContext.getString(R.string.yingshi_juji_info_quan);
                        // Dynamic totals show both the full count and the latest episode. Fixed
                        // totals show only the full count.
                        totalJiStr = mProgramRBO.isShow_isDynTotal() ?
                                "（" + quanJi + "/"
                                        + mContext.getString(yearResId, mProgramRBO.getShow_lastSequence()) + juJiStr + ")"
                                : "(" + quanJi + ")";
                    }
                    juJi = totalJiStr;
                }
                loadingInfo.setReleaseInfo(mProgramRBO.getShow_releaseDate_Year() + juJi);

            }

            setLoadingCenterView(loadingInfo.build());
        }
    }


    public void setCurrentProgramRBO(Context context, ProgramRBO rbo) {
        if (context == null || rbo == null) {
            android.util.Log.e(TAG, "setCurrentProgramRBO: context == null || programRBO == null");
            return;
        }
        mContext = context;
        mProgramRBO =  rbo;
        // Gives each newly bound program 6 empty URL slots. fillDefinitionUrl indexes this array
        // by definition value.
        mProgramRBO.videoUrls = new String[6];
        mChildDetailProgramRBOHelper.bindProgram(mProgramRBO);
        mSequenceList = mProgramRBO.getVideoSequenceRBO_ALL();
        // 3D programs turn net adaption off when the global setting is "disable".
        if (mProgramRBO.is3D() && ("disable".equals(AppSettings.adoplayer_netadaption))) {
            android.util.Log.d(TAG, "setCurrentProgram playType=1 setNetAdaption:disable");
            setNetAdaption("disable");
        }
    }

    public ProgramRBO getProgramRBO(){
        return mProgramRBO;
    }

    @Override
    public void fullScreen() {
        super.fullScreen();
        setMediacontrollerTitle();
        if (isVideoPlaying() && mIsFirstPlaying) {
            mIsFirstPlaying = false;
            showUserView("up");
        }
    }

    @Override
    public void unfullScreen() {
        super.unfullScreen();
        setMediacontrollerTitle();
    }

    @Override
    public void release() {
        super.release();
        BitmapLoaderUtil.closeBitmapSafely(mShowThumbBitmap);
        mShowThumbBitmap = null;

        if (mMediaController != null) {
            mMediaController.hideSoundModeTip();
        }
        releasePlayerTrack();
    }

    public void resumePlay() {
        android.util.Log.w(TAG, "#resumePlay() isNetworkAvailable=" + isNetworkAvailable());
        if (!isNetworkAvailable()) {
            return;
        }
        if (isVideoPlaying() == true) {
            setPlayingBg();
            android.util.Log.w(TAG, "resumePlay() mVideoView already playing");
            return;
        }
        if (isVideoPaused()) {
            startVideo();

        } else if (mProgramRBO != null) {
            if (isCompleted) {
                // A purchased program that stopped before its last episode continues from the
                // current episode instead of restarting at the first valid one.
                if(ChargeUtils.isPurchased(mProgramRBO) && getSelectePos() != SequenceUtils.getSequenceSize(mProgramRBO) -1){
                    isCompleted = false;
                }
            }
            if (isCompleted) {
                int index = SequenceUtils.getValidSequence(mProgramRBO, 0);
                android.util.Log.d(TAG, "resumePlay: first valid sequence =" + index);
                playCurrentProgram(index, true, 0);
            } else {
                playCurrentProgram(getSelectePos(), false, mProgramRBO.lastplayPosition);
            }
        }
    }

    @Override
    public void onActivityResume() {
        setmIsNeedShowDefaultBanner(true);
        android.util.Log.d(TAG, "onActivityResume: mIsNeedShowDefaultBanner=" + ismIsNeedShowDefaultBanner());
        super.onActivityResume();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        android.util.Log.d(TAG, "onActivityStop: ");
        setmIsNeedShowDefaultBanner(false);
        hideAll();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }

    public void saveHistory() {
        if (isVideoInPlaybackState() == false) {
            return;
        }

        mProgramRBO.lastplayFileName = SequenceUtils.getCurrentSequenceName(mProgramRBO
                , getSelectePos());
        mProgramRBO.startPlayTime = playStartTime;
        mProgramRBO.endPlayTime = System.currentTimeMillis() / 1000;

        if (isVideoPlaying() || isVideoPaused()) {
            int curPos = getCurrentPosition();
            android.util.Log.d(TAG, "saveHistory mVideoView.getCurrentPosition() =" + curPos);
            // A position of 0 keeps the previously saved position, so an episode that hasn't
            // started yet doesn't wipe its saved resume point.
            if (curPos > 0) {
                mProgramRBO.lastplayPosition = curPos;
            }
        } else {
            android.util.Log.w(TAG, "saveHistory mVideoView.isPlaying() is false!");
        }

        DbProgramManager.getInstance().saveProgram(mProgramRBO.getProgram());
    }

    @Override
    public void saveLastPlayPosition(final String from) {
        if (isVideoPlaying() || isVideoPaused() || isAdPlaying()) {
            android.util.Log.d(TAG, "saveLastPlayPosition mVideoView.getCurrentPosition() =" + getCurrentPosition());
            _saveLastPlayPosition(getCurrentPosition(), from);
        } else {
            android.util.Log.w(TAG, "saveLastPlayPosition mVideoView.isPlaying() is false! from:" + from);
        }

    }

    void _saveLastPlayPosition(int lastPlayPos, final String from) {
        if (null == mProgramRBO || lastPlayPos < 0) {
            return;
        }

        // Positions reported while an ad is playing are not saved, so the ad time doesn't
        // overwrite the episode position.
        if (isAdPlaying()) {
            android.util.Log.w(TAG, "_saveLastPlayPosition ad playing");
            return;
        }
        mProgramRBO.lastplayPosition = lastPlayPos;
        mProgramRBO.lastplayFileName = SequenceUtils.getCurrentSequenceName(mProgramRBO,
                getSelectePos());
        mProgramRBO.duration = getVideoDuration();
        android.util.Log.d(TAG, String.format(
                "saveLastPlayPosition(): lastPlayPos:%d, currentProgram.id:%s, currentProgram.name:%s, from:%s,isAdComplete=%b",
                lastPlayPos, mProgramRBO.getShow_showId(), mProgramRBO.getShow_showName(),
                from, isAdComplete()));
        mProgramRBO.startPlayTime = playStartTime;
        mProgramRBO.endPlayTime = System.currentTimeMillis() / 1000;

        // These four sources pass true to updateProgram. Every other source passes false.
        if ("onPause".equals(from) || "onComplete".equals(from) || "playNew".equals(from) || "onStop".equals(from)) {
            DbProgramManager.getInstance().updateProgram(mProgramRBO.getProgram(), true);
        } else {
            DbProgramManager.getInstance().updateProgram(mProgramRBO.getProgram(), false);
        }

        if(this.mPlayerTrackManager != null && from.equals("PlayerRecommendForm onItemClick")) {
            mPlayerTrackManager.updatePlayPosition(lastPlayPos);
        }
    }

    public void sendTvTaobaoBroadcast() {
        if (AppSettings.isPoorPerformanceDevice()) {
            android.util.Log.d(TAG, "PoorPerformanceDevice don't send tv taobao broadcast");
            return;
        }
        if (mHandler == null) {
            android.util.Log.w(TAG, "sendTvTaobaoBroadcast mHandler==null");
            return;
        }
        if (mProgramRBO != null && ChargeUtils.isTBOVip(mProgramRBO.charge)) {
            android.util.Log.d(TAG, "isTBOVip true, NO NEED TVTAOBAO");
            return;
        }
        // Resends the broadcast and re-arms itself every 5 s through message 8192, handled in
        // handleMessage. It stops once one of the guards above returns early.
        mHandler.removeMessages(8192);
        BroadcastHelper.sendBroadcast(this, mProgramRBO == null ? null:mProgramRBO);
        mHandler.sendEmptyMessageDelayed(8192, 5000);
    }

    public void saveErrorLastPlayPosition(int lastPlayPos, String from) {

    }

    public void sendImmversive(int selfCurrentPosition) {

    }

    @Override
    public void onVideoStateChange(int stateCode) {
        super.onVideoStateChange(stateCode);
        notifyVideoStateChanged(stateCode);
        // While the "esc" view is showing, any state change that isn't a pause stops playback, so
        // the video doesn't run behind that view.
        if (isUserViewShowing("esc") && !isVideoPaused()) {
            hideAllCenterView();
            stopVideo();
        }
        // A charge program that is not purchased gets its default banner re-shown (hide, then
        // show) on the first render or after a resume, and only once for each time the flag is
        // set.
        if ((ismIsNeedShowDefaultBanner() || mIsFirstPlaying)
                && stateCode == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                && ChargeUtils.isChargeAndNotPurchased(mProgramRBO)) {
            hideUserView("default");
            showUserView("default");
            setmIsNeedShowDefaultBanner(false);
        }
        if (stateCode == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mIsFirstPlaying) {
            if (isFullScreen()) {
                showUserView("up");
                // mIsFirstPlaying is only cleared in full screen, so the "up" view is still shown
                // on a later fullScreen() call.
                mIsFirstPlaying = false;
            }
            saveHistory();
        }
        if (stateCode == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            showHeaderToast();
            // isLastPlaying detects the change into rendering. Timers are armed only on the first
            // rendering-start after some other state, and any other state cancels both pending
            // timers.
            if (!isLastPlaying) {
                if (null != mHandler) {
                    resetHuashuTrailerTimer();
                    // Preload timing is scheduled 5 s after rendering starts, not at once.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            resetHuashuPreLoadTimer();
                        }
                    }, 5000);
                }
            }
            isLastPlaying = true;
        } else {
            if (isLastPlaying) {
                if (null != mHandler) {
                    mHandler.removeMessages(MSG_TRAILER_TIP);
                    mHandler.removeMessages(MSG_PRE_LOAD);
                }
            }
            isLastPlaying = false;
        }
    }

    @Override
    public void onVideoSeekComplete() {
        super.onVideoSeekComplete();
        resetHuashuTrailerTimer();
        resetHuashuPreLoadTimer();
    }

    public int getValidAction() {
        return 0;
    }

    private void playLoop() {
        setmIsNeedShowDefaultBanner(true);
        hideUserView("default");
        setNeedShowTrailerToast(true);
        setIsNeedShowSkipHead(true);
        setIsDonePreLoad(false);
        playCurrentProgram(getSelectePos(), true, 0);
    }

    @Override
    public void playNext(String from) {
        super.playNext(from);
        if (isSingleLoop()) {
            playLoop();
            return;
        }

        if (mProgramRBO == null) {
            android.util.Log.e(TAG, "playNext error! currentProgram is null.");
            return;
        }

        int sequence = SequenceUtils.getNextValidSequence(mProgramRBO,
                getSelectePos());
        // A next index of 0, or one that is not after the current episode, means the series is
        // finished.
        if (sequence != 0 && sequence > getSelectePos()) {
            isCompleted = false;
        } else {
            isCompleted = true;
        }
        boolean isTv = SequenceUtils.isDianshijuOrZongyi(mProgramRBO);
        boolean isNeedBuy = checkNeedBuy(isTv, sequence);
        if (isNeedBuy) {
            android.util.Log.d(TAG, "playNext: checkNeedBuy index=" + sequence);
            UtHelper.ChargeInfo utInfo = new UtHelper.ChargeInfo();
            utInfo.albumId = mProgramRBO.getAlbumId();
            utInfo.showName = mProgramRBO.getShow_showName();
            utInfo.fileId = SequenceUtils.getSequenceFileId(mProgramRBO,
                    getSelectePos());
            utInfo.sequenceName = String.valueOf(SequenceUtils.getSequenceName(
                    mProgramRBO, getSelectePos()));
            if (mContext instanceof BaseActivity2) {
                ((BaseActivity2)mContext).setUTFromAct("preview");
            }
            ChargeActivityManager.startActivityForChargeType(mContext,
                    mProgramRBO.charge.packageId, null, utInfo);
            // The episode the user is being asked to buy becomes selected and playback is marked
            // completed, so a resume doesn't replay the previous episode.
            setSelectePos(sequence);
            setCompleted(true);
        } else {
            if (isTv) {
                // A finished series goes back to episode 0 with position 0 saved and shows the
                // "esc" view. Nothing auto-plays.
                if (isCompleted) {
                    setSelectePos(0);
                    _saveLastPlayPosition(0, "playNext");
                    showUserView("esc");
                } else {
                    setmIsNeedShowDefaultBanner(true);
                    hideUserView("default");
                    setNeedShowTrailerToast(true);
                    setIsNeedShowSkipHead(true);
                    setIsDonePreLoad(false);
                    playCurrentProgram(sequence, true, 0);
                }
            } else {
                // Films never continue. After completion they reset to the start and show the
                // "esc" view.
                android.util.Log.d(TAG, "playNext go to play dianying at start.");
                isCompleted = true;
                setNeedShowTrailerToast(true);
                setIsNeedShowSkipHead(true);
                setSelectePos(0);
                _saveLastPlayPosition(0, "playNext");
                showUserView("esc");
            }
            playerTrackComplete(false, "normal");
        }
    }

    /**
     * Defaults to true. For charge programs that are not purchased, only TV-type programs with an
     * index in range can be cleared by the per-sequence free check. Non-TV programs, and indices
     * out of range, always need buying. Purchased or free programs never do.
     */
    public boolean checkNeedBuy(boolean isTv, int sequence) {
        boolean isNeedBuy = true;
        if (ChargeUtils.isChargeAndNotPurchased(mProgramRBO)) {
            if (isTv) {
                if (sequence >= 0 && sequence < mProgramRBO.getVideoSequenceRBO_ALL().size()) {
                    long zhu = mProgramRBO.getVideoSequenceRBO_ALL().get(sequence).sequence;
                    android.util.Log.d(TAG, "checkNeedBuy nextIndex:" + sequence + ", sequence:" + zhu);
                    isNeedBuy = !ChargeUtils.isProgramSequenceFree(mProgramRBO.charge, zhu);
                }
            }
        } else {
            isNeedBuy = false;
        }
        android.util.Log.d(TAG, "checkNeedBuy " + isNeedBuy);
        return isNeedBuy;
    }

    public void showHeaderToast() {
        if ((isYouku() || isHuashu()) && isCanShowSkipHead()) {
            Toast toast = Toast.makeText(EduApplication.getApplication(),
                    ResourceUtils.getString(R.string.txt_trailer_head), Toast.LENGTH_SHORT);
            toast.show();
            setIsNeedShowSkipHead(false);
        }
    }

    public void showEndToast() {
        android.util.Log.d(TAG, "showEndToast: ");
        String toastStr = SequenceUtils.isLastSequence(mProgramRBO, getSelectePos())?
                ResourceUtils.getString(R.string.txt_trailer_tail)
                : ResourceUtils.getString(R.string.txt_trailer_next);
        Toast toast = Toast.makeText(EduApplication.getApplication(), toastStr, Toast.LENGTH_SHORT);
        toast.show();
        // For Youku and Huashu sources, the next episode starts automatically 3 s after the tail
        // toast.
        if (isYouku() || isHuashu()) {
            if (null != mHandler) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playNext("showEndToast");
                    }
                }, 3000);
            }
        }
    }

    public boolean isCanSkipHead() {
        boolean isSkipHead = HuazhiIndexUtils.getTrailerIndex()
                && getHeadTimeSDK() > 0;
        android.util.Log.d(TAG, "isCanSkipHead = " + isSkipHead
                + " mHeadTime=" + getHeadTimeSDK());

        return isSkipHead;
    }

    public boolean isCanSkipEnd() {

        boolean isSkipEnd = false;

        if (mProgramRBO != null) {
            boolean canSkipEnd = HuazhiIndexUtils.getTrailerIndex()
                    && getEndTimeSDK() > 0;
            android.util.Log.d(TAG, "isCanSkipEnd = " + canSkipEnd
                    + " breakEndTime=" + mProgramRBO.breakEndTime
                    + " getEndTimeSDK=" + getEndTimeSDK());

            // Same rule as isNeedSkipTrailerEnd, but keyed on breakEndTime and the SDK end time: 0
            // limits skipping to TBO VIPs.
            if (mProgramRBO.breakEndTime == 0) {
                if (ChargeUtils.isTBOVip(mProgramRBO.charge)) {
                    isSkipEnd = canSkipEnd;
                } else {
                    android.util.Log.d(TAG, "no tbovip user config currentProgram.breakEndTime="
                            + mProgramRBO.breakEndTime);
                }
            } else {
                isSkipEnd = canSkipEnd;
            }

        }
        return isSkipEnd;

    }

    public boolean isTrialCharge() {
        boolean isTrial = false;
        if (mProgramRBO == null) {
            android.util.Log.e(TAG, "isTrialCharge currentProgram==null ");
        } else {
            boolean isCharge = mProgramRBO.isChargeProgram();
            boolean isBuy = mProgramRBO.isBoughtState();
            android.util.Log.d(TAG, "isTrialCharge"
                    + " isCharge=" + isCharge
                    + " isBoughtState=" + isBuy);
            if (isCharge && !isBuy) {
                isTrial = true;
            }
        }
        return isTrial;
    }

    public boolean isCanShowSkipHead() {
        boolean isCanShowSkipHead = false;
        if (isYouku() || isHuashu()) {
            boolean istrial = isTrialCharge();
            android.util.Log.d(TAG, "isCanShowSkipHead istrial=" + istrial
                    + " isCanSkipHead()=" + isCanSkipHead()
                    + " isNeedShowSkipHead()=" + isNeedShowSkipHead());
            if (!istrial && isCanSkipHead() && isNeedShowSkipHead()) {
                isCanShowSkipHead = true;
            }
        }
        android.util.Log.d(TAG, "isCanShowSkipHead = " + isCanShowSkipHead);
        return isCanShowSkipHead;
    }

    public boolean isNeedShowTrailerHeaderToast() {
        return mProgramRBO != null && isNeedShowTrailerToast && isNeedSkipTrailerHeader();
    }

    public boolean isNeedSkipTrailerHeader() {
        boolean isSkipHead = false;

        if (mProgramRBO != null) {
            if (ChargeUtils.isChargeProgram(mProgramRBO.charge) && !ChargeUtils.isBoughtState(mProgramRBO.charge)) {
                android.util.Log.d(TAG, "trial video, no need to skip trialer header ");
                return false;
            }

            if (HuazhiIndexUtils.getTrailerIndex() && mProgramRBO.startTime > 0
                    && getCurrentPosition() < mProgramRBO.startTime) {
                isSkipHead = true;
            }
        }

        return isSkipHead;
    }

    public boolean playPrev() {

        return false;
    }

    @Override
    public void stopVideo() {
        if (null != mHandler) {
            // A queued MSG_PLAY_DELAY is dropped here so a stop isn't followed by a delayed start
            // that was queued earlier.
            mHandler.removeMessages(MSG_PLAY_DELAY);
        }
        super.stopVideo();
    }

    /**
     * Stops the video without dropping MSG_PLAY_DELAY. playCurrentProgram posts this stop at 80 ms
     * and its play message at 100 ms, so going through the overridden stopVideo would cancel the
     * play it just queued.
     */
    private void _superStop() {
        super.stopVideo();
    }

    public void playCurrentProgram(int fileIndex, boolean isstart, int pos) {
        // Returns without doing anything when there is no network or no program. On success it
        // also clears pending retry and play messages and applies the saved ratio.
        if (!checkBeforePlay()) {
            android.util.Log.e(TAG, "playCurrentProgram: error");
            return;
        }
        android.util.Log.d(TAG, "playCurrentProgram() called with: "
                + "fileIndex = [" + fileIndex + "], isstart = [" + isstart + "], pos = [" + pos + "]");
        setSelectePos(fileIndex);
        setMediacontrollerTitle();
        showLoading();
        setBgBlack();
        // The stop runs at 80 ms and the play message fires at TIME_PLAY_DELAY (100 ms), so the
        // old stream is always stopped first. checkBeforePlay has already removed pending play
        // messages, so quick repeated calls end up playing only the last requested episode.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _superStop();
            }
        }, 80);

        // The episode index, the start flag and the position travel in the message Bundle under
        // the keys that handleMessage reads back: "fileIndex", "isstart" and "pos".
        Message message = mHandler.obtainMessage(MSG_PLAY_DELAY);
        Bundle data = new Bundle();
        data.putInt("fileIndex", fileIndex);
        data.putBoolean("isstart", isstart);
        data.putInt("pos", pos);
        message.setData(data);
        mHandler.sendMessageDelayed(message, TIME_PLAY_DELAY);
    }

    private void _playCurrentProgram(int fileIndex, boolean isstart, int pos) {
        setVideoViewFrom(mProgramRBO.getShow_from());

        // Source 0 goes to the Taotv path and sources 7 and 9 go to the Youku path. Any other
        // value plays nothing, and no error is shown.
        switch (mProgramRBO.getShow_from()) {
            case 0:
                playTaotvVideo(fileIndex, isstart, pos);
                break;
            case 7:
            case 9:
                playYoukuVideo(fileIndex, isstart, pos);
                break;
            default:
                break;
        }
    }

    private boolean checkBeforePlay() {
        boolean canPlay = false;
        if (!isNetworkAvailable()) {
            return canPlay;
        }

        if (mProgramRBO == null) {
            return canPlay;
        }

        if (mHandler != null) {
            mHandler.removeMessages(MSG_RETRY_PLAY);
            mHandler.removeMessages(MSG_PLAY_DELAY);
        }
        canPlay = true;
        setRatio(HuazhiIndexUtils.getRatioIndex());
        return canPlay;
    }

    private void setLastplayPositionFromPlayYoukuVideo(int pos) {
        mProgramRBO.lastplayPosition = pos;
    }

    private void playYoukuVideo(final int fileIndex, final boolean isstart, final int pos) {
        if (!isNetworkAvailable()) {
            return;
        }
        setLastplayPositionFromPlayYoukuVideo(pos);

        try {
            YouKuPlaybackInfo youkuPlaybackInfo = new YouKuPlaybackInfo();
            SequenceRBO sequenceRBO = mProgramRBO.getSequenceRBO(fileIndex);
            youkuPlaybackInfo.putValue("video_type", 1);
            youkuPlaybackInfo.putValue("need_ad", false);
            youkuPlaybackInfo.putValue("retry_count", mGetMtopRetryCounter == null? 0:(mGetMtopRetryCounter.getRetryCount()));
            youkuPlaybackInfo.putValue("program_id", mProgramRBO.getProgramId());
            youkuPlaybackInfo.putValue("filed_id", sequenceRBO.getVideoId());
            youkuPlaybackInfo.putValue("position", isstart ? 0 : pos);

            int huazhi = HuazhiIndexUtils.getSavedHuazhiIndex();
            // A saved index of 5 is sent as 0, and any value of 0 or less is sent as 0.
            if (huazhi == 5) {
                huazhi = 0;
            }
            youkuPlaybackInfo.putValue("definition", huazhi>0?huazhi:0);

            android.util.Log.d(TAG, "geteYoukuInfo: youku string=" + youkuPlaybackInfo.toString());
            if (mMTopPlayerTrackInfo != null) {
                mMTopPlayerTrackInfo.ykvid = sequenceRBO.getVideoId();
            }
            mYoukuPlayInfo = youkuPlaybackInfo;
        } catch (Exception e) {
            handleMtopException(e);
        }
        // Without a Youku login, empty tokens are used and playback info is set at once. With a
        // login, setVideoInfo only runs inside the asynchronous token callback, and a failure
        // shows an error without playing.
        if (!LoginManager.instance().isLogin()) {
            try {
                setYoukuUri(fileIndex, isstart, pos, "", "");
            } catch (Exception e) {
                handleMtopException(e);
            }
            setVideoInfo(mYoukuPlayInfo);
        } else {
            LoginManager.instance().requestYoukuToken(new IYoukuYKTKCallback() {
                @Override
                public void onSuccessPSToken(String pToken, String sToken) {
                    try {
                        setYoukuUri(fileIndex, isstart, pos, pToken, sToken);
                    } catch (Exception e) {
                        handleMtopException(e);
                    }
                    setVideoInfo(mYoukuPlayInfo);
                }

                @Override
                public void onFail(int error) {
                    showYingshiError(ErrorCodes.MTOP_YOUKU_YKTYK_FAIL.getCode(),
                            ResourceUtils.getString(R.string.child_youku_pstoken_error,
                                    error));
                }
            });
        }
    }

    public String setYoukuUri(int fileIndex, final boolean isstart, final int pos
            , String pToken, String sToken) throws Exception {
        if (!SequenceUtils.checkProgramSequence(mProgramRBO)) {
            return null;
        }
        List<SequenceRBO> sequenceRBOs = mProgramRBO.getVideoSequenceRBO_ALL();
        int sequencesSize = sequenceRBOs.size();
        // Out-of-range indices are clamped, not rejected. For example, -1 becomes 0, and 7 becomes
        // 4 in a list of 5.
        if (fileIndex < 0) {
            android.util.Log.w(TAG, "#setupYoukuParams fileIndex < 0");
            fileIndex = 0;
        } else if (fileIndex >= sequencesSize) {
            android.util.Log.w(TAG, "#setupYoukuParams fileIndex out of bounds");
            fileIndex = sequencesSize -1;
        }
        SequenceRBO sequenceRBO = sequenceRBOs.get(fileIndex);

        android.util.Log.d(TAG,
                "#setupYoukuParams");

        if (sequenceRBO == null || TextUtils.isEmpty(sequenceRBO.getVideoId())) {
            throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
        }

        try {
            YouKuPlaybackInfo youkuPlaybackInfo = new YouKuPlaybackInfo();
            youkuPlaybackInfo.putValue("video_type", 1);
            youkuPlaybackInfo.putValue("need_ad", false);
            youkuPlaybackInfo.putValue("retry_count", mGetMtopRetryCounter == null? 0:(mGetMtopRetryCounter.getRetryCount()));
            youkuPlaybackInfo.putValue("program_id", mProgramRBO.getProgramId());
            youkuPlaybackInfo.putValue("filed_id", sequenceRBO.getVideoId());
            youkuPlaybackInfo.putValue("position", isstart ? 0 : pos);
            youkuPlaybackInfo.putValue("ptoken", pToken);
            youkuPlaybackInfo.putValue("stoken", sToken);

            int hz = HuazhiIndexUtils.getSavedHuazhiIndex();
            if (hz == 5) {
                hz = 0;
            }
            youkuPlaybackInfo.putValue("definition", hz>0?hz:0);

            android.util.Log.d(TAG, "geteYoukuInfo: youku string=" + youkuPlaybackInfo.toString());
            if (mMTopPlayerTrackInfo != null) {
                mMTopPlayerTrackInfo.ykvid = sequenceRBO.getVideoId();
            }

            mYoukuPlayInfo = youkuPlaybackInfo;

            return youkuPlaybackInfo.toString();
        } catch (Exception e) {
            handleMtopException(e);
            android.util.Log.e(TAG, "geteYoukuInfo: ----CAN NOT PLAY YOUKU----");
            return "";
        }
    }

    private void playTaotvVideo(int fileIndex, final boolean isstart, final int pos) {
        android.util.Log.d(TAG, "#playTaotvVideo");
        int position = isstart ? 0 : pos;
        try {
            checkYingshiParam(fileIndex, pos);
            PlaybackInfo playbackInfo = prepareParam(mProgramRBO.getShow_showName(),
                    mProgramRBO.fileId, "",
                    position,
                    HuazhiIndexUtils.getHuazhiIndex(mProgramRBO),
                    false);

            setVideoInfo(playbackInfo);
        } catch (Exception e) {
            handleMtopException(e);
        }

    }

    private PlaybackInfo prepareParam(String name, String fileId, String vid, int position, int definition, boolean isPreload) throws Exception {
        TaoTvPlaybackInfo result = new TaoTvPlaybackInfo();
        // A non-empty vid takes precedence, and the file id is then not sent.
        if (!TextUtils.isEmpty(vid)) {
            result.putValue("video_play_info", vid);
        } else if (!TextUtils.isEmpty(fileId)) {
            result.putValue("filed_id", fileId);
        }

        result.putValue("position", position);
        result.putValue("video_type", 1);
        result.putValue("definition", definition);
        result.putValue("name", name);
        result.putValue("pre_load_video", isPreload);
        result.putValue("token", LoginManager.instance().getToken());
        result.putValue("need_ad", false);

        android.util.Log.d(TAG, "playurl=" + result.toString() + " isAdComplete=" + isAdComplete());
        return result;
    }

    private PlaybackInfo prepareParam(String name, String programId, String fileId, String vid, int position, int definition, boolean isCharge, boolean isPreload) throws Exception {
        TaoTvPlaybackInfo result = new TaoTvPlaybackInfo();
        if (!TextUtils.isEmpty(vid)) {
            result.putValue("video_play_info", vid);
        } else if (!TextUtils.isEmpty(fileId)) {
            result.putValue("program_id", programId);
            result.putValue("filed_id", fileId);
        }

        result.putValue("token", LoginManager.instance().getToken());
        result.putValue("video_type", 1);
        result.putValue("position", position);
        result.putValue("definition", definition);
        result.putValue("name", name);
        result.putValue("pre_load_video", isPreload);
        // This overload also marks the ad as complete as a side effect.
        setAdComplete(true);
        Logger.d(TAG, "playurl=" + result.toString() + " isAdComplete=" + isAdComplete() + " isTBOVip=" + isCharge);
        return result;
    }

    public void checkYingshiParam(int fileIndex, int pos) throws Exception {
        String fileId = "";
        int index = fileIndex;
        if (index < 0) {
            index = 0;
        }

        List<SequenceRBO> sequenceRBOs = mProgramRBO.getVideoSequenceRBO_ALL();
        if (null != sequenceRBOs && sequenceRBOs.size() > 0) {
            // Unlike setYoukuUri, an index past the end wraps to 0 here instead of being clamped
            // to the last entry.
            if (index >= sequenceRBOs.size()) {
                index = 0;
            }
            SequenceRBO sequenceRBO = sequenceRBOs.get(index);
            if (sequenceRBO != null) {
                fileId = sequenceRBO.getVideoId();
                // head and tail are scaled by 1000 into startTime and endTime. For example, head
                // 45 gives 45000.
                mProgramRBO.startTime = sequenceRBO.head * 1000L;
                mProgramRBO.endTime = sequenceRBO
                        .tail * 1000L;
            }

            mProgramRBO.lastplayFileName = mProgramRBO
                    .getFileNameByIndex(index);

        } else {
            android.util.Log.e(TAG,
                    String.format(
                            "playCurrentProgram(1):  getVideoSequenceRBO_ALL()&tags error! fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s",
                            fileIndex, mProgramRBO.getShow_from(),
                            mProgramRBO.getShow_showId(),
                            mProgramRBO.getShow_showName()
                    ));
        }
        android.util.Log.d(TAG, "fileId_temp=" + fileId);
        // An empty file id, or the literal "0", is rejected with MTOP_FILEID_INVALID before any
        // playback info is built.
        if (TextUtils.isEmpty(fileId) || fileId.equals("0")) {
            android.util.Log.w(TAG,
                    String.format(
                            "playCurrentProgram(): fileId error! fileId:%s, fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s",
                            fileId, fileIndex, mProgramRBO.getShow_from(),
                            mProgramRBO.getShow_showId(),
                            mProgramRBO.getShow_showName()
                    ));
            throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
        }

        // Only sources 0 and 1 pass. Anything else throws MTOP_FROM_INVALID.
        if (mProgramRBO.getShow_from() != 0
                && mProgramRBO.getShow_from() != 1) {
            android.util.Log.e(TAG, "playCurrentProgram():  from error! currentProgram.from:"
                    + mProgramRBO.getShow_from());
            throw new MTopException(ErrorCodes.MTOP_FROM_INVALID);
        }

        mProgramRBO.fileId = fileId;
        mProgramRBO.lastplayPosition = pos;
        android.util.Log.d(TAG, String.format(
                "playCurrentProgram() before getMTOPData: currentProgram.name:%s, fileId:%s, from:%d",
                mProgramRBO.getShow_showName(), mProgramRBO.fileId,
                mProgramRBO.getShow_from()
        ));
    }

    private void fillDefinitionUrl(OttVideoInfo info) {
        if (null != mProgramRBO && null != mProgramRBO.videoUrls && null != info
                && null != info.getDefinitions()) {
            List<Definition> defs = info.getDefinitions();
            Logger.d(TAG, "fillDefinitionUrl size=" + defs.size());
            for (int i = 0; i < defs.size(); i++) {
                int key = defs.get(i).definition;
                // The definition value is used directly as an index into videoUrls.
                // setCurrentProgramRBO sizes that array to 6, so a definition outside 0..5 throws
                // ArrayIndexOutOfBoundsException.
                mProgramRBO.videoUrls[key] = defs.get(i).getUrl();
                Logger.d(TAG, "fillDefinitionUrl def=" + key + " url=" + defs.get(i).getUrl());
            }
        }
    }
    @Override
    public void onMtopInfoReady(OttVideoInfo info) {
        super.onMtopInfoReady(info);

        android.util.Log.d(TAG, "onMtopInfoReady ");

        if(mPlayerTrackManager != null) {
            mPlayerTrackManager.setCurrentRate(HuazhiIndexUtils.getCurrentRate(mProgramRBO.huazhiIndex));
        }

        // Clears every definition URL from the previous episode before fillDefinitionUrl writes
        // the new ones, so no slot keeps a URL from earlier media.
        Arrays.fill(mProgramRBO.videoUrls, "");
        mYoukuPlayInfo = null;
        if (info instanceof TaotvVideoInfo) {
            TaotvVideoInfo taotvInfo = (TaotvVideoInfo) info;
            fillDefinitionUrl(info);

            try {
                if (!TextUtils.isEmpty(taotvInfo.getDrmToken())) {
                    mProgramRBO.drmToken = taotvInfo.getDrmToken();
                    android.util.Log.d(TAG, "===currentProgram.drmToken=has==");
                } else {
                    android.util.Log.e(TAG, "==drmToken null===");
                }
                TaotvVideoInfo.HttpDns dns = taotvInfo.getDns();
                if (dns != null && !TextUtils.isEmpty(dns.tvHost)) {
                    mProgramRBO.httpDns = "#EXT-X-HTTPDNS:VERSION="
                            + "1.0" + ","
                            + "METHOD=" + dns.method + ","
                            + " DNS=" + dns.tvHost + ","
                            + " URI=\"" + dns.dnsAddress + "\"";
                    if(mMTopPlayerTrackInfo != null) {
                        mMTopPlayerTrackInfo.dnsAddress = dns.dnsAddress;
                    }
                    android.util.Log.d(TAG, "handleMTopVideoInfo===currentProgram.httpDns=has==");
                } else {
                    android.util.Log.w(TAG, "handleMTopVideoInfo==tvHost null===");
                }

                if(mMTopPlayerTrackInfo != null) {
                    mMTopPlayerTrackInfo.trial = taotvInfo.isPreview();
                    mMTopPlayerTrackInfo.isLive = taotvInfo.isLive();
                }
                mProgramRBO.isTrial = taotvInfo.isPreview();
            } catch (Exception e) {

            }

            updateCharge(taotvInfo);
        } else if (info instanceof YoukuVideoInfo) {
            fillDefinitionUrl(info);
            if(mMTopPlayerTrackInfo != null) {
                mMTopPlayerTrackInfo.video_all_time = String.valueOf(getVideoDuration());
            }
            if (info.isPreview() && ChargeUtils.isPurchased(mProgramRBO)) {
                showChargeTipInfo("2", true);
            }
        }

        long endTime = info.getTailTime();
        long headTime = info.getHeadTime();
        android.util.Log.d(TAG, "onMtopInfoReady: in minute: endtime =" + endTime + " headtime=" + headTime);
        // Both values are in seconds and scaled by 1000, for the SDK and for mProgramRBO.endTime
        // and startTime, which are in ms as checkYingshiParam sets them. For example, endTime 90
        // gives 90000.
        setEndTimeSDK((int)endTime * 1000);
        mProgramRBO.endTime = endTime * 1000;
        setHeadTimeSDK((int)(headTime * 1000));
        mProgramRBO.startTime = headTime * 1000;

        int hzIndex = HuazhiIndexUtils.getHuazhiIndex(mProgramRBO);
        int currentPos = mProgramRBO.lastplayPosition;

        // With no saved position, when skipping is enabled and a head time exists, playback starts
        // at the head time in ms. A positive saved position always wins.
        if (currentPos <= 0 && HuazhiIndexUtils.getTrailerIndex() && headTime > 0) {
            currentPos = (int)(headTime * 1000);
        }
        android.util.Log.d(TAG, "onMtopInfoReady: position=" + currentPos);
        mVideoView.setDefinition(hzIndex, currentPos);
        playerTrackInit();
        if (mProgramRBO != null) {
            mProgramRBO.huazhiIndex = HuazhiIndexUtils.getHuazhiIndex(mProgramRBO);
        }

        if (mProgramRBO != null && mProgramRBO.isBoughtState() && mContext instanceof IUTPageTrack) {
            String pagename = ((IUTPageTrack)mContext).getPageName();
            AppMonitorUtil.commitVideoAuthenticateSuccess(pagename, !info.isPreview());
        }
    }

    public void onErrorCode(int error_code) {
        android.util.Log.e(TAG, ":onErrorCode====" + error_code);
        try {
            String fileid = getSequenceFileId();
            if (TextUtils.isEmpty(fileid)) {
                android.util.Log.e(TAG, ":onErrorCode==fileid return null==");
                return;
            }
            if (mProgramRBO == null) {
                android.util.Log.e(TAG, ":onErrorCode==mCurrentProgram return null==");
                return;
            }
            String programId = mProgramRBO.getShow_showId();
            if (TextUtils.isEmpty(programId)) {
                android.util.Log.e(TAG, ":onErrorCode==id return null==");
                return;
            }

            ErrorUploadManager.uploadPlayError(String.valueOf(error_code), fileid, programId);
        } catch (Exception e) {

        }
    }

    public boolean checkNeedForceLogin() {
        // mIsAlreadyShowLogin makes sure the login screen is opened at most once for the life of
        // this manager.
        if (!mIsAlreadyShowLogin) {
            mHandler.sendEmptyMessage(MSG_START_LOGIN);
            return true;
        }

        return false;
    }

    @Override
    public void onVideoLoadingOverTime() {
        super.onVideoLoadingOverTime();
        if (AppConfig.DEBUG) {
            android.util.Log.i(TAG, "over time dialog will show");
        }
        if(mProgramRBO != null && mContext != null) {
            int curIndex = HuazhiIndexUtils.getHuazhiIndex(mProgramRBO);
            int lowestStreamType = HuazhiIndexUtils.getLowestHuazhiIndex(mProgramRBO);
            // The timeout toast is only shown when the stream is already at its lowest definition,
            // excluding index 5.
            if(curIndex != 5 && curIndex == lowestStreamType) {
                Toast.makeText(mContext, mContext.getString(R.string.txt_over_time), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean isBuy(TaotvVideoInfo info) {
        // Counts as bought only when the order status is "1" or "2" and the stream is not a
        // preview. A null info, a null status or an empty status means not bought.
        return info != null && !TextUtils.isEmpty(info.getOrderStatus()) && (info.getOrderStatus().equals("1") || info.getOrderStatus().equals("2")) && (info.isPreview() == false);
    }

    private void updateCharge(TaotvVideoInfo info) {
        if (mHandler == null) {
            android.util.Log.w(TAG, "updateCharge mHandler==null");
            return;
        }

        if (!(ChargeUtils.isChargeProgram(mProgramRBO))) {
            return;
        }
        // If the user is logged in but the token is invalid, a forced login is started once and
        // the charge update is skipped. After the first login prompt, checkNeedForceLogin returns
        // false and the update goes ahead.
        if (LoginManager.instance().isLogin() && !info.isTokenValid()
                && checkNeedForceLogin()) {
            return;
        }
        // Must be computed before setBoughtState overwrites isPurchased. Otherwise the comparison
        // always matches and the user-data refresh never runs.
        boolean isBuyChange = mProgramRBO.charge.isPurchased != isBuy(info);
        ChargeUtils.setBoughtState(mProgramRBO.charge, isBuy(info));
        android.util.Log.d(TAG, "updateCharge"
                + " isBoughtState:" + isBuy(info)
                + " mIsAlreadyShowLogin=" + mIsAlreadyShowLogin
                + " tokenvalid=" + info.isTokenValid()
                + " isLogin=" + LoginManager.instance().isLogin());

        String orderStatus = info.getOrderStatus();
        android.util.Log.d(TAG, "updateCharge: info.isTrial())=" + info.isPreview() + " orderStatus="
                + orderStatus);
        showChargeTipInfo(orderStatus, info.isPreview());

        // The toast is shown on every info update. The data listener is only notified when the
        // bought state actually flipped.
        if (!isBuyChange) {
            return;
        }
        android.util.Log.d(TAG, "updateCharge:isBuyChange=" + isBuyChange);
        if (null != mUpdateDataListener) {
            mUpdateDataListener.updateUserData();
        }
    }

    private void showChargeTipInfo(String orderStatus, boolean isTrial) {
        android.util.Log.d(TAG, "showChargeTipInfo() called with: "
                + "orderStatus = [" + orderStatus + "], isTrial = [" + isTrial + "]");
        // Non-trial streams show nothing. Trial streams show a toast for status "1" or "2", and a
        // generic toast when the status is empty. Any other status shows nothing.
        if (!isTrial) {
            android.util.Log.d(TAG, "updateCharge: is video normal");
        } else if (!TextUtils.isEmpty(orderStatus)) {
            if ("1".equals(orderStatus)) {
                Toast.makeText(mContext, mContext.getString(R.string.orderstatus_noserver), Toast.LENGTH_LONG).show();
                tbsOrderStatus("1");
            } else if ("2".equals(orderStatus)) {
                Toast.makeText(mContext, mContext.getString(R.string.orderstatus_srever_trial), Toast.LENGTH_LONG).show();
                tbsOrderStatus("2");
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.orderstatus_null), Toast.LENGTH_LONG).show();
            tbsOrderStatus("no_value");
        }
    }

    /**
     * The charge check runs on the handler after the given delay in ms, with the episode index in
     * the Bundle.
     */
    public void postCheckChargeAndJumpToPay(int sequenceIndex, int when) {
        if (mHandler == null) {
            return;
        }
        Message message = mHandler.obtainMessage(MSG_POST_CHECK_NEED_PAY);
        Bundle data = new Bundle();
        data.putInt("fileIndex", sequenceIndex);
        message.setData(data);
        mHandler.sendMessageDelayed(message, when);
    }

    public boolean checkChargeAndJumpToPay(int fileIndex) {
        boolean isCharge = false;
        if (mProgramRBO == null || mProgramRBO.charge == null) {
            return isCharge;
        }

        boolean isTv = SequenceUtils.isDianshijuOrZongyi(mProgramRBO);
        if (checkNeedBuy(isTv, fileIndex)) {  // 进入支付界面
            UtHelper.ChargeInfo utInfo = new UtHelper.ChargeInfo();
            utInfo.albumId = mProgramRBO.getAlbumId();
            utInfo.showName = mProgramRBO.getShow_showName();
            utInfo.fileId = SequenceUtils.getSequenceFileId(mProgramRBO, fileIndex);
            utInfo.sequenceName = String.valueOf(SequenceUtils.getSequenceName(mProgramRBO, fileIndex));
            if (mContext instanceof BaseActivity2) {
                ((BaseActivity2)mContext).setUTFromAct("detail");
            }
            ChargeActivityManager
                    .startActivityForChargeType(mContext,
                            mProgramRBO.charge.packageId, null, utInfo);
            // A purchase prompt clears the completed flag.
            setCompleted(false);
            isCharge = true;
        }

        return isCharge;
    }

    private void tbsOrderStatus(String status) {
        if(UtHelper.isUTEnable && mProgramRBO != null && mContext instanceof IUTPageTrack) {
            IUTPageTrack utPage = (IUTPageTrack)mContext;
            String eventId = "order_status_error";
            Map pros = utPage.getPageProperties();
            // If the show id is empty, the "id" is set to the literal "null", even when a program
            // id was set just above. A non-empty show id replaces the program id.
            pros.put("uuid", DeviceInfo.getUUID());
            if(!TextUtils.isEmpty(mProgramRBO.getProgramId())) {
                pros.put("id", mProgramRBO.getProgramId());
            }
            if(!TextUtils.isEmpty(mProgramRBO.getShow_showId())) {
                pros.put("id", mProgramRBO.getShow_showId());
            } else {
                pros.put("id", "null");
            }
            if(!TextUtils.isEmpty(mProgramRBO.getShow_showName())) {
                pros.put("name", mProgramRBO.getShow_showName());
            } else {
                pros.put("name", "null");
            }
            if(!TextUtils.isEmpty(status)) {
                pros.put("status", status);
            } else {
                pros.put("status", "null");
            }
            UtHelper.commitEvent(utPage.getPageName(), eventId, pros);
        }
    }

    private void playerTrackInit() {
        if(AppConfig.DEBUG) {
            android.util.Log.v(TAG, "playerTrackInit mContext = " + mContext
                    + ", playerTrackInit = " + playerTrackInit
                    + ", mPlayerTrackManager = " + mPlayerTrackManager);
        }
        if(!(mContext instanceof BaseActivity2)) {
            return;
        }
        BaseActivity2 act = (BaseActivity2)mContext;
        if (mPlayerTrackManager == null || mProgramRBO == null) {
            android.util.Log.v(TAG,"playerTrackInit mPlayerTrackManager = " + mPlayerTrackManager+", mProgramRBO = " +mProgramRBO);
            return;
        }
        mMTopPlayerTrackInfo = mPlayerTrackManager.getTrackInfo();
        mMTopPlayerTrackInfo.videoId = SequenceUtils.getSequenceFileId(mProgramRBO, getSelectePos());
        mMTopPlayerTrackInfo.channel_Id = "";
        mMTopPlayerTrackInfo.albumID = mProgramRBO.getProgramId();
        mMTopPlayerTrackInfo.showId = mProgramRBO.getShow_showId();
        if(mContext instanceof BaseActivity2) {
            mMTopPlayerTrackInfo.scm_id = ((BaseActivity2)mContext).getUTFromScm();
        }
        android.util.Log.d(TAG, "playerTrackInit programId=" + mProgramRBO.getProgramId()
                + " fileId=" + SequenceUtils.getSequenceFileId(mProgramRBO, getSelectePos())
                + " name=" + mProgramRBO.getShow_showName()
                + " from=" + mProgramRBO.getShow_from());

        mPlayerTrackManager.setProgram(mProgramRBO);
        if (mProgramRBO == null) {
            mMTopPlayerTrackInfo.categoryID = "8";
        } else {
            mMTopPlayerTrackInfo.categoryID = mProgramRBO.getShow_showType() + "";
        }
        mMTopPlayerTrackInfo.pp = "1";
        mMTopPlayerTrackInfo.pt = "0";
        mMTopPlayerTrackInfo.versionCode = VersionUtils.getVersionCode(EduApplication.getApplication().getApplicationContext());
        mMTopPlayerTrackInfo.from = act.getUTFrom();
        mMTopPlayerTrackInfo.from_out = act.getUTFromAct();
        mMTopPlayerTrackInfo.from_self = act.getUTFromAct();
        if (mProgramRBO.getShow_from() == 7 || mProgramRBO.getShow_from() == 9) {
            mMTopPlayerTrackInfo.ykvid = mMTopPlayerTrackInfo.videoId;
        } else {
            mMTopPlayerTrackInfo.ykvid = null;
        }

        mPlayerTrackManager.setCustomTrackInfoListener(new PlayerTrackManager.ICustomTrackInfoLisenter() {

            @Override
            public void fillCustomTrackInfo(MTopPlayerTrackInfo info) {
                if (info == null) {
                    return;
                }

                // For event 2008, any is_ad_play value already set on the info is kept.
                if(info.eventID != 2008) {
                    info.is_ad_play = isAdPlaying();
                }
                info.isSoundMode = isSoundMode();
                info.isSingleLoog = isSingleLoop();
                info.video_all_time = String.valueOf(getVideoDuration());
                info.customProps.put("is_fullscreen", isFullScreen()? "1":"0");
                if(mContext instanceof BaseActivity2) {
                    info.customProps.put("play_type", ((BaseActivity2) mContext).getPageName());
                }
                if(BirthInfoManager.instance().hasValidBirthInfo()) {
                    info.customProps.put("owner_name", BirthInfoManager.instance().getOwnerName());
                    info.customProps.put("sex", String.valueOf(BirthInfoManager.instance().getSex()));
                    info.customProps.put("age", BirthInfoManager.instance().getAge());
                }

                if(mContext instanceof ChildDetailActivity) {
                    ChildDetailActivity detailActivity = (ChildDetailActivity)mContext;
                    info.customProps.put("search_id", detailActivity.getSearchId());
                }

            }
        });

        mPlayerTrackManager.setAvcTrackInfoListener(new PlayerTrackManager.IAvcTrackInfoLisenter() {
            @Override
            public void avcTrackInfoLisenter(MTopPlayerTrackInfo info) {
                if(mProgramRBO == null || info == null) {
                    return;
                }
                info.videoName = mProgramRBO.getShow_showName();
                info.duration = String.valueOf(getVideoDuration());
                info.provider = String.valueOf(mProgramRBO.getShow_from());
                info.order = SequenceUtils.getSequenceName(mProgramRBO, getSelectePos());
                info.packageName = AppConfig.getEduPackageName();
                info.programType = String.valueOf(mProgramRBO.getShow_showType());
            }
        });

        // Tracking is started only once. Later calls only refresh the track info and the
        // listeners.
        if (playerTrackInit == false) {
            mPlayerTrackManager.startTrack();
            playerTrackInit = true;
        }
    }

    @Override
    public void tbsDrmPlay(VideoEvent videoEvent) {
        super.tbsDrmPlay(videoEvent);
        try {
            if (mProgramRBO == null) {
                return;
            }
            if (videoEvent == VideoEvent.DRM_MAKE_URL) {
                tbsEvent("play_event_4002", getDrmMap());
            }

            if (videoEvent == VideoEvent.DRM_PLAY) {
                tbsEvent("play_event_4003", getDrmMap());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tbsEvent(String eventId, Map<String, String> params) {
        if (mContext instanceof BaseActivity2) {
            BaseActivity2 act = (BaseActivity2)mContext;
            // A null map is replaced with the page properties before the program properties are
            // added.
            if (params == null) {
                params = act.getPageProperties();
            }

            UtHelper.appendProgramProperties(mProgramRBO, params);
            UtHelper.commitEvent(act.getPageName(), eventId, params);
        }
    }

    private Map<String, String> getDrmMap() {
        if (mContext instanceof BaseActivity2) {

            BaseActivity2 act = (BaseActivity2)mContext;
            Map<String, String> params = act.getPageProperties();
            String from = "null";
            if (!TextUtils.isEmpty(act.getUTFrom())) {
                from = act.getUTFrom();
            }

            params.put("video_id", mProgramRBO.getProgramId());
            params.put("video_name", mProgramRBO.getShow_showName());
            params.put("from", from);
            if (LoginManager.instance().isLogin()) {
                params.put("usename", LoginManager.instance().getUserName());
                params.put("loginid", LoginManager.instance().getLoginId("0"));
            } else {
                params.put("usename", "null");
                params.put("loginid", "null");
            }

            params.put("sys_time", String.valueOf(System.currentTimeMillis()));
            return params;
        }
        return null;
    }

    @Override
    public void onVideoDrmInfo(DrmManager mediaPlayer, int extra1, int extra2, int extra3) {
        super.onVideoDrmInfo(mediaPlayer, extra1, extra2, extra3);

        if (mediaPlayer != null) {
            tbsDrmInfo(mediaPlayer.getDeviceId(), extra1, extra2, extra3);
        } else {
            tbsDrmInfo("", extra1, extra2, extra3);
        }

    }

    @Override
    public boolean onVideoErroInfo(IMediaError error) {
        if(error != null ) {
            onErrorCode(error.getCode());
        }
        return super.onVideoErroInfo(error);
    }

    protected void tbsDrmInfo(String deviceId, int extra1, int extra2, int extra3) {
        try {
            // getDrmMap returns null when the context is not a BaseActivity2. The put calls then
            // throw, the catch swallows it, and no event is sent.
            Map<String, String> params = getDrmMap();
            params.put("deviceId", deviceId);
            params.put("eventId", String.valueOf(extra1));
            params.put("extra", String.valueOf(extra2));
            params.put("errorCode", String.valueOf(extra3));

            tbsEvent("play_event_4004", params);

            // Created lazily on the first DRM info event and reused after that.
            if(mTrackManager == null) {
                mTrackManager = new DrmTrackManager(mContext);
            }
            mTrackManager.trackDrmEvent(extra1,params);
        } catch (Exception e) {
        }

    }
    public void tbsDrmPlayError(String eventId, int errorCode) {
        try {
            if (mProgramRBO == null) {
                return;
            }

            String username = LoginManager.instance().getNickName();
            if (username == null || username.length() <= 0) {
                username = "null";
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("video_id", mProgramRBO.getProgramId());
            params.put("video_name", mProgramRBO.getShow_showName());
            params.put("error_code", String.valueOf(errorCode));
            params.put("user_name", username);
            params.put("uuid", DeviceInfo.getUUID());

            tbsEvent(eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterOnVideoStateChangedListener(
            VideoStateChangedListener listener) {
        android.util.Log.d(TAG, "unregisterOnVideoStateChangedListener count=" + mVideoStateChangedListeners.size());
        if (listener != null) {
            mVideoStateChangedListeners.remove(listener);
        }
    }

    public void registerOnVideoStateChangedListener(
            VideoStateChangedListener listener) {
        android.util.Log.d(TAG, "registerOnVideoStateChangedListener count=" + mVideoStateChangedListeners.size());
        if (null == listener) {
            throw new IllegalArgumentException("listener is null.");
        }
        // The list allows duplicates, so a listener registered twice is notified twice.
        if (!(mVideoStateChangedListeners.add(listener))) {
            throw new IllegalArgumentException("listener add failed.");
        }
    }

    private void notifyVideoStateChanged(int stateCode) {
        if (null != mVideoStateChangedListeners && mVideoStateChangedListeners.size() > 0) {
            // updateState runs while the list is being iterated. Registering or unregistering from
            // inside it throws ConcurrentModificationException.
            for (VideoStateChangedListener l : mVideoStateChangedListeners) {
                l.updateState(getmContext(), stateCode);
            }
        } else {
            android.util.Log.w(TAG, "notifyVideoStateChanged no listeners, return.");
        }
    }

    public TVBoxVideoView getVideoView() {
        return mVideoView;
    }

}
