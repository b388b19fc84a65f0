/*
 * Keeps one shared instance whose public fields hold the last loaded intro URLs and load state.
 * load() runs IntroRequest on a new worker thread, then posts back to the main looper, where it
 * sets the fields and calls the listener. isLoading stops a second load from starting while one is
 * in flight. downloadVideo() reads videoUrl, so it does nothing until a load has succeeded with a
 * non-empty video URL. mDownloadingVideo does the same for video downloads.
 */
package com.yunos.tv.edu.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.EduApplication;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Loads the kindergarten intro media (a video and an image URL) from the server, tells the
 * listener once loaded, and caches the media through {@link StartupManager}.
 */
public class KindergartenIntroManager {

    private static final String TAG = "KindergartenIntroManager";
    public static final String API_GET_KG_INTRO = "mtop.yunos.alitv.child.kgintro.get";

    private static KindergartenIntroManager sInstance;

    public String videoUrl;
    public String imageUrl;
    public boolean isLoading;
    public boolean hasLoadSuccess;

    private OnLoadCompleteListener mListener;
    /**
     * Volatile because the download thread clears it while the caller's thread reads it, so a
     * second download cannot start while one is running.
     */
    private volatile boolean mDownloadingVideo;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }

    public static synchronized KindergartenIntroManager instance() {
        if (sInstance == null) {
            sInstance = new KindergartenIntroManager();
        }
        return sInstance;
    }

    public void setOnLoadCompleteListener(OnLoadCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Loads the intro media URLs in the background. With cacheImage the intro image is downloaded
     * into the startup cache before the listener hears of the load. The listener is told on the
     * main thread whether or not the load succeeded.
     */
    public void load(final boolean cacheImage) {
        // A call made while a load is in flight returns at once and its cacheImage is ignored; the
        // listener is still told once, when the first load finishes.
        if (isLoading) {
            return;
        }
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                IntroResult result = null;
                try {
                    BaseResponse<IntroData> response = new IntroRequest().doRequest();
                    if (response != null && response.getData() != null) {
                        result = response.getData().result;
                    }
                    // The image download runs on the same worker thread, so the listener waits for
                    // it. If it throws, result is already set and the load still counts as a
                    // success.
                    if (result != null && cacheImage && !TextUtils.isEmpty(result.imageUrl)) {
                        new StartupManager(EduApplication.getApplication())
                                .download(StartupManager.FileType.KINDERGARTEN_IMAGE, result.imageUrl);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "load intro failed", e);
                }
                // Copied into a final local so the posted Runnable can read it.
                final IntroResult loaded = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every field is written here on the main thread. After a failed load,
                        // hasLoadSuccess turns false but the previous URLs stay.
                        isLoading = false;
                        hasLoadSuccess = loaded != null;
                        if (loaded != null) {
                            videoUrl = loaded.videoUrl;
                            imageUrl = loaded.imageUrl;
                        }
                        if (mListener != null) {
                            mListener.onLoadComplete();
                        }
                    }
                });
            }
        }).start();
    }

    /** Downloads the intro video in the background, so that a later visit plays the cached file. */
    public void downloadVideo() {
        if (TextUtils.isEmpty(videoUrl) || mDownloadingVideo) {
            return;
        }
        mDownloadingVideo = true;
        // Captured now so that a later load that replaces videoUrl does not change the file being
        // downloaded.
        final String url = videoUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new StartupManager(EduApplication.getApplication())
                            .download(StartupManager.FileType.KINDERGARTEN_VIDEO, url);
                } catch (Exception e) {
                    Log.w(TAG, "download intro video failed", e);
                }
                // Cleared after both success and failure, so a failed download can be retried by a
                // later call.
                mDownloadingVideo = false;
            }
        }).start();
    }

    static class IntroResult {
        String videoUrl;
        String imageUrl;
    }

    static class IntroData {
        IntroResult result;
    }

    static class IntroRequest extends BaseRequest<BaseResponse<IntroData>> {

        IntroRequest() {
            setApiName(API_GET_KG_INTRO);
        }

        @Override
        public BaseResponse<IntroData> doRequest() throws Exception {
            // The request sends an empty parameter object. The TypeToken keeps the generic type so
            // that the data decodes into IntroData.
            return JsonUtils.decode(requestMtop(new JSONObject()), new TypeToken<BaseResponse<IntroData>>() {
            }.getType());
        }
    }
}
