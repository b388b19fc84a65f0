package com.yunos.tv.edu.form.player;

import android.content.Context;

import com.yunos.tv.edu.form.BaseForm;

/**
 * A player's playlist menu: it reports a chosen episode to its click listener and asks its
 * collapse listener to fold it.
 */
public abstract class BasePlaylistForm extends BaseForm {

    /** Told of a chosen episode: its row (catalog) and its place in the row. */
    public interface PlaylistClickListener {
        void onClick(int catalogIndex, int position);
    }

    /** Told when the menu wants to fold and when its unfolding and folding end. */
    public interface FormCollipseListener {
        void needCollipse();

        void expandFinished();

        void collipseFinished();

        void attendStart();
    }

    /**
     * Each listener stays null until its setter runs, so subclasses check before calling it. A
     * later set replaces the earlier listener, as only one is kept.
     */
    protected PlaylistClickListener mListClickListener;
    protected FormCollipseListener mFormCollipseListener;

    public BasePlaylistForm(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setPlayBackClickListener(PlaylistClickListener listener) {
        mListClickListener = listener;
    }

    public void setFormCollipseListener(FormCollipseListener listener) {
        mFormCollipseListener = listener;
    }

    /** Shows the current playlist again. */
    public abstract void updatePlaylist();

    /**
     * The owner asks this before beforeShow. False means the menu is not shown.
     */
    public abstract boolean canShow();

    public abstract void beforeShow();

    public abstract void beforeHide();

    public abstract void collipse();
}
