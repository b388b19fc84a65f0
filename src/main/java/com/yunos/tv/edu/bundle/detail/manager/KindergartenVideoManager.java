/*
 * Plays a kindergarten lesson schedule held in a VideoInfo. The VideoInfo is a list of courses,
 * each a list of programs, plus the indexes, ids and saved position of what is playing. playVideo
 * checks that state, then playCourseForProgram sets the title fields and calls playProgram.
 * playProgram's background task loads the program detail and resolves a sequence file id, then
 * goes through readyToPlay and playProgramFile to the Youku token path or the generic play call,
 * chosen by the program's source value. When a program ends, playNext moves to the next program,
 * the next course or course 0, marks courses complete and saves progress to the lesson record
 * store. In full screen it shows a completion dialog, and dismissing that dialog starts the next
 * course. Full screen is toggled through a cascade playlist controller, retries go through handler
 * messages, and tracking events read the last VideoInfo that was set.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.playvideo.entity.Config;
import com.yunos.tv.app.tools.IYoukuYKTKCallback;
import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.common.common.Logger;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.activity.EduActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.dialog.CourseCompleteDialog;
import com.yunos.tv.edu.bundle.detail.player.CascadeListForm;
import com.yunos.tv.edu.bundle.detail.player.CascadeListManager;
import com.yunos.tv.edu.bundle.detail.player.CascadeListMediaController;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.edu.dao.sql.SqlChildKGLessonRecordDao;
import com.yunos.tv.edu.doraemon.DoraemonManager;
import com.yunos.tv.edu.entity.CourseInfo;
import com.yunos.tv.edu.entity.KGLastPlay;
import com.yunos.tv.edu.entity.VideoInfo;
import com.yunos.tv.edu.form.player.CascadeListAdapter;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.manager.DelayManager;
import com.yunos.tv.edu.bundle.detail.player.ErrorUploadManager;
import com.yunos.tv.edu.mtop.entity.RecommendExtraProgram;
import com.yunos.tv.edu.mtoprequest.ProgramDetailRequest;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.edu.player.EduMediaCenterView;
import com.yunos.tv.edu.player.HuazhiIndexUtils;
import com.yunos.tv.edu.player.OnFullscreenListener;
import com.yunos.tv.edu.player.OnReadyPlayListener;
import com.yunos.tv.edu.sdk.EduSdk;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.ExceptionUtils;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.utils.StringUtils;
import com.yunos.tv.media.view.TVBoxVideoView;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TaotvVideoInfo;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.player.top.YouKuPlaybackInfo;
import com.yunos.tv.playvideo.BaseVideoManager;
import com.yunos.tv.playvideo.def.VideoPlayType;
import com.yunos.tv.playvideo.entity.MTopPlayerTrackInfo;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;
import com.yunos.tv.playvideo.exception.SourceException;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;
import com.yunos.tv.playvideo.widget.BaseMediaController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fields such as mVideoView, mCenterView, mHandler, mCurrentProgramRBO, mAsyncTask and
 * mGetMtopRetryCounter are not declared here, so they come from the base class and are shared by
 * every method below. Methods may run on the UI thread, in the async task's doProgress, or in
 * player callbacks.
 */
public class KindergartenVideoManager extends EduBaseVideoManager {

	/**
	 * Uses the runtime class's simple name, so a subclass logs under its own name instead of this
	 * one.
	 */
	private final String logTag = getClass().getSimpleName();

	protected EduActivity activity;
	protected CascadeListMediaController cascadeListController;
	
	/**
	 * The schedule being played. Navigation methods change its playingCourseIndex,
	 * playingProgramIndex, ids and position in place instead of replacing the object.
	 */
	private VideoInfo videoInfo;
	/**
	 * When setPlayInfo receives null, this keeps the info that was current just before, so the
	 * tracking helpers can still report the course after playback info is cleared.
	 */
	private VideoInfo previousVideoInfo;
	/**
	 * Non-null from showCourseCompleteDialog until its dismiss listener or
	 * dismissCourseCompleteDialog sets it back to null. isCourseCompleteDialogShowing relies on
	 * this.
	 */
	private CourseCompleteDialog courseCompleteDialog;
	
	/**
	 * isFullScreen returns only this flag. It controls whether the back key is consumed, whether
	 * the controller title updates, and whether playNext shows a dialog or plays on directly.
	 */
	boolean fullScreenFlag = false;
	/**
	 * Course id last handled by playVideo, so that onPlayCourseChanged fires only when the course
	 * changes. setPlayInfo resets it to null so that a new schedule always fires once.
	 */
	private String lastCourseId = null;
	
	private String pageName;
	private String utFrom;
	private String utFromAct;
	
	// 重试播放时间
	public static final int TIME_RETRY_PLAY_DUR_10s = 10000;
	
	public static final int MSG_PLAY = 1001;
	
	/**
	 * Snapshot of the program that was playing when the user picked a course in the playlist.
	 * onPost reports it once through reportMenuSelect and then clears it.
	 */
	private UtHelper.ProgramUtInfo utInfo;
	
	/**
	 * Set back to true by every playVideo. onMtopInfoReady checks it before applying the live flag
	 * of a Taotv stream.
	 */
	boolean needPlayVideo = true;
	
	/**
	 * Receives course-change and course-complete events. It may be null, and every call site
	 * checks for that.
	 */
	private OnCourseChangedListener courseChangedListener;
	
	private DelayManager.OnInterruptClikListener interruptClickListener;
	
