/*
 * Small working replacement of the outside TV widget toolkit's adapter view base, built on Android's
 * own widgets (through the toolkit's ViewGroup): a view that shows the views of an adapter and
 * reports item clicks, passing itself as the parent.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;

import com.yunos.tv.app.widget.style.inflater.ViewAttribute;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public AdapterView(Context context) {
        super(context);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdapterView(Context context, AttributeSet attrs, ViewAttribute viewAttribute) {
        super(context, attrs, viewAttribute);
    }

    public abstract void setAdapter(T adapter);

    public abstract T getAdapter();

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Reports a click on the item view at position; false if no listener is set. */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
