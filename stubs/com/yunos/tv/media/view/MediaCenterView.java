/*
 * Plain stand-in of the outside media library's center view: the overlay over the video that shows
 * loading (with the video's caption, when one is set), the idle picture or an error (picture,
 * message and code), and nothing while the video plays. TVBoxVideoView drives it from the player states.
 */
package com.yunos.tv.media.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.player.media.IVideo;

public class MediaCenterView extends FrameLayout {

    public static final String WINDOW_MODE_FULLSCREEN = "fullscreen";

    private static final String LOADING_TEXT = "加载中…";

    private ImageView mImage;
    private TextView mText;
    private Drawable mIdleDrawable;
    private Drawable mErrorDrawableFullscreen;
    private Drawable mErrorDrawableSmall;
    private boolean mFullscreen;
    private boolean mErrorShowing;
    private String mLoadingText;
    private boolean mLoadingShowing;

    public MediaCenterView(Context context) {
        this(context, null);
    }

    public MediaCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /** Builds the picture and the text once. */
    public void initViews() {
        if (mImage != null) {
            return;
        }
        mImage = new ImageView(getContext());
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(getContext());
        mText.setTextColor(Color.WHITE);
        mText.setTextSize(24);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        resetViews();
    }

    public void setIdleDrawable(Drawable drawable) {
        mIdleDrawable = drawable;
    }

    /** The error picture in full screen and in the small window. */
    public void setErrorDrawable(Drawable fullscreen, Drawable small) {
        mErrorDrawableFullscreen = fullscreen;
        mErrorDrawableSmall = small;
    }

    /** "fullscreen" or any other value for the small window. */
    public void setWindowMode(String mode) {
        mFullscreen = WINDOW_MODE_FULLSCREEN.equals(mode);
        refreshViews();
    }

    public void prepareFullScreen() {
        setWindowMode(WINDOW_MODE_FULLSCREEN);
    }

    public void onFullScreenShown() {
        refreshViews();
    }

    /** Shows the picture that fits the window mode again, when an error is up. */
    public void refreshViews() {
        if (mErrorShowing) {
            mImage.setImageDrawable(mFullscreen ? mErrorDrawableFullscreen : mErrorDrawableSmall);
        }
    }

    /** Clears the overlay: nothing shows until the next state. */
    public void resetViews() {
        mErrorShowing = false;
        setVisibility(View.GONE);
    }

    public void resetState() {
        resetViews();
    }

    public boolean isErrorShowing() {
        return mErrorShowing;
    }

    public void showLoading() {
        show(null, TextUtils.isEmpty(mLoadingText) ? LOADING_TEXT : mLoadingText);
        mLoadingShowing = true;
    }

    /** The caption shown while loading (the video's title and details); empty for the plain text. */
    public void setLoadingText(String text) {
        mLoadingText = text;
        if (mLoadingShowing && getVisibility() == View.VISIBLE) {
            showLoading();
        }
    }

    public void showError(int code, String message) {
        show(mFullscreen ? mErrorDrawableFullscreen : mErrorDrawableSmall, message + " (" + code + ")");
        mErrorShowing = true;
    }

    /**
     * The idle picture (if any) when the player stops, loading while it prepares, nothing once it
     * plays; errors are shown by showError.
     */
    public void onStateChange(int state) {
        if (state == IVideo.STATE_IDLE && mIdleDrawable != null) {
            show(mIdleDrawable, null);
        } else if (state == IVideo.STATE_PREPARING) {
            showLoading();
        } else if (state == IVideo.STATE_PREPARED || state == IVideo.STATE_PLAYING) {
            resetViews();
        }
    }

    private void show(Drawable picture, String text) {
        mErrorShowing = false;
        mLoadingShowing = false;
        mImage.setImageDrawable(picture);
        mText.setText(text);
        setVisibility(View.VISIBLE);
    }
}
