/*
 * Shows the child program detail page. onCreate checks the network and reads the program id and
 * options from the intent's URI query or its extras. It passes the blacklist flag to the embedded
 * video frame, registers this page in DetailActivityStack and starts the video frame's loading
 * view. Page-level loading is turned off, so the video frame's loading view is the only progress
 * shown. The program entity is not fetched here: getPageProperties pulls it from the video frame's
 * manager whenever analytics properties are built, and onPause reads that cached copy.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.yunos.tv.app.tools.DeviceInfo;
import com.yunos.tv.app.widget.ViewGroup;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.activity.BaseActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.manager.DetailActivityStack;
import com.yunos.tv.edu.bundle.detail.player.ChildDetailVideoManager;
import com.yunos.tv.edu.bundle.detail.view.ChildDetailFrameLayout;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿童专用详情页
 */
public class ChildDetailActivity extends BaseActivity {

    /**
     * Page name returned by getPageName and also written as the "play_type" page property.
     */
    public static final String PAGE_NAME = "detail";

    public static final String EVENT_ID = "click_detail";

    private final String layoutName = "activity_child_detail";

    /**
     * 节目Id
     */
    private String programId;

    /**
     * 详情页数据实体
     */
    private ProgramRBO programRBO;

    private String subItem = "";

    /**
     * Stays 0 unless the URI carries a last_playPosition that parses as an integer; the extras
     * path never sets it.
     */
    private int lastPlayPosition = 0;

    private String scm = "";

    /**
     * When true, pressing back also starts the education home page before the default back
     * handling runs.
     */
    private boolean isBackEduHome = false;

    /**
     * Must be parsed before onCreate hands it to the video frame, which is why parseIntentParams
     * runs first.
     */
    private boolean ignoreBlackList = false;

    private String searchId;

    protected String getLayoutName() {
        return layoutName;
    }

    /**
     * Wall-clock time of the latest onResume; onPause subtracts it to measure how long the page
     * stayed in the foreground.
     */
    long resumeTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen is set before either early return, so the no-data state also appears full
        // screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both failure paths show the no-data state and return before the stack push, so a page
        // that failed never enters DetailActivityStack and never starts video loading.
        if(!AppConfig.netcheck(this)) {
            showNoData(null);
            return;
        }

        if(!parseIntentParams()) {
            showNoData(null);
            return;
        }
        // Does nothing here, because showLoading(String) is overridden below with an empty body.
        showLoading(" ");

        ViewGroup rootView = (ViewGroup) findViewById(R.id.detail_rootview);
        if(rootView != null) {
            rootView.setNeedCheckValidKey(false);
        }

        {
            ChildDetailFrameLayout detailVideo = (ChildDetailFrameLayout) findViewById(R.id.detail_video);
            if (detailVideo != null) {
                detailVideo.setIgnoreBlackList(ignoreBlackList);
            }
        }

        // Overflowing detail pages are finished first, then this page is pushed as a weak
        // reference so the stack itself does not keep the activity from being collected.
        DetailActivityStack.getInstance().finishOverflowActivities();
        DetailActivityStack.getInstance().pushActivity(new WeakReference<Activity>(this));

