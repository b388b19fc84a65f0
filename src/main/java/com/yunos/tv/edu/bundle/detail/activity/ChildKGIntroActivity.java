/*
 * Shows the kindergarten introduction before moving on to the timetable page. It marks the intro
 * as shown in preferences and waits for KindergartenIntroManager to supply video and image URLs.
 * It then plays a cached or remote video, or else shows a cached or remote image for three
 * seconds. Video completion or error, the image timeout, the enter key and a second onResume all
 * end in startNextActivity, whose navigated flag lets it start the timetable and finish this page
 * at most once. After a video ends, fails, is skipped or is cut off by onPause, StartupManager
 * clears its cache and records it as shown.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.activity.ActivityHandler;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.imageloader.ImageLoaderManager;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.KindergartenIntroManager;
import com.yunos.tv.edu.manager.StartupManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.KgPrefs;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.view.VideoView;

import java.io.File;
import java.util.HashMap;

public class ChildKGIntroActivity extends BaseEduActivity {

    View rootView;
    /**
     * view
     */
    ImageView startImage; //开机图片
    ImageView enterButton; //进入育儿园按钮
    VideoView videoView; //开机视频

    /**
     * data
     */
    StartupManager startupManager;
    KindergartenIntroManager introManager;
    String videoUrl;
    String imageUrl;
    /**
     * Playback position captured when the video completes or is skipped, reported as play_time.
     */
    private int playPosition; //视频播放结束的位置
    /**
     * Delivers to handleMessage: what 1 navigates on, and what 2 is the image timeout that
     * showContent posts.
     */
    ActivityHandler handler = new ActivityHandler(this);
    /**
     * Set by showContent; skipImageOrVideo and addPlayType read it. It stays 0 when neither a
     * video nor an image was found.
     */
    public int playType = 0; // 0 无，1 为视频  2 为图片
    /**
     * Completion, error, the timeout, the enter key and onResume can each call startNextActivity,
     * and this flag lets only the first call act.
     */
    private boolean navigated = false;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // No navigation happens while the page is paused, stopped or destroyed. The timer
                // message is dropped in those states.
                if (mState != STATE_PAUSE && mState != STATE_STOP && mState != STATE_DESTROY) {
                    startNextActivity();
                }
                break;
            case 2:
                onImageDecodeTimeout();
                break;
        }
    }

    /**
     * 图片显示3秒钟后，没有点击进入，则进入育儿园
     */
    private void onImageDecodeTimeout() {
        Log.w(TAG, "onImageDecodeTimeout");
        // The image is recorded as shown even when navigation is suppressed because the page is
        // paused, stopped or destroyed.
        startupManager.recordShown(StartupManager.FileType.KINDERGARTEN_IMAGE);
        if (mState != STATE_PAUSE && mState != STATE_STOP && mState != STATE_DESTROY) {
            startNextActivity();
        }
    }

    /**
     * 启动下一个Activity
     */
    void startNextActivity() {
        // The first call sets the flag, starts the timetable page and finishes this activity;
        // every later call returns here without doing anything.
        if(navigated) return;
        navigated = true;
        Log.d(TAG, "startNextActivity");
        hideLoading();
        ChargeActivityManager.startInternalActivityByUri(mContext, ChargeActivityManager.ACTION_KINDERGARTEN_TIMETABLE,createTBSInfo());
        finish();
    }

    /**
     * introManager加载完成数据
     */
    KindergartenIntroManager.OnLoadCompleteListener loadCompleteListener = new KindergartenIntroManager.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete() {
            Log.d(TAG, "intro onLoadComplete");
            rootView.setVisibility(View.VISIBLE);
            videoUrl = introManager.videoUrl;
            imageUrl = introManager.imageUrl;
            showContent();
        }
    };

    /**
     * 标识，是否是第一次 onResume
     */
    boolean firstResume = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent-----------");
        // Resetting the flag before showContent keeps the resume that follows a new intent from
        // navigating away at once.
        firstResume = true;
        showContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEduHomeValid(false);
        setContentView(R.layout.child_activity_kg_intro);
        if(AppConfig.isDebug()) {
            Log.d(TAG, "onCreate taskId=" + getTaskId() + " this=" + hashCode());
        }
        firstResume = true;

        // Written at create time, so the intro counts as seen even if the page is left before
        // anything plays.
        writeShownPreference();

        enterButton = (ImageView) findViewById(R.id.kg_btn_enter_kindergarten);
        startImage = (ImageView) findViewById(R.id.start_image);
        videoView = (VideoView) findViewById(R.id.start_video);

        rootView = findViewById(R.id.rootView);

        introManager = KindergartenIntroManager.instance();
        startupManager = new StartupManager(this);
        Log.d(TAG, "intro manger isLoading=" + introManager.isLoading + " hasLoadSuccess=" + introManager.hasLoadSuccess);
        // Three cases: a load already in progress gets the listener and waits; no load yet gets
        // the listener and then load(true); an earlier successful load shows content at once. The
        // listener is set before load so an early completion reaches it.
        if (introManager.isLoading) {
            showLoading();
            introManager.setOnLoadCompleteListener(loadCompleteListener);
        } else if (!introManager.hasLoadSuccess) { // 尚未加载成功
            showLoading();
            introManager.setOnLoadCompleteListener(loadCompleteListener);
            introManager.load(true);
        } else {
            rootView.setVisibility(View.VISIBLE);
            videoUrl = introManager.videoUrl;
            imageUrl = introManager.imageUrl;
            showContent();
        }
    }

    /**
     * 写入一个已经显示过的标示键值对
     */
    protected void writeShownPreference() {
        boolean ret = KgPrefs.writeSharedPreferences(this, "v3edu_prishareprf", "has_show_kindergarten_introduction", true);
        Log.d(TAG, "writeHasShowPref ret:" + ret);
    }

    /**
     * 获取缓存的播放资源，显示内容
     */
    void showContent() {
        showLoading();
        // Maps the AppSettings.player_type index to a player type; any unrecognised index falls
        // back to the system player.
        if (AppSettings.player_type == MediaPlayer.Type.SYSTEM_PLAYER.getIndex()) {
            this.videoView.setMediaPlayerType(MediaPlayer.Type.SYSTEM_PLAYER);
        } else if (AppSettings.player_type == MediaPlayer.Type.ADO_PLAYER.getIndex()) {
            this.videoView.setMediaPlayerType(MediaPlayer.Type.ADO_PLAYER);
        } else if (AppSettings.player_type == MediaPlayer.Type.MEDIA_CODEC_PLAYER.getIndex()) {
            this.videoView.setMediaPlayerType(MediaPlayer.Type.MEDIA_CODEC_PLAYER);
        } else {
            this.videoView.setMediaPlayerType(MediaPlayer.Type.SYSTEM_PLAYER);
        }

        // Sizes the video view to the full display in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        videoView.setDimension(metrics.widthPixels, metrics.heightPixels);

        String path = null;
        File videoFile = startupManager.getCachedVideo(StartupManager.FileType.KINDERGARTEN_VIDEO);
        Log.d(TAG, "getCachedVideo ------------------videoFile:" + videoFile);

        // && binds tighter than ||, so the video branch runs when a cached file exists or, without
        // one, when videoUrl is non-empty; only when both fail is the image path tried.
        if (videoFile != null && videoFile.exists() || !TextUtils.isEmpty(videoUrl)) {
            enterButton.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(Object completion) {
                    Log.d(TAG, "onCompletion getCurrentPosition:" + videoView.getCurrentPosition() + ", total:" + videoView.getDuration());
                    playPosition = videoView.getCurrentPosition();
                    // A natural end is reported with is_skip false before navigating.
                    skipped = false;
                    reportVideoEnd();
                    startNextActivity();

                    // These run after startNextActivity, since finish() only schedules the
                    // teardown and does not stop this callback.
                    startupManager.clearCache(StartupManager.FileType.KINDERGARTEN_VIDEO);
                    startupManager.recordShown(StartupManager.FileType.KINDERGARTEN_VIDEO);
                }
            });

            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(IMediaError error) {
                    Log.d(TAG, "IMediaPlayer.OnErrorListener(): error:" + error);
                    startNextActivity();
                    startupManager.clearCache(StartupManager.FileType.KINDERGARTEN_VIDEO);
                    startupManager.recordShown(StartupManager.FileType.KINDERGARTEN_VIDEO);
                    return false;
                }
            });

            if (videoFile != null && videoFile.exists()) {
                isDownloaded = true;
                startImage.setVisibility(View.GONE);
                Log.d(TAG, "videoFile.getAbsolutePath():" + videoFile.getAbsolutePath());
                if (videoFile.getAbsolutePath().indexOf("storage/emulated/0/") > -1) {
                    path = "file:///sdcard/yunos/" + getPackageName() + "/kg_intro_video/" + videoFile.getName();
                } else {
                    path = "file://" + videoFile.getAbsolutePath();
                }
                Log.d(TAG, "setVideoURI " + path);
                videoView.setVideoURI(Uri.parse(path));

                // With a local file, the start image and loading are dropped before playback
                // begins.
                hideLoading();
            } else {
                isDownloaded = false;
                // In the streaming case, downloadVideo is called and playback comes from videoUrl.
                // The start image and loading stay up until the player reports prepared or
                // playing.
                introManager.downloadVideo();
                videoView.setOnVideoStateChangeListener(new IVideo.VideoStateChangeListener() {
                    @Override
                    public void onStateChange(int what) {
                        Log.d(TAG, "onStateChange " + what);
                        if(what == IVideo.STATE_PREPARED || what == IVideo.STATE_PLAYING) {
                            startImage.setVisibility(View.GONE);
                            hideLoading();
                        }
                    }
                });
                Log.d(TAG, "setVideoURI " + videoUrl);
                videoView.setVideoURI(Uri.parse(videoUrl));
            }

            videoView.start();
            // playType 1 is set even when playback later fails, so analytics report "video" for
            // this run.
            playType = 1;

        } else { //视频不存在，显示开机图片
            String imagePath = startupManager.getCachedImage(StartupManager.FileType.KINDERGARTEN_IMAGE);
            Log.d(TAG, "getCachedImage ------------------imageFile:" + imagePath + ", mImageUrl = " + imageUrl);
            // A cached image file that is gone counts as none.
            if (imagePath != null && !new File(imagePath).exists()) {
                imagePath = null;
            }
            // With neither a cached image nor an image URL there is nothing to show, so the page
            // navigates on immediately.
            if (imagePath == null && TextUtils.isEmpty(imageUrl)) {
                enterButton.setVisibility(View.INVISIBLE);
                startNextActivity();

            } else {
                enterButton.setVisibility(View.VISIBLE);
                startImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                // Posts message 2 after 3000 ms, and onImageDecodeTimeout then records the image
                // and navigates; onPause and a skip remove it first.
                handler.sendEmptyMessageDelayed(2, 3000);

                if (imagePath != null) {

                    path = "file://" + imagePath;
                    Log.d(TAG, "path = " + path);

                    ImageLoaderManager.instance().displayImage(startImage, path);
                } else {
                    ImageLoaderManager.instance().displayImage(startImage, imageUrl);
                }
                playType = 2;
            }
        }
        // Page properties are reported on each showContent call, including the one that re-runs
        // after a new intent.
        reportPageProperties();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            // Returning to this page does not replay the intro; it goes straight to the timetable.
            startNextActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending image timeout so it cannot fire while the page is in the background.
        handler.removeCallbacksAndMessages(null);
        boolean playing = videoView.isPlaying();
        Log.d(TAG, "onStop , playing:" + playing);
        // A video cut off by the pause still counts as shown, and its cache is cleared just as
        // after a normal end.
        if (playing) {
            videoView.stopPlayback();
            if (startupManager != null) {
                startupManager.clearCache(StartupManager.FileType.KINDERGARTEN_VIDEO);
                startupManager.recordShown(StartupManager.FileType.KINDERGARTEN_VIDEO);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the displayed bitmap once the page is no longer visible.
        startImage.setImageBitmap(null);
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        switch (keyCode) {
            // Enter and D-pad center both skip and report the click; back is consumed here and in
            // onBackPressed, so the intro cannot be left with the back key.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                skipImageOrVideo();
                reportEnterClick();
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 跳过，点击进入育儿园时调用
     */
    private void skipImageOrVideo() {
        Log.d(TAG, "skipImageOrVideo");
        handler.removeCallbacksAndMessages(null);

        // Only a video skip reports guide_video_end with is_skip true and clears the video cache;
        // an image skip just navigates, because the timeout that would have recorded the image was
        // removed above.
        if (playType == 1) { //播放视频
            this.playPosition = videoView.getCurrentPosition();
            skipped = true;
            reportVideoEnd();
            videoView.stopPlayback();
            startupManager.clearCache(StartupManager.FileType.KINDERGARTEN_VIDEO);
            startupManager.recordShown(StartupManager.FileType.KINDERGARTEN_VIDEO);
        }
        startNextActivity();
    }

    @Override
    public void onBackPressed() {
        // 返回键不做处理
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so the shared manager no longer calls back into this destroyed
        // activity.
        introManager.setOnLoadCompleteListener(null);
    }

    @Override
    public String getPageName() {
        return "kindergarten_guide";
    }

    /**
     * Maps playType 2 to "pic", 1 to "video" and anything else to "none"; a null map is ignored.
     */
    private void addPlayType(HashMap<String, String> properties) {
        if(properties != null) {
            if (playType == 2) {
                properties.put("type", "pic");
            } else if (playType == 1) {
                properties.put("type", "video");
            } else {
                properties.put("type", "none");
            }
        }
    }

    /**
     * True only when showContent found a cached video file; reported as is_dld.
     */
    private boolean isDownloaded = false;
    private void reportPageProperties() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("is_dld", String.valueOf(isDownloaded));

        addPlayType(properties);

        UtHelper.appendCommonProperties(properties);
        UtHelper.updatePageProperties(this, properties);
    }
    private void reportEnterClick() {
        HashMap<String, String> properties = new HashMap<String, String>();
        addPlayType(properties);

        properties.put("controlname", "enter");
        UtHelper.commitEvent(getPageName(), "click_kindergarten_guide", properties);
    }

    private boolean skipped = false;
    private void reportVideoEnd() {
        HashMap<String, String> properties = new HashMap<String, String>();
        addPlayType(properties);

        properties.put("play_time", String.valueOf(playPosition));
        properties.put("is_skip", String.valueOf(skipped));
        UtHelper.commitEvent(getPageName(), "guide_video_end", properties);
    }
}
