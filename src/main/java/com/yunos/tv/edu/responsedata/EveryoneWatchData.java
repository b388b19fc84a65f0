package com.yunos.tv.edu.responsedata;

import com.yunos.tv.edu.entity.PlayListItem;

import java.util.List;

/**
 * The data of a playlist reply: the recommended items, or the user's saved playlist.
 */
public class EveryoneWatchData {

    /**
     * Filled by Gson from the reply's data; null when the reply carries no result.
     */
    private List<PlayListItem> result;

    public List<PlayListItem> getResult() {
        return result;
    }
}