        prepareVideoLoading();
    }

    // 页面级加载提示不显示
    @Override
    public void showLoading(String params) {
    }

    // 页面级加载提示不显示
    @Override
    public void hideLoading() {
    }

    /**
     * Posting defers the work to the frame's message queue, so it runs after onCreate returns;
     * once the video loading view is up, the window background is removed.
     */
    private void prepareVideoLoading() {
        final ChildDetailFrameLayout detailVideo = (ChildDetailFrameLayout) findViewById(R.id.detail_video);
        if (detailVideo != null) {
            final ChildDetailVideoManager videoManager = (ChildDetailVideoManager) detailVideo.getManager();
            if(videoManager != null){
                detailVideo.post(new Runnable() {
                    @Override
                    public void run() {
                        videoManager.setLoadingCenterView("");
                        videoManager.showLoading();
                        getWindow().setBackgroundDrawable(null);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        long pauseTime = System.currentTimeMillis();
        long timeInterval = pauseTime - resumeTime;
        // 5 * 60 * 60 * 1000 = 18,000,000 ms, so only a foreground stay longer than five hours is
        // logged, together with the album id, both times and the device UUID.
        if(timeInterval > 5 * 60 * 60 * 1000) {
            // programRBO is only assigned in getPageProperties, so it can still be null here and
            // an empty album id is logged.
            String albumId = programRBO != null ? programRBO.getShow_showId() : "";
            Log.e("ChildDetailActivity", "test timeInterval = " + timeInterval + ", resumeTime = " + DateUtils.getDateFormat(resumeTime)
                    + ", pauseTime = " + DateUtils.getDateFormat(pauseTime) + ", albumId = " + albumId
                    + ", uuid = " + DeviceInfo.getUUID());
        }
    }

    @Override
    public void showNoData(String params) {
        super.showNoData(params);
        ChildDetailFrameLayout detailVideo = (ChildDetailFrameLayout) findViewById(R.id.detail_video);
        if (detailVideo != null) {
            // Hides the video frame's loading view so it does not stay over the no-data state.
            detailVideo.hideLoadingNoData();
        }


        // Restores the global background, which prepareVideoLoading may have cleared.
        this.getWindow().setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.global_bg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the top entry is removed; if another detail page was pushed after this one, the
        // stack is left unchanged.
        WeakReference<Activity> peekLastActivity = DetailActivityStack.getInstance().peekLastActivity();
        if(peekLastActivity != null && peekLastActivity.get() == this) {
            Log.w("ChildDetailActivity", "onDestroy() 本次进来退出。");
            DetailActivityStack.getInstance().pollLastActivity();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("ChildDetailActivity", "dispatchKeyEvent() called with: event = [" + event + "]" + String.valueOf(getCurrentFocus()));
        return super.dispatchKeyEvent(event);
    }

    /**
     * 解析intent参数
     */
    private boolean parseIntentParams() {
        // Returns false only when a URI is present without an id; the extras path returns true
        // even when program_id is missing.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d("ChildDetailActivity", "onCreate uri:" + uri.toString());
            programId = uri.getQueryParameter("id");
            if (TextUtils.isEmpty(programId)) {
                Log.w("ChildDetailActivity", "parseUri: error: NO ID");
                // The activity is finished here, and onCreate still shows the no-data state after
                // the false return.
                finish(); // no id
                return false;
            }

            // getQueryParameter returns null for an absent key, so subItem, scm and searchId can
            // become null even though some fields start as "". If last_playPosition is not a
            // number, it keeps its default value and the fields after it are still read.
            try {
                subItem = uri.getQueryParameter("subItem");
                String lastPosition = uri.getQueryParameter("last_playPosition");
                if (!TextUtils.isEmpty(lastPosition)) {
                    try {
                        lastPlayPosition = Integer.parseInt(lastPosition);
                    } catch (NumberFormatException e) {
                    }
                }
                scm = uri.getQueryParameter("scm");
                searchId = uri.getQueryParameter("search_id");
                isBackEduHome = uri.getBooleanQueryParameter("isBackEduHome", false);
                ignoreBlackList = uri.getBooleanQueryParameter("ignoreBlackList", false);
            } catch (Exception e) {
            }

        } else {
            // Without a URI, only program_id and ignoreBlackList are read; subItem, scm, searchId
            // and the play position keep their defaults.
            programId = intent.getStringExtra("program_id");
            ignoreBlackList = intent.getBooleanExtra("ignoreBlackList", false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.d("ChildDetailActivity", "onBackPressed: isBackEduHome=" + isBackEduHome);
        if (isBackEduHome) {
            // The home page is started first; super.onBackPressed then runs the default handling
            // for this page.
            ChargeActivityManager.startActivityForEduHome(EduApplication.getApplication(), createTBSInfo());
        }
        super.onBackPressed();
    }

    @Override
    public void getRequestParam(JSONObject obj) throws JSONException {
        super.getRequestParam(obj);
        // Adds the program id under "showId" to the base request parameters; it can be null when
        // the extras lacked program_id.
        obj.put("showId", programId);
    }

    public String getSearchId(){
        return searchId;
    }
    /**
     * 获取当前页的名字
     */
    @Override
    public String getPageName() {
        return PAGE_NAME;
    }

    public String getEventID() {
        return EVENT_ID;
    }

    /**
     * 设置page_properties属性
     */
    @Override
    public Map<String,String> getPageProperties() {
        // Starts from the base map and always adds "play_type". The search id, program properties
        // for the selected position and scm info are added only when the video manager exists and
        // has a program.
        Map<String, String> pageProperties = super.getPageProperties();
        pageProperties.put("play_type", getPageName());
        ChildDetailFrameLayout detailVideo = (ChildDetailFrameLayout) findViewById(R.id.detail_video);
        if (detailVideo != null) {
            ChildDetailVideoManager manager = (ChildDetailVideoManager) detailVideo.getManager();
            if (manager != null) {
                // Also caches the entity in programRBO, which onPause later reads for its log.
                programRBO = manager.getProgramRBO();
                if (programRBO != null) {
                    if(!TextUtils.isEmpty(searchId)) {
                        // An empty or null search id is left out rather than written as an empty
                        // value.
                        pageProperties.put("search_id", searchId);
                    }
                    UtHelper.appendProgramProperties(programRBO, manager.getSelectePos(), pageProperties);
                    UtHelper.appendProgramScmInfo(programRBO, pageProperties);
                }
            }
        }
        return pageProperties;
    }
}
