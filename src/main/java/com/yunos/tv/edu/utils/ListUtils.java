package com.yunos.tv.edu.utils;

import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.edu.entity.PlayListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * List helpers.
 */
public class ListUtils {

    private static final String PLAY_LIST_NAME = "my_playlist";

    /**
     * True for a null or empty list.
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Whether the image server can scale the picture: an http(s) URL that carries no size suffix
     * ("@...") yet.
     */
    public static boolean canPicUrlResize(String url) {
        // The @ test is what stops a second size suffix; any text starting with http passes, https
        // included.
        return !TextUtils.isEmpty(url) && url.startsWith("http") && !url.contains("@");
    }

    /** The picture in the given size (an ApiConstants.IMAGE_SIZE_*) when the server can scale it, else as it is. */
    public static String getPicUrlWithSize(String url, String size) {
        // The size is appended as it is, so it must start with @ for a later call to see the URL
        // as already sized.
        return canPicUrlResize(url) ? url + size : url;
    }

    /** A copy of the list, to be read on another thread. */
    public static List<PlayListItem> clonePlayList(List<PlayListItem> list) {
        // A shallow copy: the items themselves are shared with the original list.
        return list == null ? null : new ArrayList<PlayListItem>(list);
    }

    /** The name of the playlist in usage reports. */
    public static String getPlayListName() {
        return PLAY_LIST_NAME;
    }

    /** The items' file ids, comma-separated, for usage reports. */
    public static String getPlaylistFileId(List<PlayListItem> list, String tag) {
        return joinIds(list, tag, "file", PlayListItem::getFileId);
    }

    /** The items' program ids, comma-separated, for usage reports. */
    public static String getPlaylistProgramId(List<PlayListItem> list, String tag) {
        return joinIds(list, tag, "program", PlayListItem::getProgramId);
    }

    private static String joinIds(List<PlayListItem> list, String tag, String kind, Function<PlayListItem, String> id) {
        StringBuilder ids = new StringBuilder();
        // A null list throws here; an empty one gives an empty string.
        for (PlayListItem item : list) {
            // Null ids are written as "null".
            ids.append(ids.length() > 0 ? "," : "").append(id.apply(item));
        }
        Log.d(tag, "playlist " + kind + " ids: " + ids);
        return ids.toString();
    }
}
