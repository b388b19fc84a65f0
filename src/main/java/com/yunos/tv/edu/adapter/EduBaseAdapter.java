package com.yunos.tv.edu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the data list and the inflater; subclasses write getView.
 */
public abstract class EduBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Never null: it starts empty, and setDataList replaces null with an empty list.
     */
    protected List<T> mDataList = new ArrayList<T>();

    public EduBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /** Keeps the given list (not a copy); null means empty. */
    public void setDataList(List<T> dataList) {
        // Later changes the caller makes to this list show only after the next
        // notifyDataSetChanged.
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids do not stay with an item when the data changes.
        return position;
    }
}
