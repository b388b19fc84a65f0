package com.yunos.tv.edu.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewing-time limit's hook into the detail pages: a resumed detail page is listed here, so the
 * limit can reach its video manager, and leaves the list when it pauses.
 */
public class DetailDelayManager {

    /**
     * Created eagerly. One list is shared by all detail pages.
     */
    private static final DetailDelayManager sInstance = new DetailDelayManager();

    private final List<GetDetailVideoManagerListener> mListeners = new ArrayList<GetDetailVideoManagerListener>();

    /** A detail page's video manager, as the limit sees it. */
    public interface IDelayManagerDetailVideoManagerInterface {
    }

    /** A detail page whose video manager the limit can reach. */
    public interface GetDetailVideoManagerListener {
        IDelayManagerDetailVideoManagerInterface getVideoManager();
    }

    public static DetailDelayManager getInstance() {
        return sInstance;
    }

    public void addListener(GetDetailVideoManagerListener listener) {
        // Duplicates are skipped, so a page resumed twice is listed once and the single removal on
        // pause takes it out.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(GetDetailVideoManagerListener listener) {
        mListeners.remove(listener);
    }
}
