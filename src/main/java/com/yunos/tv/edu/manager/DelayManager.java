package com.yunos.tv.edu.manager;

import android.app.Activity;

import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.edu.sdk.EduSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewing-time limit's hooks into the players: the pages that play register here, so that the
 * limit can reach their video managers, and the players ask the interrupt check before they leave
 * the page (for example to open a program's details); a page that is over its limit answers true
 * to stop them.
 */
public class DelayManager {

    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final DelayManager sInstance = new DelayManager();

    private final List<GetVideoManagerListener> mListeners = new ArrayList<GetVideoManagerListener>();

    /** A page whose video manager the limit can reach. */
    public interface GetVideoManagerListener {
        EduBaseVideoManager getVideoManager();
    }

    public static DelayManager getInstance() {
        return sInstance;
    }

    public void register(GetVideoManagerListener listener) {
        // A page registered twice is kept once, so one unregister removes it.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(GetVideoManagerListener listener) {
        mListeners.remove(listener);
    }

    /** Checks the limit for a page: once today's time is used up, the limit page opens over it. */
    public void updateState(Activity activity) {
        // Checked on every call. Nothing happens while time remains.
        if (EduSdk.getInstance().isLimitReached()) {
            // The page name is the activity's simple class name, for example MainActivity. Passing
            // the activity as the context means no NEW_TASK flag is added.
            LimitManager.startLimitActivity(activity, "delay", activity.getClass().getSimpleName());
        }
    }

    /**
     * Asked before a player opens another page; true means the move is stopped.
     */
    public interface OnInterruptClikListener {
        boolean onInterrupt();
    }
}