	public KindergartenVideoManager(BaseEduActivity activity, TVBoxVideoView videoView, EduMediaCenterView centerView) {
		// The base class gets the same player type and preload settings that the branches below
		// use to pick the media player implementation.
		super(activity, videoView, centerView, AppSettings.player_type, AppSettings.isPreLoadVideo);
		this.activity = activity;
		this.mVideoView = videoView;
		// Maps the configured player index to a player type. An index that matches none of the
		// three known types falls back to the system player.
		if (AppSettings.player_type == MediaPlayer.Type.SYSTEM_PLAYER.getIndex()) {
			mVideoView.setMediaPlayerType(MediaPlayer.Type.SYSTEM_PLAYER);
		} else if (AppSettings.player_type == MediaPlayer.Type.ADO_PLAYER.getIndex()) {
			mVideoView.setMediaPlayerType(MediaPlayer.Type.ADO_PLAYER);
		} else if (AppSettings.player_type == MediaPlayer.Type.MEDIA_CODEC_PLAYER.getIndex()) {
			mVideoView.setMediaPlayerType(MediaPlayer.Type.MEDIA_CODEC_PLAYER);
		} else {
			mVideoView.setMediaPlayerType(MediaPlayer.Type.SYSTEM_PLAYER);
		}
		mCenterView = centerView;
		mCenterView.setIdleDrawable(activity.getResources().getDrawable(R.drawable.mecia_center_idle));
		mCenterView.setErrorDrawable(activity.getResources().getDrawable(R.drawable.media_center_error_bg), activity.getResources()
				.getDrawable(R.drawable.media_center_error_bg));
		
		// The video view and center view must be configured before the key, seek and state
		// listeners below are attached to them.
		initVideoView();
		setMediaCenterView();
		mHandler = new BaseVideoManager.ManagerHandler(this);
		
		mVideoView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean isConsumed = false;
				// In full screen, a down event for Back or Escape leaves full screen and is
				// consumed. In windowed mode, and for the matching up event, the key passes on to
				// other handlers.
				if (fullScreenFlag && (event.getKeyCode() == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					unFullScreen();
					isConsumed = true;
				}
				
				return isConsumed;
			}
		});
		
		mVideoView.setOnSeekCompleteListener(seekCompleteListener);
		// courseListAdapter and the listener fields are instance field initializers, so they
		// already exist when the constructor body reaches this call.
		initPlaylist();
		// The state listener re-applies the pause rules on prepare and play and manages the
		// skip-over message. onDestroy unregisters it.
		registerOnVideoStateChangedListener(videoStateListener);
		
		// Page name and source values are read once here and reused by every tracking report this
		// class sends.
		pageName = activity.getPageName();
		utFrom = activity.getUTFrom();
		utFromAct = activity.getUTFromAct();
		tbsInfo = activity.createTBSInfo();
	}
	
	/**
	 * onPlayCourseChanged is called from playVideo when the playing course id differs from the
	 * previous one. onCourseComplete is called from saveLastPlay or playNext when a course's last
	 * program is considered finished.
	 */
	public interface OnCourseChangedListener {
		void onPlayCourseChanged(String courseId);

		void onCourseComplete(String courseId);
	}

	@Override
	public Object getPlayInfo() {
		// Returns the current schedule, which may be null after setPlayInfo(null).
		return videoInfo;
	}

	@Override
	public void setPlayInfo(Object playInfo) {
		// previousVideoInfo is updated before videoInfo is overwritten, so a null argument leaves
		// it holding the outgoing info.
		if (playInfo == null) {
			Log.d(logTag, "setPlayInfo null");
			previousVideoInfo = videoInfo;
		} else {
			Log.d(logTag, "setPlayInfo");
			previousVideoInfo = (VideoInfo) playInfo;
		}
		
		videoInfo = (VideoInfo) playInfo;
		// Only a non-null info refreshes the playlist adapter and clears lastCourseId. A null info
		// leaves the adapter showing the old course list.
		if (videoInfo != null && courseListAdapter != null) {
			courseListAdapter.setDataList((ArrayList<?>) videoInfo.courseList);
			courseListAdapter.notifyDataSetChanged();
			lastCourseId = null;
		}
	}

	private TBSInfo tbsInfo;
	private OnFullscreenListener fullscreenListener;
	private OnReadyPlayListener readyPlayListener;

	/**************** 课程列表 begin ********************/
	// 初始化课程列表
	protected void initPlaylist() {
		// Builds the playlist controller from its layout and binds the course adapter to the
		// course list view. Click events lead to playCourse, and show events lead to a menu
		// exposure report.
		cascadeListController = new CascadeListMediaController(activity, R.layout.kindergarten_playlist_form);
		cascadeListController.setVideoManager(this);
		cascadeListController.addListAdapter(R.id.course_list, courseListAdapter);
		cascadeListController.setOnPlaylistClickListener(playlistClickListener);
		cascadeListController.setPlaylistShowListener(playlistShowListener);
	}
	
	@Override
	public void setTitleView(TextView titleView) {
		// Only stores the view. updateTitle and resetTitle write into it later.
		mTitleView = titleView;
	}
	
	/**
	 * Called from onPause. It blanks videoInfo.name so that the title view shows only the "now
	 * playing" prefix until the next updateTitle.
	 */
	private void resetTitle() {
		if (videoInfo != null) videoInfo.name = "";
		if (mTitleView != null) {
			String text = "" + activity.getString(R.string.now_playing);
			if (mTitleView instanceof MarqueeTextView) {
				((MarqueeTextView) mTitleView).setText(text);
				startMarquee();
			} else {
				mTitleView.setText(text);
			}
		}
	}
	
	/**
	 * The controller title gets the bare name and only in full screen. The external title view
	 * gets the name with the "now playing" prefix in both modes, and a marquee view is restarted
	 * so a long title scrolls.
	 */
	private void updateTitle(String name) {
		if (cascadeListController != null && fullScreenFlag) {
			cascadeListController.setTitle(name);
		}
		
		if (mTitleView != null) {
			String text = activity.getString(R.string.now_playing) + name;
			if (mTitleView instanceof MarqueeTextView) {
				((MarqueeTextView) mTitleView).setText(text);
				startMarquee();
			} else {
				mTitleView.setText(text);
			}
		}
	}
	
	/**
	 * 保存播放记录
	 * 
	 * @param lastPlayPosition
	 * @param from
	 */
	void savePlayPosition(int lastPlayPosition, String from) {
		// Negative positions are ignored. Otherwise the position and the player's current duration
		// are written to the program, and saveLastPlay persists them and may mark the course
		// complete.
		if (mCurrentProgramRBO != null) {
			if (lastPlayPosition >= 0) {
				mCurrentProgramRBO.lastplayPosition = lastPlayPosition;
				mCurrentProgramRBO.duration = getDuration();
				Log.d(logTag, String.format("saveLastPlayPosition(): lastPlayPos:%d, id:%s, name:%s, from:%s,isAdComplete=%b",
								lastPlayPosition, mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.getShow_showName(), from,
								isAdComplete()));
				saveLastPlay();
			}
		}
	}
	
	/**
	 * Reads the position only while the view is playing, paused or playing an ad. In any other
	 * state nothing is saved and a warning is logged.
	 */
	@Override
	public void saveLastPlayPosition(String from) {
		if (mVideoView.isPlaying() || mVideoView.isPause() || mVideoView.isAdPlaying()) {
			savePlayPosition(mVideoView.getCurrentPosition(), from);
			Log.d(logTag, "saveLastPlayPosition mVideoView.getCurrentPosition() =" + mVideoView.getCurrentPosition());
		} else {
			Log.w(logTag, "saveLastPlayPosition mVideoView.isPlaying() is false! from:" + from);
		}
	}
	
	/**
	 * Saves only in full screen, with the view in a playback state and a program loaded. Windowed
	 * playback never reaches the record store through this path.
	 */
	public void saveHistory() {
		if(mVideoView==null) return;
		if (!isFullScreen()) return;
		if (!mVideoView.isInPlaybackState() || mCurrentProgramRBO == null) {
			return;
		}
		
		mCurrentProgramRBO.startPlayTime = playStartTime;
		// The end time is whole seconds since the epoch, from System.currentTimeMillis divided by
		// 1000.
		mCurrentProgramRBO.endPlayTime = System.currentTimeMillis() / 1000;
		
		if (mVideoView.isPlaying() || mVideoView.isPause()) {
			int lastPlayPosition = mVideoView.getCurrentPosition();
			Log.d(logTag, "saveHistory mVideoView.getCurrentPosition() =" + mVideoView.getCurrentPosition());
			// A position of 0 leaves the stored position unchanged, so saving right at the start
			// does not wipe earlier progress.
			if (lastPlayPosition > 0) mCurrentProgramRBO.lastplayPosition = lastPlayPosition;
		} else {
			Log.w(logTag, "saveHistory mVideoView.isPlaying() is false!");
		}
		
		saveLastPlay();
	}
	
	private boolean isNearlyComplete() {
		// The position must be strictly above 80% of a positive duration. For example, with
		// duration 600000 a position of 480001 counts and 480000 does not. A duration of 0 never
		// counts.
		return mCurrentProgramRBO != null && mCurrentProgramRBO.duration > 0 && mCurrentProgramRBO.lastplayPosition > mCurrentProgramRBO.duration * 0.8;
	}
	
	private boolean isLastProgramInCourse() {
		// Needs a non-null videoInfo with a valid course index. For example, with 3 videos in the
		// course it is true only at program index 2.
		CourseInfo curCourse = videoInfo.courseList.get(videoInfo.playingCourseIndex);
		return videoInfo.playingProgramIndex == (curCourse.videos.size() - 1);
	}
	
	private boolean isLastCourse() {
		// True when the playing course is the final entry, for example index 4 in a list of 5.
		return videoInfo.playingCourseIndex == videoInfo.courseList.size() - 1;
	}
	
	private void saveLastPlay() {
		// Does nothing without both a loaded program and a schedule. Otherwise it copies the
		// schedule's playing ids and the program's position into a KGLastPlay row stamped with the
		// current time.
		if (mCurrentProgramRBO == null || videoInfo == null) return;
		videoInfo.playingProgramPos = mCurrentProgramRBO.lastplayPosition;
		
		KGLastPlay lastPlay = new KGLastPlay();
		lastPlay.gradeId = videoInfo.gradeId;
		lastPlay.date = videoInfo.date;
		lastPlay.courseId = videoInfo.playingCourseId;
		lastPlay.programId = videoInfo.playingProgramId;
		lastPlay.programIndex = videoInfo.playingProgramIndex;
		lastPlay.lastPlayPosition = videoInfo.playingProgramPos;
		lastPlay.lastPlayTime = System.currentTimeMillis();
		
		// A course already complete stays complete. Otherwise it becomes complete only when its
		// last program is past 80%, and the listener is told only on that change from incomplete
		// to complete.
		CourseInfo curCourse = videoInfo.courseList.get(videoInfo.playingCourseIndex);
		if (curCourse.isComplete) {
			lastPlay.isComplete = true;
		} else {
			lastPlay.isComplete = isNearlyComplete() && isLastProgramInCourse();
			curCourse.isComplete = lastPlay.isComplete;
			
			if (curCourse.isComplete) {
				if (courseChangedListener != null) {
					courseChangedListener.onCourseComplete(curCourse.courseId);
				}
			}
		}
		
		Log.d(logTag, "saveLastPlay isComplete=" + lastPlay.isComplete);
		SqlChildKGLessonRecordDao.saveLastPlayInfo(lastPlay);
	}

	/**************** 课程列表 end ********************/

	/******************** 消息处理 **********************/
	public void handleMessage(Message msg) {
		// MSG_RETRY_PLAY, queued by sendTryMessage, restarts playVideo from the current indexes.
		// MSG_SKIP_OVER moves on through playNext. Any other message is ignored.
		switch (msg.what) {
		case MSG_RETRY_PLAY:
			Log.d(logTag, "handle MSG_RETRY_PLAY");
			playVideo();
			break;
		case MSG_SKIP_OVER:
			playNext();
			break;
		default:
			break;
		}
	}

	/********************* 播放 **********************/
	
	/**
	 * 设置进度条是否可见
	 * @param visible
	 */
	public void setSeekbarVisible(boolean visible) {
		// Does nothing when the controller is null, which is the case after onDestroy.
		if(cascadeListController != null) {
			if(visible) {
				cascadeListController.showSeekbar();
			} else {
				cascadeListController.hideSeekbar();
			}
		}
	}
	
	/**
	 * 设置是否允许播放控制
	 * @param canPause
	 */
	private void setPlaylistCanPause(boolean canPause) {
		if(cascadeListController != null) {
			cascadeListController.setCanPauseByUser(canPause);
		}
	}
	
	/**
	 * 校验videoinfo信息是否正确
	 * @return true-正确，可以播放
	 */
	private boolean checkVideoInfo() {
		// Checks in this order: info present; grade, date and course list non-empty; course index
		// in range and its id equal to playingCourseId; course has videos; program index in range
		// and its id equal to playingProgramId. The first failure logs and returns false. For
		// example, playingCourseIndex 2 with two courses fails the range check.
		boolean correct = false;
		
		if(videoInfo == null) {
			Log.e(logTag, "checkVideoInfo error! mVideoInfo==null");
			return correct;
		}
		
		// Debug builds log every course id so a mismatch with the playing id can be seen.
		if(AppConfig.DEBUG) {
			StringBuilder infoMsg = new StringBuilder();
			infoMsg.append(" gradeId=").append(videoInfo.gradeId);
			infoMsg.append(" date=").append(videoInfo.date);
			infoMsg.append(" playingCourseId=").append(videoInfo.playingCourseId);
			infoMsg.append(" playingCourseIndex=").append(videoInfo.playingCourseIndex);
			infoMsg.append(" playingProgramId=").append(videoInfo.playingProgramId);
			infoMsg.append(" playingProgramIndex=").append(videoInfo.playingProgramIndex);
			if (videoInfo.courseList != null) {
				for (int i = 0; i < videoInfo.courseList.size(); i++) {
					CourseInfo course = videoInfo.courseList.get(i);
					infoMsg.append(" course[").append(i).append("].id=").append(course.courseId);
				}
			} else {
				infoMsg.append(" courseList==null");
			}
			Log.d(logTag, "checkVideoInfo mVideoInfo=" + infoMsg.toString());
		}
		
		if(TextUtils.isEmpty(videoInfo.gradeId) 
				|| TextUtils.isEmpty(videoInfo.date) 
				|| ListUtils.isListEmpty(videoInfo.courseList)) {
			Log.e(logTag, "checkVideoInfo error! gradeId=" + videoInfo.gradeId + " date=" + videoInfo.date + " videoList=" + videoInfo.courseList);
			return correct;
		}
		
		// 校验 course 信息
		if(TextUtils.isEmpty(videoInfo.playingCourseId) 
				|| videoInfo.playingCourseIndex < 0 
				|| videoInfo.playingCourseIndex >= videoInfo.courseList.size()) {
			Log.e(logTag, "checkVideoInfo error! playingCourseId=" + videoInfo.playingCourseId + " playingCourseIndex=" + videoInfo.playingCourseIndex + " courseList.size=" + videoInfo.courseList.size());
			return correct;
		}
		CourseInfo curCourse = videoInfo.courseList.get(videoInfo.playingCourseIndex);
		if(!StringUtils.equals(videoInfo.playingCourseId, curCourse.courseId)) {
			Log.e(logTag, "checkVideoInfo error! playingCourseId not match");
			return correct;
		}
		
		// check program index
		if(ListUtils.isListEmpty(curCourse.videos)) {
			Log.e(logTag, "checkVideoInfo error! course videos empty");
			return correct;
		}
		List<RecommendExtraProgram> videos = curCourse.getVideos();
		
		// Debug builds also log the program ids of the playing course.
		if (AppConfig.DEBUG) {
			StringBuilder infoMsg = new StringBuilder();
			if (videos.size() > 0) {
				for (int i = 0; i < videos.size(); i++) {
					RecommendExtraProgram video = videos.get(i);
					infoMsg.append(" p[").append(i).append("].id=").append(video.getProgramId());
				}
			} else {
				infoMsg.append(" videos empty");
			}
			Log.d(logTag, "checkVideoInfo videos=" + infoMsg.toString());
		}
		
		if (TextUtils.isEmpty(videoInfo.playingProgramId) || videoInfo.playingProgramIndex < 0 || videoInfo.playingProgramIndex >= videos.size()) {
			Log.e(logTag, "checkVideoInfo error! playingProgramId=" + videoInfo.playingProgramId + " playingProgramIndex=" + videoInfo.playingProgramIndex + " videos.size=" + videos.size());
			return correct;
		}
		RecommendExtraProgram curProgram = videos.get(videoInfo.playingProgramIndex);
		if(!StringUtils.equals(videoInfo.playingProgramId, curProgram.getProgramId())) {
			Log.e(logTag, "checkVideoInfo error! playingProgramId not match! playingProgramId=" + videoInfo.playingProgramId + " playingProgramIndex=" + videoInfo.playingProgramIndex + " programId=" + curProgram.getProgramId());
			return correct;
		}
		
		correct = true;
		return correct;
	}
	
	public void playVideo() {
		Log.d(logTag, "playVideo in");
		// Without a network it shows the no-network error and returns before the schedule is even
		// checked.
		if (!NetworkManager.isNetworkAvailable(activity)) {
			Log.e(logTag, "playVideo error,network unavailable");
			showError(ERROR_NO_NETWORK);
			return;
		}
		
		// A schedule that fails the check is left unplayed without any on-screen error, so the
		// caller must set consistent indexes and ids first.
		if(!checkVideoInfo()) {
			Log.e(logTag, "checkVideoInfo failed");
			return;
		}
		
		// Re-enables live-flag handling, which onMtopInfoReady applies only while this is true.
		setNeedPlayVideo(true);
		
		// 播放节目
		playCourseForProgram(videoInfo.playingCourseIndex, videoInfo.playingProgramIndex, videoInfo.playingProgramPos);
		
		Log.d(logTag, "playVideo lastId=" + lastCourseId + " currentId=" + videoInfo.playingCourseId);
		// The listener is called only when the id differs from lastCourseId.
		if(courseChangedListener != null && !TextUtils.equals(lastCourseId, videoInfo.playingCourseId)) {
			courseChangedListener.onPlayCourseChanged(videoInfo.playingCourseId);
		}
		// Updated even when no listener is registered, so a listener added later is not told about
		// the current course.
		lastCourseId = videoInfo.playingCourseId;
	}
	
	private void playCourseForProgram(int courseIndex, int programIndex, int programPos) {
		// The caller must pass indexes that checkVideoInfo has accepted, because the list lookups
		// below are not range-checked.
		Log.d(logTag, "playCourseForProgram courseIndex=" + courseIndex + " programIndex=" + programIndex + " pos=" + programPos);
		CourseInfo courseInfo = videoInfo.courseList.get(courseIndex);
		RecommendExtraProgram programInfo = courseInfo.videos.get(programIndex);
		
		// The program's file index is 1-based. Subtracting 1 and clamping at 0 turns 3 into 2, 1
		// into 0, and 0 or negatives into 0.
		int fileIndex = programInfo.getFileIndex() - 1;
		fileIndex = fileIndex > 0 ? fileIndex : 0;
		videoInfo.fileIndex = fileIndex;
		videoInfo.programName = programInfo.getName();
		// The title is built with subIndex -1, so no episode suffix is added yet. onPost rebuilds
		// it once the program's sequences are known.
		videoInfo.name = buildTitle(courseInfo.name, programInfo.getName(), -1);
		videoInfo.programId = programInfo.getProgramId();
		// These schedule fields are read later by readyToPlay and by the tracking reports, so they
		// must be set before playProgram's task finishes.
		videoInfo.rateType = programInfo.getRateType();
		
		// 更新标题
		updateTitle(videoInfo.name);
		
		// 播放
		playProgram(programInfo.getProgramId(), fileIndex, programPos);
		
		// 播放类型
		setVideoPlayType(VideoPlayType.dianying);
		// 设置播放控制栏的可见性
		setSeekbarVisible(true);
		// These calls run right after playProgram has queued its task, so the controller is set up
		// before the detail loads. The play type set just before is replaced by updatePlayType in
		// onPost.
		setPlaylistCanPause(true);
	}
	
	private String buildTitle(String courseTitle, String programTitle, int subIndex) {
		// The title is "course-program". When subIndex is zero or more and a program is loaded, a
		// sequence suffix may be appended.
		String title = "";
		title += courseTitle;
		title += "-";
		title += programTitle;
		
		String subTitle = "";
		// The suffix is added only for dianshiju and zongyi play types. An out-of-range subIndex
		// uses the first sequence's name, and any other play type gets an empty suffix.
		if (mCurrentProgramRBO != null && subIndex >= 0) {
			List<SequenceRBO> sequences = mCurrentProgramRBO.getVideoSequenceRBO_ALL();
			if(sequences != null && sequences.size() > 0) {
				switch (mVideoPlayType) {
				case dianshiju:
					if(subIndex < sequences.size()) {
						String seq = sequences.get(subIndex).getVideoName();
						subTitle = ResourceUtils.getString(R.string.yingshi_juji_info_di) + seq + ResourceUtils.getString(R.string.yingshi_juji_info_ji);
					} else {
						String seq = sequences.get(0).getVideoName();
						subTitle = ResourceUtils.getString(R.string.yingshi_juji_info_di) + seq + ResourceUtils.getString(R.string.yingshi_juji_info_ji);
					}
					break;
				case zongyi:
					if(subIndex < sequences.size()) {
						String seq = sequences.get(subIndex).getVideoName();
						subTitle = ResourceUtils.getString(R.string.yingshi_juji_info_di) + seq + ResourceUtils.getString(R.string.yingshi_juji_info_qi);
					} else {
						String seq = sequences.get(0).getVideoName();
						subTitle = ResourceUtils.getString(R.string.yingshi_juji_info_di) + seq + ResourceUtils.getString(R.string.yingshi_juji_info_qi);
					}
					break;
				default:
					break;
				}
			} else {
				Log.e(logTag, "setSubTitle sequence&tags error!" + mVideoPlayType);
			}
			title += subTitle;
		}
		
		return title;
	}

	public void resumePlay() {
		// If the view is already playing, it only restores the playing background. Otherwise it
		// runs the full playVideo path from the saved position.
		if (mVideoView != null && mVideoView.isPlaying()) {
			setPlayingBg();
			Log.w(logTag, "resumePlay() mVideoView already playing");
			return;
		}
		
		playVideo();
	}

	protected void sendTryMessage() {
		Log.d(logTag, "sendTryMessage");
		if (mHandler == null) {
			Log.w(logTag, "sendTryMessage mHandler==null");
			return;
		}
		// Removes every pending message, including a queued MSG_SKIP_OVER, so that only the new
		// retry remains.
		mHandler.removeCallbacksAndMessages(null);
		
		Message msg = mHandler.obtainMessage(MSG_RETRY_PLAY);
		// Each retry is queued 10 s later and counted. Once the counter refuses, no more retries
		// are queued until pause resets the count.
		if (mGetMtopRetryCounter.canRetry()) {
			mGetMtopRetryCounter.increaseRetryCount();
			mHandler.sendMessageDelayed(msg, TIME_RETRY_PLAY_DUR_10s);
		} else {
			Log.d(logTag, "retry too many times, stop retry !!!");
		}
	}

	/**
	 * Flat adapter with one list of courses and no child level: getSubList returns null and the
	 * sub selection is always 0. The highlighted row follows the playing course index, not the
	 * focused row.
	 */
	private CascadeListAdapter courseListAdapter = new CascadeListAdapter() {

		private List<CourseInfo> mCourseList;

		@Override
		public void setDataList(ArrayList<?> list) {
			// Keeps a reference to the list passed in from videoInfo.courseList, cast to
			// CourseInfo elements.
			this.mCourseList = (List<CourseInfo>) list;
		}

		@Override
		public ArrayList<?> getSubList(int index) {
			return null;
		}

		@Override
		public void setChildFocus(View view, boolean hasFocus, int idx) {
			// Views without a CourseItemHolder tag are skipped. A focused row turns white, runs
			// the subtitle marquee and clears its background. An unfocused row dims and shows the
			// highlight background only if it is the playing course.
			if (view != null) {
				CourseItemHolder holder = (CourseItemHolder) view.getTag();
				if (holder != null) {
					if (hasFocus) {
						holder.titleView.setTextColor(ResourceUtils.getColor(R.color.text_color_white));
						holder.subtitleView.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_opt80));
						holder.subtitleView.startMarquee();
						holder.rootView.setBackgroundColor(0);
					} else {
						holder.titleView.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_white_60_alpha));
						holder.subtitleView.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_white_60_alpha));
						holder.subtitleView.stopMarquee();

						if (idx == getSelection()) {
							holder.rootView.setBackgroundResource(R.drawable.playlist_full_trans);
						} else {
							holder.rootView.setBackgroundColor(0);
						}
					}
				}
			}
		}

		@Override
		public int getSubListSelection(int parentIdx) {
			return 0;
		}

		@Override
		public int getSelection() {
			// Reads videoInfo directly, so the list must not be asked for its selection before
			// setPlayInfo has been given a non-null info.
			return videoInfo.playingCourseIndex;
		}

		@Override
		public int getCount() {
			return mCourseList != null ? mCourseList.size() : 0;
		}

		@Override
		public CourseInfo getItem(int position) {
			// Returns null only when no list has been set. getView uses the result without a null
			// check.
			return mCourseList != null ? mCourseList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled, and the holder stored as its tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.kg_playlist_course_item, null);
				convertView.setTag(new CourseItemHolder(convertView));
			}
			
			CourseItemHolder holder = (CourseItemHolder) convertView.getTag();
			holder.titleView.setText(getItem(position).name);
			holder.subtitleView.setText(getItem(position).subtitle);
			// Repeats the highlight rule from setChildFocus so that recycled rows show the playing
			// course correctly.
			if (position == getSelection()) {
				holder.rootView.setBackgroundResource(R.drawable.playlist_full_trans);
			} else {
				holder.rootView.setBackgroundColor(0);
			}
			return convertView;
		}

		class CourseItemHolder {
			public View rootView;
			public TextView titleView;
			public MarqueeTextView subtitleView;

			/**
			 * The three view ids must exist in the course item layout, otherwise these fields are
			 * null.
			 */
			public CourseItemHolder(View convertView) {
				rootView = convertView.findViewById(R.id.kg_item_root_view);
				titleView = (TextView) convertView.findViewById(R.id.kg_playlist_course_title);
				subtitleView = (MarqueeTextView) convertView.findViewById(R.id.kg_playlist_course_subtitle);
			}
		}
	};

	// 进入全屏状态
	public void fullScreen() {
		// Does nothing without a video view. A second call while already in full screen only logs
		// a warning.
		if (mVideoView == null) {
			return;
		}
		Log.d(logTag, "fullScreen");
		
		if (!fullScreenFlag) {
			fullScreenFlag = true;
			setScreenAlwaysOn(true);
			
			// The view is made focusable and given focus so that the key listener set in the
			// constructor receives Back and Escape.
			mVideoView.fullScreen();
			mVideoView.setFocusable(true);
			mVideoView.requestLayout();
			mVideoView.requestFocus();
			
			if (mCenterView != null) {
				mCenterView.resetViews();
				mCenterView.prepareFullScreen();
				mCenterView.setWindowMode("fullscreen");
			}
			
			// The controller is reset and given the center view before it is attached as the media
			// controller below.
			cascadeListController.reset();
			cascadeListController.setCenterView(mCenterView);
			
			// 更新标题
			if(videoInfo != null) {
				updateTitle(videoInfo.name);
			}
			mVideoView.setMediaController(cascadeListController);
			// A playing background is shown only if playback has started. Otherwise the background
			// is set to black.
			if (mVideoView.isInPlaybackState()) {
				setPlayingBg();
			} else {
				setBgBlack();
			}
			
			if (fullscreenListener != null) fullscreenListener.onFullscreen();
			if (mCenterView != null) mCenterView.onFullScreenShown();
			
			// Reports screen mode code 2005 to the tracking manager. unFullScreen reports 2006.
			if (this.mPlayerTrackManager != null) mPlayerTrackManager.onScreenModeChanged(2005);
		} else {
			Log.w(logTag, "fullScreen error: video already fullScreen!");
		}
	}

	@Override
	public void unFullScreen() {
		// Hides the controller's panels even when the view is already windowed, before the flag is
		// checked.
		if (mVideoView == null) {
			return;
		}
		
		Log.d(logTag, "unFullScreen");
		
		cascadeListController.hideAll();
		
		if (fullScreenFlag) {
			fullScreenFlag = false;
			
			// Returns the center view to its windowed parent before the view leaves full screen,
			// so the windowed layout can show it again.
			cascadeListController.addCenterViewToItParent();
			
			setScreenAlwaysOn(false);
			// The position is saved while the view is still in its playback state, before it is
			// resized and loses the controller.
			saveLastPlayPosition("unFullScreen");
			
			mVideoView.setVideoViewPosition(0);
			mVideoView.unFullScreen();
			mVideoView.setFocusable(false);
			
			mVideoView.setMediaController(null);
			
			setMediaCenterView();
			// If the player is in the error state, the last task's stored exception is handled
			// again so that the windowed center view shows the error.
			if (getCurrentState() == IVideo.STATE_ERROR) {
				if (mAsyncTask != null && mAsyncTask.getmException() != null) {
					handleMtopException(mAsyncTask.getmException());
				}
			}
			
			if (fullscreenListener != null) fullscreenListener.onUnFullscreen();
			
			// When the SDK reports a time limit, the delay manager refreshes its state on leaving
			// full screen.
			if (EduSdk.getInstance().isLimitTime()) {
				Log.d(logTag, ">>>>>unFullScreen >>> updataState isLimitTime=true");
				DelayManager.getInstance().updateState(activity);
			}
			
			if (this.mPlayerTrackManager != null) mPlayerTrackManager.onScreenModeChanged(2006);
		} else {
			Log.w(logTag, "video already unFullScreen");
		}
	}
	
	@Override
	public void toggleVideoScreen() {
		Log.d(logTag, "toggleVideoScreen mIsFullScreen:" + fullScreenFlag);
		// Full screen is entered only once playback has started. Leaving it needs no such check.
		if (!fullScreenFlag) {
			if (mVideoView.isInPlaybackState()) fullScreen();
		} else {
			unFullScreen();
		}
	}

	private void updatePlayType(ProgramRBO program) {
		// Show types 0, 1, 3 and 4 map to zixun, dianying, dianshiju and zongyi, and any other
		// value maps to none. A null program leaves the current play type unchanged.
		if (program != null) {
			switch (program.getShow_showType()) {
			case 0:
				mVideoPlayType = VideoPlayType.zixun;
				break;
			case 1:
				mVideoPlayType = VideoPlayType.dianying;
				break;
			case 3:
				mVideoPlayType = VideoPlayType.dianshiju;
				break;
			case 4:
				mVideoPlayType = VideoPlayType.zongyi;
				break;
			default:
				mVideoPlayType = VideoPlayType.none;
				break;
			}
		}
	}
	
	/**
	 * A negative index becomes 0, and an index beyond the sequence list also falls back to 0. For
	 * example, index 5 with 3 sequences uses sequence 0. The chosen sequence's id, start and end
	 * times and name are copied to the program, and mCurrentFileIndex records the position.
	 */
	private void setProgramFileId(ProgramRBO program, int index) throws Exception{
		int seqIndex = index;
		if (seqIndex < 0) seqIndex = 0;
		
		String fileId = "";
		List<SequenceRBO> sequences = program.getVideoSequenceRBO_ALL();
		if (sequences != null && sequences.size() > 0) {
			seqIndex = ((seqIndex >= sequences.size()) ? 0 : seqIndex);
			SequenceRBO sequence = sequences.get(seqIndex);
			fileId = sequence.getVideoId();
			program.startTime = sequence.getStartTime();
			program.endTime = sequence.getEndTime();
			program.lastplayFileName = sequence.getVideoName();
			mCurrentFileIndex = seqIndex;
		} else {
			Log.e(logTag,
					String.format("setProgramFileId:sequence error! fileindex:%d, from:%d, programId:%s, name:%s", index,
							program.getShow_from(), program.getShow_showId(), program.getShow_showName()));
		}
		Log.d(logTag, "fileId_temp=" + fileId);
		
		// An empty file id, or one equal to "0", throws MTOP_FILEID_INVALID. onPost catches this
		// and shows the error through handleMtopException.
		if (TextUtils.isEmpty(fileId) || fileId.equals("0")) {
			Log.w(logTag,
					String.format("setProgramFileId: fileId error! fileId:%s, fileindex:%d, from:%d, programId:%s, name:%s", fileId, index,
							program.getShow_from(), program.getShow_showId(), program.getShow_showName()));
			throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
		}
		program.fileId = fileId;
		program.lastFileId = fileId;
		
		Log.d(logTag,
				String.format("setProgramFileId before getMTOPData: name:%s, fileId:%s, from:%d", program.getShow_showName(), program.fileId,
						program.getShow_from()));
	}

	/**
	 * 播放当前节目
	 * @param programId 当前节目id
	 * @param subItemIndex 子集索引
	 * @param lastPlayPosition 最后播放位置
	 */
	public void playProgram(final String programId, final int subItemIndex, final int lastPlayPosition) {
		// Ignores an empty id. Otherwise it cancels any earlier task, so that only the latest
		// request's results update the program and start playback.
		if (TextUtils.isEmpty(programId)) {
			Log.e(logTag, "playCurrentProgram but programId is null!");
			return;
		}
		_cancelTask();
		mAsyncTask = new AsyncLoadTask<Object>(activity) {
			@Override
			public void onPre() throws Exception {
				// Runs before loading starts: it stops current playback and shows the loading
				// view.
				if (mVideoView != null) {
					mVideoView.stopPlayback();
				}
				showLoading();
			}

			@Override
			public Object doProgress() throws Exception {
				// The cached program is reused when its show id matches, so replaying the same
				// program skips the network request. Any other id clears it and fetches the
				// detail, which is then read back from the DAO.
				if (mCurrentProgramRBO == null || !mCurrentProgramRBO.getShow_showId().equals(programId)) {
					mCurrentProgramRBO = null;
					
					new ProgramDetailRequest(programId).doRequest();
					mCurrentProgramRBO = SourceMTopDao.getChildDetailProgramRBO(programId);
					
					if (mCurrentProgramRBO != null) {
						// Six URL slots are prepared. fillDefinitionUrls later writes each
						// definition's URL into the slot given by its definition value.
						mCurrentProgramRBO.videoUrls = new String[6];
					}
				}
				
				// A failed load raises one of two SourceException codes depending on whether the
				// network is up, and onError shows the matching error.
				if (mCurrentProgramRBO == null) {
					Log.e(logTag, "playCurrentProgram get program detail fail!!!programId:" + programId);
					if (NetworkManager.isNetworkAvailable(EduApplication.getApplication())) {
						throw new SourceException(ErrorCodes.MTOP_EDU_UNKOWN_ERROR);
					} else {
						throw new SourceException(ErrorCodes.NETWORK_INVALID);
					}
				}
				
				// The requested position overwrites any position cached on a reused program.
				mCurrentProgramRBO.lastplayPosition = lastPlayPosition;
				return !isCancelled() ? mCurrentProgramRBO : null;
			}

			@Override
			public void onPost(boolean isSuccess, Object result) throws Exception {
				// A cancelled task changes nothing, and utInfo is kept for the next task.
				if (!isCancelled()) {
					try {
						if (mCurrentProgramRBO != null) {
							updatePlayType(mCurrentProgramRBO);
							
							// Turns the file index into a sequence position. A -1 result from
							// findSubItemIndex becomes sequence 0 inside setProgramFileId.
							int fileIndex = findSubItemIndex(subItemIndex);
							setProgramFileId(mCurrentProgramRBO, fileIndex);
							// Playback starts before the title is rebuilt, so a failure in the
							// title code would still go to the catch block below after playback
							// has begun.
							readyToPlay();
					
							// 更新标题
							CourseInfo course = videoInfo.courseList.get(videoInfo.playingCourseIndex);
		
							videoInfo.programName = mCurrentProgramRBO.getShow_showName();
							// The title is now built with the real sequence index, so dianshiju
							// and zongyi programs get their sequence suffix.
							videoInfo.name = buildTitle(course.name, mCurrentProgramRBO.getShow_showName(), fileIndex);
							updateTitle(videoInfo.name);
							
							if (utInfo != null) {
								reportMenuSelect();
							}
						}
					} catch (Exception e) {
						// Any failure in resolving or starting sets a black background and routes
						// the exception to the shared error handler.
						setBgBlack();
						handleMtopException(e);
					}
					// utInfo is cleared after every finished, non-cancelled task, even when
					// reporting did not run.
					utInfo = null;
				}
			}

			@Override
			public void onCancel(boolean isManual) {
				super.onCancel(isManual);
			}

			@Override
			public void onError(Exception e) {
				// A SourceException shows its own code and text. Any other exception shows code
				// 8001 with its message, or the network-invalid text when the message is empty.
				super.onError(e);
				String errorMessage = ExceptionUtils.getExceptionMsg(e);
				if (errorMessage != null && errorMessage.length() > 0) {
					Log.e(logTag, "errmsg==" + errorMessage);
				}
				Log.d(logTag, "onError...str=" + errorMessage);
				if (e instanceof SourceException) {
					SourceException sourceException = (SourceException) e;
					mVideoView.showError(sourceException.getErrorCode().getCode(), -1, sourceException.getErrorString());
				} else {
					mVideoView.showError(8001, -1,
							TextUtils.isEmpty(errorMessage) ? ResourceUtils.getString(R.string.error_network_invaild) : errorMessage);
				}
			}
		};
		// The task is run by the activity.
		activity.runTask(mAsyncTask);
	}
	
	public void playProgramFile(int subItemIndex) {
		// The sequence is found by file name, using the 1-based number subItemIndex + 1.
		int index = HuazhiIndexUtils.findIndexByFilename(mCurrentProgramRBO, "" + (subItemIndex + 1));
		// The start time is set only once per program object, so replays and retries of a cached
		// program keep the first value.
		if (mCurrentProgramRBO.startPlayTime <= 0) {
			mCurrentProgramRBO.startPlayTime = System.currentTimeMillis();
		}

		// Sources 4 and 5 are not played from here. Source 7 needs the Youku token flow, and every
		// other source goes through playTaotvFile.
		if (mCurrentProgramRBO.getShow_from() != 4 && mCurrentProgramRBO.getShow_from() != 5) {
			if (mCurrentProgramRBO.getShow_from() == 7) {
				playWithToken(index, false);
			} else {
				playTaotvFile(index, false, false);
			}
		}
	}

	// 播放优酷视频
	private void playWithToken(final int index, final boolean playStart) {
		// Without a login, the Youku info is built with empty tokens and used at once. With a
		// login, the token request is asynchronous and playback waits for its callback.
		if (!LoginManager.instance().isLogin()) {
			setYoukuDefinition(index, playStart, "", "");
			setVideoInfo(mYoukuPlayInfo);
		} else {
			LoginManager.instance().requestYoukuToken(new IYoukuYKTKCallback() {
				public void onSuccessPSToken(String p, String s) {
					setYoukuDefinition(index, playStart, p, s);
					setVideoInfo(mYoukuPlayInfo);
				}
				
				public void onFail(int errCode) {
					// A failed token request shows a Youku token error whose message includes the
					// error code returned.
					showYingshiError(ErrorCodes.MTOP_YOUKU_YKTYK_FAIL.getCode(), ResourceUtils.getString(R.string.child_youku_pstoken_error, new Object[]{errCode}));
				}
			});
		}
	}
	
	private void setYoukuDefinition(int index, boolean playStart, String ptoken, String stoken) {
		// A negative index is treated as 0. An index beyond the sequence list returns without
		// changing the URLs or the stored play info.
		if (index < 0) {
			Log.d(logTag, "setYoukuHuazhi index=" + index);
			index = 0;
		}
		
		// Acts only for programs whose source value is 7 and which have a sequence list. Anything
		// else only logs.
		if (mCurrentProgramRBO != null && mCurrentProgramRBO.getShow_from() == 7
				&& mCurrentProgramRBO.getVideoSequenceRBO_ALL() != null) {
			List<SequenceRBO> sequenceList = mCurrentProgramRBO.getVideoSequenceRBO_ALL();
			if (index >= sequenceList.size()) {
				Log.w(logTag, "index  = " + index + "  currentProgram.sequence.size =" + sequenceList.size());
				return;
			}
			SequenceRBO item = sequenceList.get(index);
			if (item != null && item.playInfo != null) {
				Log.d(logTag, "setYoukuHuazhi index=" + index);
				mCurrentProgramRBO.lastplayFileName = item.getVideoName();
				// When playback has completed and the show type is 1, the existing URLs are kept.
				// Otherwise they are cleared before the new info is built.
				if (isCompleted && mCurrentProgramRBO.getShow_showType() == 1) {
					Log.d(logTag, "youku current videourl not clear");
				} else {
					Arrays.fill(mCurrentProgramRBO.videoUrls, "");
					Log.d(logTag, "youku current videourl clear");
				}
				String youkuVid = item.getVideoId();
				if (item == null || TextUtils.isEmpty(youkuVid)) {
					Log.w(logTag, "setYoukuHuazhi item == null || youkuVid is empty");
				} else {
					try {
						YouKuPlaybackInfo youkuInfo = new YouKuPlaybackInfo();
						youkuInfo.putValue("video_type", 1);
						youkuInfo.putValue("need_ad", false);
						YkAdTopParams params = generateAdParams(AdSites.PROGRAM_PRE);
						if (params != null) {
							youkuInfo.putValue("ad_video_params", params.toString());
						}
						youkuInfo.putValue("retry_count", mGetMtopRetryCounter == null ? 0 : mGetMtopRetryCounter.getRetryCount());
						youkuInfo.putValue("program_id", mCurrentProgramRBO.getProgramId());
						youkuInfo.putValue("filed_id", item.getVideoId());
						youkuInfo.putValue("uri", item.getPlayInfo_webUrl());
						// Starts from the program's saved position unless playStart asks for the
						// beginning.
						youkuInfo.putValue("position", !playStart ? mCurrentProgramRBO.lastplayPosition : 0);
						youkuInfo.putValue("ptoken", ptoken);
						youkuInfo.putValue("stoken", stoken);
						int saveIndex = HuazhiIndexUtils.getSavedHuazhiIndex();
						// After completion, the definition comes from the program. Before that,
						// the saved definition is used when it is non-negative, otherwise the
						// program's.
						int huazhiIndex = isCompleted ? HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO) : (saveIndex >= 0 ? HuazhiIndexUtils.getSavedHuazhiIndex() : HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO));

						// A definition index of 5 is replaced by 0 before it is passed on.
						youkuInfo.putValue("definition", huazhiIndex != 5 ? huazhiIndex : 0);
						if (AppConfig.DEBUG) {
							Log.d(logTag, "setYoukuHuazhi index=" + index);
						}
						// The same serialized Youku info is written into every URL slot, so any
						// definition lookup finds it.
						Arrays.fill(mCurrentProgramRBO.videoUrls, youkuInfo.toString());
						mCurrentProgramRBO.fileId = item.getVideoId();
						mCurrentProgramRBO.lastFileId = item.getVideoId();
						mYoukuPlayInfo = youkuInfo;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.w(logTag, "setYoukuHuazhi sequence or source == null");
			}
		} else {
			Log.w(logTag,
					new StringBuilder().append("setYoukuHuazhi mProgram==null index=").append(index).append(" from=")
							.append(mCurrentProgramRBO == null ? "null" : mCurrentProgramRBO.getShow_from()).toString());
		}
	}

	/**
	 * 获取当前资讯文件index
	 * @param playStart
	 * @throws Exception
	 */
	private void checkZixunFile(boolean playStart) throws Exception {
		// playStart forces playback from position 0.
		if (playStart)
			mCurrentProgramRBO.lastplayPosition = 0;
		
		// 获取
		int pos = getSelectePos();
		// The file name comes from the sequence at mCurrentFileIndex, returned by getSelectePos,
		// when that index is in range. Otherwise the previous name is kept.
		if(mCurrentProgramRBO.getVideoSequenceRBO_ALL() != null && pos >= 0 && pos < mCurrentProgramRBO.getVideoSequenceRBO_ALL().size()) {
			mCurrentProgramRBO.lastplayFileName = mCurrentProgramRBO.getVideoSequenceRBO_ALL().get(pos).getVideoName();
			Log.d(logTag, "getZixunFileId currentProgram.lastplayFileName =" + mCurrentProgramRBO.lastplayFileName);
		}
		
		int from = mCurrentProgramRBO.getShow_from();
		// Source values other than 0 and 1 throw MTOP_FROM_INVALID, which playTaotvFile routes to
		// handleMtopException.
		if (from != 0 && from != 1) {
			Log.e(logTag, "playCurrentProgram():  from error! currentProgram.from:" + mCurrentProgramRBO.getShow_from());
			throw new MTopException(ErrorCodes.MTOP_FROM_INVALID);
		}
	}

	private void resolveFileId(int index) throws Exception {
		// Follows the same index clamping and fallback to sequence 0 as setProgramFileId, but does
		// not update mCurrentFileIndex. It checks the file id first and then the source value.
		int seqIndex = index;
		if (seqIndex < 0) {
			seqIndex = 0;
		}
		String fileId = "";
		List<SequenceRBO> sequenceList = null;
		if (mCurrentProgramRBO != null) {
			sequenceList = mCurrentProgramRBO.getVideoSequenceRBO_ALL();
		}
		
		if (sequenceList != null && sequenceList.size() > 0) {
			seqIndex = ((seqIndex >= sequenceList.size()) ? 0 : seqIndex);
			SequenceRBO sequence = sequenceList.get(seqIndex);
			fileId = sequence.getVideoId();
			mCurrentProgramRBO.startTime = sequence.getStartTime();
			mCurrentProgramRBO.endTime = sequence.getEndTime();
			mCurrentProgramRBO.lastplayFileName = (sequence.getVideoName());
		} else {
			Log.e(logTag,
					String.format("playCurrentProgram(1):  sequence&tags error! fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s",
							index, mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(),
							mCurrentProgramRBO.getShow_showName()));
		}
		
		Log.d(logTag, "fileId_temp=" + fileId);
		// An empty or "0" file id throws before the source check, so an invalid id is reported
		// even when the source value is also invalid.
		if (TextUtils.isEmpty(fileId) || fileId.equals("0")) {
			Log.w(logTag,
					String.format("playCurrentProgram(): fileId error! fileId:%s, fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s",
							fileId, index, mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(),
							mCurrentProgramRBO.getShow_showName()));
			throw new MTopException(ErrorCodes.MTOP_FILEID_INVALID);
		}
		
		int from = mCurrentProgramRBO.getShow_from();
		if (from != 0 && from != 1) {
			Log.e(logTag, "playCurrentProgram():  from error! currentProgram.from:" + mCurrentProgramRBO.getShow_from());
			throw new MTopException(ErrorCodes.MTOP_FROM_INVALID);
		}
		
		// The program's file id fields change only after both checks pass.
		mCurrentProgramRBO.fileId = (fileId);
		mCurrentProgramRBO.lastFileId = fileId;
		Log.d(logTag,
				String.format("playCurrentProgram() before getMTOPData: currentProgram.name:%s, fileId:%s, from:%d",
						mCurrentProgramRBO.getShow_showName(), mCurrentProgramRBO.fileId, mCurrentProgramRBO.getShow_from()));
	}

	private void playTaotvFile(int index, boolean playStart, final boolean isFullScreen) {
		Log.d(logTag, "playTaotv fileindex=" + index + " playstart=" + playStart + " isFullScreen=" + isFullScreen + "currentProgram.lastplayPosition=" + mCurrentProgramRBO.lastplayPosition);
		// Returns at once when the network check fails, before the loading view is shown.
		if (!isNetworkAvailable()) {
			return;
		}
		
		showLoading();
		Log.d(logTag,
				String.format("playCurrentProgram() before WorkAsyncTask: fileindex:%d, from:%d, currentProgram.id:%s, currentProgram.name:%s , isfullscreen=%b",
						index, mCurrentProgramRBO.getShow_from(), mCurrentProgramRBO.getShow_showId(),
						mCurrentProgramRBO.getShow_showName(), isFullScreen));
		
		try {
			int position = 0;
			// The play type set by updatePlayType chooses between resolving a file id, the zixun
			// check, or doing nothing.
			switch (mVideoPlayType) {
			case dianshiju:
			case zongyi:
			case dianying:
				resolveFileId(index);
				
				// playStart means position 0. Otherwise the saved position is used.
				position = playStart ? 0 : mCurrentProgramRBO.lastplayPosition;

				// This charge check only logs; it does not change the position or block playback.
				if (mCurrentProgramRBO.lastplayPosition > 0 && ChargeUtils.isChargeProgram(mCurrentProgramRBO.charge)
						&& !ChargeUtils.isBoughtState(mCurrentProgramRBO.charge)) {
					Log.e(logTag, "====save xubo===");
				}
				
				// A start from 0 is written back so that later saves and readyToPlay see position
				// 0.
				if (position == 0)
					mCurrentProgramRBO.lastplayPosition = 0;
				
				// 开始播放
				if (Config.IsHunan) {
					Log.d(logTag, "hunan youxian fileid=" + mCurrentProgramRBO.fileId);
				} else {
					play(mCurrentProgramRBO.getShow_showName(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.fileId,
							position, HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO), ChargeUtils.isTBOVip(mCurrentProgramRBO.charge));
				}
				// The caller's flag can switch to full screen right after playback is requested.
				if (isFullScreen) {
					fullScreen();
				}
				break;

			case zixun:
				checkZixunFile(playStart);
				// 开始播放
				play(mCurrentProgramRBO.getShow_showName(), mCurrentProgramRBO.getShow_showId(), mCurrentProgramRBO.fileId,
						mCurrentProgramRBO.lastplayPosition, HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO), ChargeUtils.isTBOVip(mCurrentProgramRBO.charge));
				break;
			default:
				break;
			}
			
			// The controller title is set only when no error is showing, so an error screen keeps
			// its own content.
			if (!mCenterView.isErrorShowing()) {
				setMediacontrollerTitle();
			}
		} catch (Exception e) {
			// Exceptions from resolveFileId or checkZixunFile stop this path and go to the shared
			// error handler.
			handleMtopException(e);
		}
	}
	
	@Override
	public boolean isNeedPlayVideo() {
		// Read by onMtopInfoReady to decide whether to apply the live flag.
		return needPlayVideo;
	}

	@Override
	public void setNeedPlayVideo(boolean needPlayVideo) {
		this.needPlayVideo = needPlayVideo;
	}

	public void readyToPlay() {
		Log.d(logTag, "readyToPlay");
		// With the screen locked, the view is paused and no history is saved. Without the lock, a
		// ready listener that refuses to start also pauses the view.
		if (isScreenLock()) {
			mVideoView.pause();
		} else {
			if(readyPlayListener != null && !readyPlayListener.shouldStart()) {
				Log.i(logTag, "readyToPlay should not start!");
				mVideoView.pause();
			} else {
				// The player is told the program's source value, and then the file at
				// videoInfo.fileIndex, set by playCourseForProgram, is played.
				setVideoViewFrom(mCurrentProgramRBO.getShow_from());
				int fileIndex = videoInfo.fileIndex;
				playProgramFile(fileIndex);
			}
			// Runs in both unlocked branches, but saveHistory itself saves only in full screen
			// with a playback state.
			saveHistory();
		}
	}

	@Override
	public BaseMediaController getMediaController() {
		// The cascade controller is null after onDestroy.
		return cascadeListController;
	}

	public boolean onYingshiAdClicked(View v, KeyEvent event) {
		return false;
	}

	@Override
	public boolean isFullScreen() {
		return fullScreenFlag;
	}

	public void onErrorCode(int what) {
		// Uploads the error only when the sequence file id, the current program and its show id
		// are all present. Any exception during the upload is swallowed.
		Log.e(logTag, ":onErrorCode====" + what);
		try {
			String fileId = getSequenceFileId();
			if (TextUtils.isEmpty(fileId)) {
				Log.e(logTag, ":onErrorCode==fileid return null==");
				return;
			}

			ProgramRBO program = mCurrentProgramRBO;
			if (program == null) {
				Log.e(logTag, ":onErrorCode==mCurrentProgram return null==");
				return;
			}

			String id = program.getShow_showId();
			if (TextUtils.isEmpty(id)) {
				Log.e(logTag, ":onErrorCode==id return null==");
				return;
			}
			ErrorUploadManager.uploadPlayError(String.valueOf(what), fileId, id);
		} catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		Log.d(logTag, "onPause mVideoView.isPlaying():" + mVideoView.isPlaying());
		// History is saved before the base pause runs, while the view still reports its playback
		// state and position.
		saveHistory();
		super.onPause();
		
		// 重置标题
		resetTitle();
		
		// After the title reset, the center view is cleared.
		if (mCenterView != null) mCenterView.resetViews();
	}
	
	@Override
	public void onStop() {
		Log.d(logTag, "onStop mVideoView.isPlaying():" + mVideoView.isPlaying() + " basevideomanager hashcode=" + hashCode());
		super.onStop();
		if(mHandler != null) {
			// Clears pending retry and skip-over messages so that nothing starts playback after
			// the activity stops.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void pause() {
		super.pause();
		
		// Resetting the counter lets sendTryMessage retry again after the next resume.
		mGetMtopRetryCounter.resetRetryCount();
		screenLockPause();
	}

	@Override
	public void resume() {
		super.resume();
		screenLockResume();
	}
	
	/**
	 * Intentionally empty: positions here come from the schedule, not from this setter.
	 */
	@Override
	public void setCurrentPlayPosition(int pos) {
	}

	@Override
	public void setOnInterruptClikListener(DelayManager.OnInterruptClikListener interruptClickListener) {
		this.interruptClickListener = interruptClickListener;
	}
	
	private void initVideoView() {
		// Clears focus and turns off stretching.
		mVideoView.clearFocus();
		mVideoView.setStretch(false);
	}

	@Override
	public boolean isVideoViewPause() { return mVideoView != null ? mVideoView.isPause() : false; }
	@Override
	public boolean isInPlaybackState() { return mVideoView != null ? mVideoView.isInPlaybackState() : false; }
	@Override
	public int getCurrentState() { return mVideoView != null ? mVideoView.getCurrentState() : 0; }
	
	@Override
	public void onDestroy() {
		// The state listener is removed and pending messages cleared before the controller is
		// destroyed and the base teardown runs.
		unRegisterOnVideoStateChangedListener(videoStateListener);
		
		if(mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if(cascadeListController != null) {
			cascadeListController.destroy();
			// Nulling the controller makes setSeekbarVisible and setPlaylistCanPause do nothing
			// from now on.
			cascadeListController = null;
		}
		
		// 释放PlayerTrack
		releasePlayerTrack();
		
		super.onDestroy();
		
		// The dialog is dismissed after the base teardown, without its handler that starts the
		// next course.
		dismissCourseCompleteDialog();
	}

	@Override
	public void setOnFullscreenListener(OnFullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	@Override
	public void setOnReadyPlayListener(OnReadyPlayListener readyPlayListener) {
		this.readyPlayListener = readyPlayListener;
	}

	private boolean isAllCoursesComplete() {
		// Returns true for an empty course list. Otherwise every course must have its complete
		// flag set.
		for (int i = 0; i < videoInfo.courseList.size(); i++) {
			CourseInfo courseInfo = videoInfo.courseList.get(i);
			if (!courseInfo.isComplete)
				return false;
		}
		return true;
	}
	
	public void playNext() {
		Log.d(logTag, "playNext");
		
		// 进行播放切换跟踪
		playerTrackComplete(false, "normal");
		
		// With single loop on and a schedule present, a finished last program is persisted, and
		// the current course restarts from its first program, because playCourse resets the
		// program index to 0.
		if (isSingleLoop() && videoInfo != null) {
			if (isLastProgramInCourse()) {
				saveLastPlay();
			}
			
			// 单集循环
			playCourse(videoInfo.playingCourseIndex);
		} else {
			// A normal advance gets a fresh retry budget.
			mGetMtopRetryCounter.resetRetryCount();
			
			// Finishing a course's last program marks the course complete even below the 80% rule
			// in saveLastPlay, notifies the listener and persists the record.
			if (isLastProgramInCourse()) {
				CourseInfo course = videoInfo.courseList.get(videoInfo.playingCourseIndex);
				course.isComplete = true;
				if (courseChangedListener != null) {
					courseChangedListener.onCourseComplete(course.courseId);
				}
				
				saveLastPlay();
				
				// The all-day branch needs every course complete, a schedule dated today, and no
				// completion date for today already stored. In full screen it shows the all-day
				// dialog. Windowed, it wraps to course 0 or moves to the next course.
				if (isAllCoursesComplete()
						&& DateUtils.isToday(videoInfo.date)
						&& !isCourseCompletedToday()) {
					if (isFullScreen()) {
						showCourseCompleteDialog(true);
					} else {
						if (isLastCourse()) {
							playCourse(0);
						} else {
							playNextCourse();
						}
					}
				} else {
					// Otherwise the last course shows the last-course dialog in full screen, or
					// wraps to course 0 when windowed. For example, finishing course 2 of 3
					// windowed calls playCourse(0). Any earlier course moves to the next one.
					if (isLastCourse()) {
						if (isFullScreen()) {
							showCourseCompleteDialog(false);
						} else {
							playCourse(0);
						}
					} else {
						playNextCourse();
					}
				}
			} else {
				// Not the last program, so the next program in the same course plays.
				playNextProgram();
			}
		}
	}

	private void playNextProgram() {
		try {
			// playNext calls this only when the current program is not the last, so the next index
			// is in range. Any exception is logged.
			videoInfo.playingProgramIndex++;
			CourseInfo curCourse = videoInfo.courseList.get(videoInfo.playingCourseIndex);
			videoInfo.playingProgramId = curCourse.videos.get(videoInfo.playingProgramIndex).getProgramId();
			// The next program starts from its beginning, not from any saved position.
			videoInfo.playingProgramPos = 0;
			playVideo();
		} catch (Exception e) {
			Log.e(logTag, "playNextProgram error!", e);
		}
	}
	
	private void playNextCourse() {
		// Past the last course it wraps to 0. For example, index 2 of 3 courses gives 0, and index
		// 0 gives 1.
		int nextCourse = videoInfo.playingCourseIndex + 1;
		playCourse(nextCourse >= videoInfo.courseList.size() ? 0 : nextCourse);
	}
	
	private void playCourse(int courseIndex) {
		// Every course switch reports a normal track completion before the indexes change.
		playerTrackComplete(false, "normal");
		
		videoInfo.playingCourseIndex = courseIndex;
		if (videoInfo.courseList.isEmpty()) {
			Log.e(logTag, "playNextCourse error!, no courses");
			return;
		}
		CourseInfo curCourse = videoInfo.courseList.get(videoInfo.playingCourseIndex);
		videoInfo.playingCourseId = curCourse.courseId;
		// A course always starts at its first program and position 0. A course with no videos
		// shows the no-videos error instead.
		videoInfo.playingProgramIndex = 0;
		if (curCourse.videos.isEmpty()) {
			showError(ERROR_NO_VIDEOS);
			Log.e(logTag, "playNextCourse error!, no videos");
			return;
		}
		videoInfo.playingProgramId = curCourse.videos.get(videoInfo.playingProgramIndex).getProgramId();
		videoInfo.playingProgramPos = 0;
		playVideo();
	}

	public boolean playPrev() {
		Log.d(logTag, "playPrev");
		// Always returns false.
		return false;
	}

	public void playNewMalv(int definition) {
		Log.d(logTag, "playNewMalv");
	}

	public String getCurrentPlayUrl() {
		Log.d(logTag, "getCurrentPlayUrl");
		// Always returns null.
		return null;
	}

	public void pauseVideo() {
		Log.d(logTag, "pauseVideo");
		if (mVideoView != null) mVideoView.pause();
	}

	public void playerTrackManageInit() {
		Log.d(logTag, "playerTrackManageInit");
		playerTrackManageInit(EduApplication.getApplication(), mVideoView);
	}

	public void sendTvTaobaoBroadcast() {
		Log.d(logTag, "sendTvTaobaoBroadcast");
		
	}

	public int getSelectePos() {
		Log.d(logTag, "getSelectePos");
		// Returns the sequence position last chosen by setProgramFileId.
		return mCurrentFileIndex;
	}

	public void sendImmversive(int programType) {
		Log.d(logTag, "sendImmversive");
		
	}

	@Override
	public void onMtopVideoError(IMediaError error) {
		super.onMtopVideoError(error);
		Log.d(logTag, "onMtopVideoError " + error);
		
	}
	
	private void fillDefinitionUrls(OttVideoInfo ottInfo) {
		// Does nothing unless both the URL array and the definition list exist. Each URL goes into
		// the slot at its definition value, so the value must be below the array length of 6 set
		// elsewhere.
		if (mCurrentProgramRBO != null && mCurrentProgramRBO.videoUrls != null) {
			if (ottInfo != null && ottInfo.getDefinitions() != null) {
				List<Definition> definitions = ottInfo.getDefinitions();
				Logger.d(logTag, "fillDefinitionUrl size=" + definitions.size());
				for (int i = 0; i < definitions.size(); i++) {
					int def = definitions.get(i).definition;
					mCurrentProgramRBO.videoUrls[def] = definitions.get(i).getUrl();
					Logger.d(logTag, "fillDefinitionUrl def=" + def + " url=" + definitions.get(i).getUrl());
				}
			}
		}
	}
	
	@Override
	public void onMtopInfoReady(OttVideoInfo ottInfo) {
		// The base handling runs first, then this method fills the URL slots and the per-source
		// details before choosing the definition and start position.
		super.onMtopInfoReady(ottInfo);
		Log.d(logTag, "onMtopInfoReady");
		
		if(mCurrentProgramRBO == null) {
			Log.d(logTag, "onMtopInfoReady curProgram null");
			return;
		}
		
		// A missing URL array is created. An existing one is blanked and the Youku info dropped,
		// so no stale URLs from an earlier stream remain.
		if (mCurrentProgramRBO.videoUrls == null) {
			Log.d(logTag, "onMtopInfoReady curProgram.videoUrls null");
			mCurrentProgramRBO.videoUrls = new String[6];
		} else {
			Arrays.fill(mCurrentProgramRBO.videoUrls, "");
			mYoukuPlayInfo = null;
		}
		
		if (ottInfo instanceof TaotvVideoInfo) {
			TaotvVideoInfo taotvInfo = (TaotvVideoInfo) ottInfo;
			
			fillDefinitionUrls(taotvInfo);
			try {
				// The DRM token and the HTTP DNS line are copied only when present. Exceptions in
				// this block are swallowed so that playback still continues.
				if (!TextUtils.isEmpty(taotvInfo.getDrmToken())) {
					mCurrentProgramRBO.drmToken = (taotvInfo.getDrmToken());
					Log.d(logTag, "===currentProgram.drmToken=has==");
				} else {
					Log.e(logTag, "==drmToken null===");
				}
				
				TaotvVideoInfo.HttpDns dns = taotvInfo.getDns();
				if (dns != null && !TextUtils.isEmpty(dns.tvHost)) {
					// The DNS details are joined into a single line of the form
					// "#EXT-X-HTTPDNS:VERSION=1.0,METHOD=<method>, DNS=<host>, URI="<address>""
					// and stored on the program.
					mCurrentProgramRBO.httpDns = ("#EXT-X-HTTPDNS:VERSION=1.0," + "METHOD=" + dns.method
							+ ", DNS=" + dns.tvHost + ", URI=\"" + dns.dnsAddress + "\"");
					if(mMTopPlayerTrackInfo != null) {
						mMTopPlayerTrackInfo.dnsAddress = dns.dnsAddress;
					}
					Log.d(logTag, "handleMTopVideoInfo===mCurrentProgram.httpDns=has==");
				} else {
					Log.w(logTag, "handleMTopVideoInfo==tvHost null===");
				}
				
				if(mMTopPlayerTrackInfo != null) {
					mMTopPlayerTrackInfo.trial = taotvInfo.isPreview();
					mMTopPlayerTrackInfo.isLive = taotvInfo.isLive();
				}
				
				mCurrentProgramRBO.isTrial = taotvInfo.isPreview();
			} catch (Exception e) {
			}
			
			// The live flag is applied only when playback is wanted.
			if(isNeedPlayVideo()) {
				setLive(taotvInfo.isLive());
			}
		} else if (ottInfo instanceof YoukuVideoInfo) {
			fillDefinitionUrls(ottInfo);
			if(mMTopPlayerTrackInfo != null) {
				mMTopPlayerTrackInfo.video_all_time = String.valueOf(mVideoView.getDuration());
			}
			// For preview streams, the trial time left is set to the view's whole duration, and
			// only when that duration is positive.
			if (ottInfo.isPreview()) {
				int duration = mVideoView.getDuration();
				int leftTime = 0;
				if (duration > 0) {
					leftTime = duration;
					TRIAL_LFET_TIME = leftTime;
					if (mOnTrialLeftListener != null) {
						mOnTrialLeftListener.updateTrialLeftTime(leftTime);
					}
				}
			}
			
			long endTime = ottInfo.getTailTime();
			long headTime = ottInfo.getHeadTime();
			Log.d(logTag, "onMtopInfoReady: in minute: endtime =" + endTime + " headtime=" + headTime);
			
			// Tail and head times go to the SDK multiplied by 1000 and are stored on the program
			// unscaled.
			setEndTimeSDK((int) endTime * 1000);
			mCurrentProgramRBO.endTime = endTime;
			setHeadTimeSDK((int) (headTime * 1000));
			mCurrentProgramRBO.startTime = headTime;
		}
		
		// The head time is read again here, outside the Youku branch, so Taotv streams can also
		// use it as a start position.
		long headTime = ottInfo.getHeadTime();
		// start at the head time when there is no saved position
		int huazhiIndex = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
		int lastPlayPosition = mCurrentProgramRBO.lastplayPosition;
		// Head time (seconds) is used only when no position is saved, the trailer setting is on,
		// and the head time is positive.
		if ((lastPlayPosition <= 0) && HuazhiIndexUtils.getTrailerIndex() && headTime > 0L) {
			// For example, a head time of 90 gives a start position of 90000.
			lastPlayPosition = (int) (headTime * 1000);
		}
		
		// The definition and the start position are applied together, and the pause-ad plugin is
		// enabled afterwards.
		mVideoView.setDefinition(huazhiIndex, lastPlayPosition);
		setPauseAdPlugin(true);
		if (mCurrentProgramRBO != null) {
			// The definition is stored on the program and its rate passed to tracking before track
			// info is set up.
			mCurrentProgramRBO.huazhiIndex = HuazhiIndexUtils.getHuazhiIndex(mCurrentProgramRBO);
			if (mPlayerTrackManager != null) {
				mPlayerTrackManager.setCurrentRate(HuazhiIndexUtils.getCurrentRate(mCurrentProgramRBO.huazhiIndex));
			}
		}
		playerTrackInit();
	}

	public void onAdComplete() {
		Log.d(logTag, "onAdComplete");
	}

	public int getValidAction() {
		Log.d(logTag, "getValidAction");
		return 0;
	}

	protected BaseVideoManager.VideoStateChangedListener videoStateListener = new BaseVideoManager.VideoStateChangedListener() {
		// Prepared and playing both re-run the pause rules, so a locked screen or a refusing ready
		// listener pauses playback even if something else started it.
		@Override
		public void updateState(Context context, int state) {
			Log.d(logTag, "updateState " + state);
			if (state == IVideo.STATE_PREPARED) {
				Log.d(logTag, "updateState prepared");
				pauseIfNotStarted();
			} else if(state == IVideo.STATE_PLAYING) {
				pauseIfNotStarted();
			}
			
			if (state == IVideo.STATE_PLAYING) {
				// Playing restarts the skip-over timer.
				resetSkipOverTimer();
			} else {
				// Any state other than started cancels a pending play-next message (MSG_SKIP_OVER),
				// so a stalled or paused video does not advance.
				mHandler.removeMessages(MSG_SKIP_OVER);
			}
		}
	};
	
	// pauses when the screen is locked or the ready listener blocks start
	private void pauseIfNotStarted() {
		// The screen lock is checked first. The ready listener is asked only when the screen is
		// unlocked.
		if (isScreenLock()) {
			mVideoView.pause();
		} else if (readyPlayListener != null
				&& !readyPlayListener.shouldStart()) {
			Log.i(logTag, "readyToPlay should not start!");
			mVideoView.pause();
		}
	}
	
	/**
	 * After a seek, playback resumes unless the ready listener refuses or the view is already
	 * playing.
	 */
	protected IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete() {
			Log.d(logTag, "onSeekComplete");
			if (readyPlayListener != null && !readyPlayListener.shouldStart()) {
				Log.d(logTag, "onSeekComplete should not start");
				return;
			}
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			} else {
				Log.d(logTag, "onSeekComplete isPlaying");
			}
		}
	};

	public void saveErrorLastPlayPosition(int lastPlayPosition, String from) {
		// Uses the same rules as savePlayPosition, so a negative position saves nothing.
		savePlayPosition(lastPlayPosition, from);
	}

	public void setOnCourseChangedListener(OnCourseChangedListener listener) {
		this.courseChangedListener = listener;
	}
	
	private void setPlayingCourseParams(HashMap<String, String> props) {
		// Reads previousVideoInfo rather than videoInfo, so the values are still there after
		// setPlayInfo(null). With a null map or no previous info, the map is left unchanged.
		if (props != null && previousVideoInfo != null) {
			CourseInfo curCourse = previousVideoInfo.courseList.get(previousVideoInfo.playingCourseIndex);
			props.put("grade_id", previousVideoInfo.playingGradeId);
			props.put("grade_name", previousVideoInfo.playingGradeName);
			props.put("course_id", curCourse.courseId);
			props.put("course_name", curCourse.name);
			props.put("title", curCourse.subject);
			props.put("time", curCourse.time);
			if (previousVideoInfo.date != null) {
				// The week is derived from the schedule's date string, and both are added only
				// when the date is set.
				props.put("week", DateUtils.getWeekOfDate(DateUtils.str2Date(previousVideoInfo.date)));
				props.put("date", previousVideoInfo.date);
			}
			
			// Album and video fields come from the loaded program and are skipped when none is
			// loaded.
			if (mCurrentProgramRBO != null) {
				props.put("album_id", mCurrentProgramRBO.getShow_showId());
				props.put("album_name", mCurrentProgramRBO.getShow_showName());
				props.put("video_id", mCurrentProgramRBO.lastFileId);
				props.put("video_name", mCurrentProgramRBO.lastplayFileName);
			}
		}
	}
	
	private void setPlayTypeAndCourseParams(HashMap<String, String> props) {
		// play_type is always added. Course fields come from previousVideoInfo only when it is
		// set.
		if (props != null) {
			props.put("play_type", getPlayType());
			if (previousVideoInfo != null) {
				CourseInfo curCourse = previousVideoInfo.courseList.get(previousVideoInfo.playingCourseIndex);
				props.put("grade_id", previousVideoInfo.playingGradeId);
				props.put("course_id", curCourse.courseId);
				props.put("course_name", curCourse.name);
				props.put("course_title", curCourse.subject);
				props.put("course_time", curCourse.time);
				props.put("course_grade", previousVideoInfo.playingCourseId);
				if (previousVideoInfo.date != null) {
					props.put("course_week", DateUtils.getWeekOfDate(DateUtils.str2Date(previousVideoInfo.date)));
					props.put("course_date", previousVideoInfo.date);
				}
			}
		}
	}
	
	private void reportTipsExposure(boolean isAllDay) {
		// Sends the same properties as a normal event and as an exposure event. The type is
		// full_day or last_course, and any exception is swallowed.
		try {
			HashMap<String, String> props = new HashMap<String, String>();
			if (isAllDay) {
				props.put("type", "full_day");
			} else {
				props.put("type", "last_course");
			}
			setPlayingCourseParams(props);
			UtHelper.commitEvent("kindergarten_home", "kindergarten_tips_exp", props);
			UtHelper.commitExposureEvent("kindergarten_home", "kindergarten_tips_exp", props);
		} catch (Exception ex) {}
	}
	
	private void reportTipsClick(boolean isAllDay) {
		// Reports the OK click on the completion dialog with the same type values as the exposure
		// report.
		try {
			HashMap<String, String> props = new HashMap<String, String>();
			props.put("controlname", "ok");
			if (isAllDay) {
				props.put("type", "full_day");
			} else {
				props.put("type", "last_course");
			}
			setPlayingCourseParams(props);
			UtHelper.commitEvent("kindergarten_home", "click_kindergarten_tips_exp", props);
		} catch (Exception ex) {}
	}
	
	/**
	 * 判断课程今天是否已经播放完成(判断全部完成)
	 * 
	 * @return
	 */
	private boolean isCourseCompletedToday() {
		// The stored date is written from videoInfo.date by the all-day dialog and compared with
		// today's date string. playNext asks only when the schedule's date is today.
		String courseCompleteDate = KgPrefs.readKGCourseCompleteDate();
		Log.d(logTag, "courseCompleteDate : " + courseCompleteDate + ",nowPlayingDate : " + videoInfo.date);
		return !TextUtils.isEmpty(courseCompleteDate) && videoInfo != null && courseCompleteDate.equals(DateUtils.getDateStrOfToday());
	}
	
	private void showCourseCompleteDialog(final boolean isAllDayComplete) {
		Log.d(logTag, "showLastCourseCompleteDialog " + isAllDayComplete);
		// A dialog already showing blocks a second one. Playback is stopped before the dialog
		// appears.
		if (isCourseCompleteDialogShowing()) {
			Log.w(logTag, "CourseCompleteDialog already showing");
			return;
		}
		if (mVideoView != null && mVideoView.isPlaying()) mVideoView.stopPlayback();
		
		courseCompleteDialog = new CourseCompleteDialog(activity, isAllDayComplete);
		// Dismissing the dialog reports the click, then wraps to course 0 from the last course or
		// starts the next course, and clears the field. dismissCourseCompleteDialog removes this
		// listener so teardown does not trigger playback.
		courseCompleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.d(logTag, "CourseCompleteDialog dismiss");
				if (videoInfo != null) {
					reportTipsClick(isAllDayComplete);
					if (isLastCourse()) {
						playCourse(0);
					} else {
						playNextCourse();
					}
					courseCompleteDialog = null;
				}
			}
		});

		courseCompleteDialog.show();

		String toastText;
		if (isAllDayComplete) {
			toastText = ResourceUtils.getString(R.string.course_complete_allday_line2);

			// The all-day case stores the completion date, so the all-day dialog appears at most
			// once per date, and sends a finish event for the page.
			if (videoInfo != null) KgPrefs.writeKGCourseCompleteDate(videoInfo.date);
			
			DoraemonManager.getInstance().sendEvent("com.yunos.tv.edu.finish", null, pageName);
		} else {
			toastText = ResourceUtils.getString(R.string.course_complete_line2);
		}

		// A short toast repeats the second line of the dialog text, then exposure is reported.
		Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
		reportTipsExposure(isAllDayComplete);
	}
	
	public boolean isCourseCompleteDialogShowing() {
		// False when no dialog has been created or after it has been cleared.
		return courseCompleteDialog != null ? courseCompleteDialog.isShowing() : false;
	}
	
	private void dismissCourseCompleteDialog() {
		if (courseCompleteDialog != null) {
			// The listener is removed before dismissing, so closing the dialog here does not start
			// the next course.
			courseCompleteDialog.setOnDismissListener(null);
			if (courseCompleteDialog.isShowing()) {
				courseCompleteDialog.dismiss();
			}
			courseCompleteDialog = null;
		}
	}
	
	private CascadeListMediaController.PlaylistShowListener playlistShowListener = new CascadeListMediaController.PlaylistShowListener() {
		@Override
		public void beforeShow() {
		}
		
		@Override
		public void afterShow() {
			// Each time the playlist opens, a menu exposure event is reported.
			reportMenuExposure();
		}
	};
	
	CascadeListForm.PlaylistClickListener playlistClickListener = new CascadeListForm.PlaylistClickListener() {
		@Override
		public void onClick(ArrayList<CascadeListManager> groupLists, int groupIndex, int childIndex) {
			Log.d(logTag, "playlist onClick listIndex=" + groupIndex + " position=" + childIndex);
			// Only group 0, the course list, reacts, and only to an index inside the course list.
			// Other groups and out-of-range indexes are ignored.
			if (groupIndex == 0) {
				if (childIndex >= 0 && childIndex < videoInfo.courseList.size()) {
					if (mCurrentProgramRBO != null) {
						// The outgoing program is captured so that onPost can report both the
						// previous and the new program in reportMenuSelect.
						utInfo = new UtHelper.ProgramUtInfo();
						utInfo.albumId = mCurrentProgramRBO.getShow_showId();
						utInfo.albumName = mCurrentProgramRBO.getShow_showName();
						utInfo.videoId = mCurrentProgramRBO.lastFileId;
						utInfo.videoName = mCurrentProgramRBO.lastplayFileName;
					}
					// Progress is saved and a skip reported before switching, and playCourse then
					// reports its own normal completion.
					saveLastPlay();
					
					playerTrackComplete(false, "skip");
					
					playCourse(childIndex);
				}
			}
		}
	};
	
	public String getPlayType() {
		// Used as the play_type value in every tracking report.
		return "kindergarten";
	}
	
	@Override
	public void fillCustomTrackInfo(MTopPlayerTrackInfo info) {
		Log.d(logTag, "fillCustomTrackInfo");
		// Base properties are filled first and then extended. Owner name, sex and age are added
		// only when valid birth info exists.
		super.fillCustomTrackInfo(info);
		if(info != null) {
			info.customProps.put("from", utFrom);
			info.customProps.put("from_act", utFromAct);
			info.customProps.put("play_type", getPlayType());
			info.customProps.put("is_fullscreen", isFullScreen() ? "1" : "0");
			info.customProps.put("is_already_setup", String.valueOf(BirthInfoManager.instance().hasValidBirthInfo()));
			if(BirthInfoManager.instance().hasValidBirthInfo()) {
				info.customProps.put("owner_name", BirthInfoManager.instance().getOwnerName());
				info.customProps.put("sex", String.valueOf(BirthInfoManager.instance().getSex()));
				info.customProps.put("age", BirthInfoManager.instance().getAge());
			}
			setPlayTypeAndCourseParams(info.customProps);
			if(mCurrentProgramRBO != null) {
				// Video and album ids come from the loaded program, along with its program and SCM
				// properties.
				info.videoId = mCurrentProgramRBO.lastFileId;
				info.albumID = mCurrentProgramRBO.getShow_showId();
				
				UtHelper.appendProgramProperties(mCurrentProgramRBO, info.customProps);
				UtHelper.appendProgramScmInfo(mCurrentProgramRBO, info.customProps);
			}
		}
	}
	
	public void reportMenuExposure() {
		// Sends nothing while UT is disabled.
		if (UtHelper.isUTEnable) {
			HashMap<String, String> props = new HashMap<String, String>();
			props.put("menu_type", "left");
			props.put("from_act", utFromAct);
			setPlayTypeAndCourseParams(props);
			UtHelper.appendProgramProperties(mCurrentProgramRBO, props);
			UtHelper.commitEvent(pageName, "exposure_kindergarten_video_menu", props);
		}
	}
	
	protected void reportMenuSelect() {
		// Sends nothing while UT is disabled, and exceptions are swallowed. The keys without a
		// prefix hold the program before the switch, taken from utInfo. The "the_" keys hold the
		// newly loaded program.
		if (UtHelper.isUTEnable) {
			try {
				HashMap<String, String> props = new HashMap<String, String>();
				props.put("controlname", "home_video_menu_select");
				if (mCurrentProgramRBO != null) {
					UtHelper.appendProgramProperties(mCurrentProgramRBO, props);
				}
				if (utInfo != null && mCurrentProgramRBO != null) {
					// 上一个节目
					props.put("album_id", utInfo.albumId);
					props.put("album_name", utInfo.albumName);
					props.put("video_id", utInfo.videoId);
					props.put("video_name", utInfo.videoName);
					// 当前节目
					props.put("the_album_id", mCurrentProgramRBO.getShow_showId());
					props.put("the_album_name", mCurrentProgramRBO.getShow_showName());
					props.put("the_video_id", mCurrentProgramRBO.lastFileId);
					props.put("the_video_name", mCurrentProgramRBO.lastplayFileName);
				}
				// The new course comes from videoInfo, which playCourse has already moved to the
				// chosen index.
				CourseInfo courseInfo = videoInfo.courseList.get(videoInfo.playingCourseIndex);
				if (courseInfo != null) {
					props.put("new_course_id", courseInfo.courseId);
					props.put("new_course_name", courseInfo.name);
					props.put("new_course_title", courseInfo.subject);
				}
				
				props.put("from", utFrom);
				props.put("from_act", utFromAct);
				props.put("menu_type", "left");
				setPlayTypeAndCourseParams(props);
				
				UtHelper.commitEvent(pageName, "home_video_menu_select", props);
			} catch (Exception ex) {}
		}
	}
	
	private int findSubItemIndex(int subItemIndex) {
		// Finds the sequence whose name equals the number as text and returns its position plus 1.
		// It returns -1 when no name matches, when there is no sequence list, or when no program
		// is loaded. For example, 2 finds the sequence named "2" at position 1 and returns 2.
		if (mCurrentProgramRBO != null) {
			List<SequenceRBO> list = mCurrentProgramRBO.getVideoSequenceRBO_ALL();
			if (list != null) {
				String number = String.valueOf(subItemIndex);
				int index = -1;
				for (Iterator<SequenceRBO> iterator = list.iterator(); iterator.hasNext();) {
					SequenceRBO sequenceRBO = iterator.next();
					if (sequenceRBO.getVideoName().equals(number)) {
						index = mCurrentProgramRBO.getVideoSequenceRBO_ALL().indexOf(sequenceRBO) + 1;
						break;
					}
				}
				Log.d(logTag, "findSubItem indx=" + index);
				return index;
			}
		}
		return -1;
	}
}
