package com.yunos.tv.edu.form.player;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The adapter of one column of a cascade list: its items, the sub-list an item opens, and the
 * item that is playing.
 */
public abstract class CascadeListAdapter extends BaseAdapter {

    /**
     * The list is loosely typed, so each subclass casts its elements to what its column shows.
     */
    public abstract void setDataList(ArrayList<?> list);

    /** The items of the next column under the item at index, or null. */
    public abstract ArrayList<?> getSubList(int index);

    /** Shows the item view at index focused or not. */
    public abstract void setChildFocus(View view, boolean hasFocus, int index);

    public abstract int getSubListSelection(int parentIdx);

    /** The index of the playing item. */
    public abstract int getSelection();
}
