/*
 * Small working replacement of the outside TV widget toolkit's list dialog, built on Android's own
 * Dialog and ListView: a title above a list of items, one of them preselected for the D-pad; a
 * click reports the item's index to the listener given to the Builder.
 */
package com.yunos.tv.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {

    private final LinearLayout mContent;
    private final TextView mTitleView;
    private final ListView mListView;

    private ListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(padding, padding, padding, padding);
        mListView = new ListView(context);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mTitleView);
        mContent.addView(mListView);
        setContentView(mContent);
    }

    private void bind(String title, List<DialogItem> items, final DialogInterface.OnClickListener listener) {
        mTitleView.setText(title);
        mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        List<String> titles = new ArrayList<String>();
        if (items != null) {
            for (DialogItem item : items) {
                titles.add(item.title);
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onClick(ListDialog.this, position);
                }
            }
        });
    }

    /** Moves the list's selection (where the D-pad starts) to the item at position. */
    public void setSelection(final int position) {
        mListView.setSelection(position);
        // Before the dialog shows, the list is not attached and cannot tell touch mode yet, so
        // the selection is set again once it is.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(position);
            }
        });
    }

    public void setBackground(int drawableResId) {
        mContent.setBackgroundResource(drawableResId);
    }

    public static class Builder {

        private final Context mContext;
        private boolean mCancelable = true;
        private String mTitle;
        private ArrayList<DialogItem> mItems;
        private DialogInterface.OnClickListener mListener;
        private int mSelectedIndex;

        /** style is the toolkit's dialog style number; this replacement has one look and ignores it. */
        public Builder(Context context, int style) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /** listener gets the index of the clicked item as which; it dismisses the dialog itself. */
        public Builder setItems(ArrayList<DialogItem> items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        public Builder setSelectedIndex(int index) {
            mSelectedIndex = index;
            return this;
        }

        public ListDialog create() {
            ListDialog dialog = new ListDialog(mContext);
            dialog.setCancelable(mCancelable);
            dialog.bind(mTitle, mItems, mListener);
            dialog.setSelection(mSelectedIndex);
            return dialog;
        }
    }
}
