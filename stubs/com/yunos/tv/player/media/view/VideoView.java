/*
 * Stand-in for the outside media player library's video view (a device player, not rebuilt here).
 * It decodes nothing: for the URI it is given it walks the player states on the main looper,
 * preparing, prepared, playing and, after DURATION_MS, completed; it can pause and seek. A file://
 * URI whose file does not exist fails with an error instead. It draws a dark frame with a progress
 * bar.
 */
package com.yunos.tv.player.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.player.error.MediaError;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.MediaPlayer;

import java.io.File;

public class VideoView extends View {

    public static final int DURATION_MS = 5000;
    public static final int ERROR_FILE_NOT_FOUND = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IVideo.VideoStateChangeListener stateChangeListener;
    private Uri uri;
    private int state = IVideo.STATE_IDLE;
    private long startTime;
    private int position;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is decoded, so the kind of player makes no difference here. */
    public void setMediaPlayerType(MediaPlayer.Type type) {
    }

    public void setDimension(int width, int height) {
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoStateChangeListener(IVideo.VideoStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void setVideoURI(Uri uri) {
        handler.removeCallbacksAndMessages(null);
        this.uri = uri;
        position = 0;
        setState(IVideo.STATE_PREPARING);
    }

    public void start() {
        if (uri == null) {
            return;
        }
        if (state == IVideo.STATE_PAUSED) {
            play();
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
                    setState(IVideo.STATE_ERROR);
                    if (onErrorListener != null) {
                        onErrorListener.onError(new MediaError(ERROR_FILE_NOT_FOUND, "file not found: " + uri));
                    }
                    return;
                }
                setState(IVideo.STATE_PREPARED);
                play();
            }
        });
    }

    private void play() {
        startTime = SystemClock.uptimeMillis() - position;
        setState(IVideo.STATE_PLAYING);
        handler.postDelayed(completion, DURATION_MS - position);
    }

    /** Holds the position while playing; start() goes on from it. */
    public void pause() {
        if (state == IVideo.STATE_PLAYING) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            setState(IVideo.STATE_PAUSED);
        }
    }

    /** Moves to ms (kept within the video); a playing video goes on from there. */
    public void seekTo(int ms) {
        position = Math.max(0, Math.min(DURATION_MS, ms));
        if (state == IVideo.STATE_PLAYING) {
            handler.removeCallbacks(completion);
            play();
        }
    }

    public int getCurrentState() {
        return state;
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = DURATION_MS;
            setState(IVideo.STATE_PLAYBACK_COMPLETED);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(null);
            }
        }
    };

    public boolean isPlaying() {
        return state == IVideo.STATE_PLAYING;
    }

    public void stopPlayback() {
        position = getCurrentPosition();
        handler.removeCallbacksAndMessages(null);
        uri = null;
        // A player that is idle already reports no change.
        if (state != IVideo.STATE_IDLE) {
            setState(IVideo.STATE_IDLE);
        }
    }

    public int getCurrentPosition() {
        if (state == IVideo.STATE_PLAYING) {
            return (int) Math.min(DURATION_MS, SystemClock.uptimeMillis() - startTime);
        }
        return position;
    }

    public int getDuration() {
        return uri == null ? -1 : DURATION_MS;
    }

    protected void setState(int newState) {
        state = newState;
        invalidate();
        if (stateChangeListener != null) {
            stateChangeListener.onStateChange(newState);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(16, 16, 24));
        paint.setColor(Color.rgb(255, 179, 0));
        float progress = getCurrentPosition() / (float) DURATION_MS;
        canvas.drawRect(0, getHeight() - 8, getWidth() * progress, getHeight(), paint);
        if (isPlaying()) {
            postInvalidateDelayed(200);
        }
    }
}
