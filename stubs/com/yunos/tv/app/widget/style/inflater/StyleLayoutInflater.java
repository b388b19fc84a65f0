/*
 * Small working replacement of the outside TV widget toolkit's style inflater, built on Android's own
 * LayoutInflater: it inflates a layout (by id or by name) and builds each custom element through its
 * style constructor, trying (Context, AttributeSet, ViewAttribute), then (Context, AttributeSet,
 * StyleLayoutInflater), then (Context, AttributeSet); the ViewAttribute carries this inflater and the
 * element's data path. Android's own views (names without a package) are built as LayoutInflater
 * builds them. It calls no lifecycle hook and binds no data: the page does that. Each inflater has
 * one event bus, which the views of its page share.
 */
package com.yunos.tv.app.widget.style.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class StyleLayoutInflater {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private EventBus mEventBus;

    public StyleLayoutInflater(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context).cloneInContext(context);
        mInflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context viewContext, AttributeSet attrs) {
                return createView(name, viewContext, attrs);
            }

            @Override
            public View onCreateView(String name, Context viewContext, AttributeSet attrs) {
                return createView(name, viewContext, attrs);
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    /** The page's own bus: sticky events posted on it reach only the views of this inflater's page. */
    public EventBus getEventBus() {
        if (mEventBus == null) {
            mEventBus = EventBus.builder().build();
        }
        return mEventBus;
    }

    /**
     * Inflates res/layout/layoutName.xml into root (added to it when root is not null); throws
     * InflateException if there is no such layout.
     */
    public View inflate(String layoutName, ViewGroup root) {
        int layoutId = mContext.getResources().getIdentifier(layoutName, "layout", mContext.getPackageName());
        if (layoutId == 0) {
            throw new InflateException("No layout named " + layoutName);
        }
        return inflate(layoutId, root);
    }

    /** Inflates the layout into root (added to it when root is not null), as LayoutInflater does. */
    public View inflate(int layoutId, ViewGroup root) {
        return mInflater.inflate(layoutId, root);
    }

    /** Builds a custom element through its style constructor; null leaves it to LayoutInflater. */
    private View createView(String name, Context context, AttributeSet attrs) {
        if (name.indexOf('.') < 0) {
            return null;
        }
        Class<? extends View> viewClass;
        try {
            viewClass = Class.forName(name, false, context.getClassLoader()).asSubclass(View.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
        try {
            try {
                return viewClass.getConstructor(Context.class, AttributeSet.class, ViewAttribute.class)
                        .newInstance(context, attrs, new ViewAttribute(this, attrs));
            } catch (NoSuchMethodException e) {
                // Next form.
            }
            try {
                return viewClass.getConstructor(Context.class, AttributeSet.class, StyleLayoutInflater.class)
                        .newInstance(context, attrs, this);
            } catch (NoSuchMethodException e) {
                // Next form.
            }
            Constructor<? extends View> constructor;
            try {
                constructor = viewClass.getConstructor(Context.class, AttributeSet.class);
            } catch (NoSuchMethodException e) {
                return null;
            }
            return constructor.newInstance(context, attrs);
        } catch (InvocationTargetException e) {
            InflateException error = new InflateException("Error inflating class " + name);
            error.initCause(e.getCause());
            throw error;
        } catch (ReflectiveOperationException e) {
            InflateException error = new InflateException("Cannot build class " + name);
            error.initCause(e);
            throw error;
        }
    }
}
