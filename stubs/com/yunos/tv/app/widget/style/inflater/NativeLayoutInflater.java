/*
 * Small working replacement of the outside TV widget toolkit's page inflater: a StyleLayoutInflater
 * that, once a layout is inflated, builds the manager each element names in its manager attribute
 * (app:manager="class name"), through the manager's (Context, AttributeSet, View element,
 * NativeLayoutInflater) constructor, and hands it to the element's setManager(IManager), before the
 * page binds data or resumes.
 */
package com.yunos.tv.app.widget.style.inflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.app.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;

public class NativeLayoutInflater extends StyleLayoutInflater {

    public NativeLayoutInflater(Context context) {
        super(context);
    }

    @Override
    public View inflate(int layoutId, ViewGroup root) {
        View view = super.inflate(layoutId, root);
        attachManagers(view);
        return view;
    }

    private void attachManagers(View view) {
        if (view instanceof FrameLayout) {
            String name = ((FrameLayout) view).getViewAttribute().getManagerName();
            if (name != null) {
                attachManager(view, name);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            attachManagers(((ViewGroup) view).getChildAt(i));
        }
    }

    private void attachManager(View view, String name) {
        try {
            Object manager = Class.forName(name, true, view.getContext().getClassLoader())
                    .getConstructor(Context.class, AttributeSet.class, View.class, NativeLayoutInflater.class)
                    .newInstance(view.getContext(), null, view, this);
            view.getClass().getMethod("setManager", IManager.class).invoke(view, manager);
        } catch (InvocationTargetException e) {
            InflateException error = new InflateException("Error building manager " + name);
            error.initCause(e.getCause());
            throw error;
        } catch (ReflectiveOperationException | ClassCastException e) {
            InflateException error = new InflateException("Cannot build manager " + name);
            error.initCause(e);
            throw error;
        }
    }
}
