/*
 * Loads bitmaps on a two-thread pool and applies them on the main thread. displayImage records the
 * URI last asked for each view, decodes in the background, then posts a result that sets the
 * bitmap only if that URI is still the view's latest request. pause and resume gate the posted
 * results: while paused each result parks itself in a list, and resume replays them in order.
 */
package com.yunos.tv.edu.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from "file://" paths or http URLs in the background and shows them in image views.
 * A view shows only the image it was last asked for. While paused (a list scrolling), finished
 * loads wait and are shown on resume.
 */
public class ImageLoaderManager {

    private static final String TAG = "ImageLoaderManager";
    private static final String FILE_SCHEME = "file://";

    private static ImageLoaderManager sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded view drop out; the value is the last URI requested for that view,
     * which decides which result may show.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
    private final List<Runnable> mPausedResults = new ArrayList<Runnable>();
    private boolean mPaused;

    public static synchronized ImageLoaderManager instance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderManager();
        }
        return sInstance;
    }

    public void displayImage(final ImageView view, final String uri) {
        mRequests.put(view, uri);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A parked result checks the bitmap and URI again when resume replays it,
                        // so a view re-requested in the meantime still ignores the older load.
                        if (mPaused) {
                            mPausedResults.add(this);
                        } else if (bitmap != null && uri.equals(mRequests.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Holds finished loads back until resume. */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        // mPaused is already false here, so the replayed results set their bitmaps instead of
        // parking again.
        for (Runnable result : mPausedResults) {
            result.run();
        }
        mPausedResults.clear();
    }

    public void loadImage(ImageView view, String url) {
        displayImage(view, url);
    }

    public void setScaleType(ImageView view, ScalingUtils.ScaleType scaleType) {
        view.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    private static Bitmap decode(String uri) {
        try {
            if (uri.startsWith(FILE_SCHEME)) {
                return BitmapFactory.decodeFile(uri.substring(FILE_SCHEME.length()));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri, e);
            return null;
        }
    }
}
