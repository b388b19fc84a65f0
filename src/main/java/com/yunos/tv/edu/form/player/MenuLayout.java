package com.yunos.tv.edu.form.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.app.widget.VGallery;
import com.yunos.tv.edu.bundle.detail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A player's settings menu: one row per menu item, its title and a gallery of its choices. The
 * D-pad moves between choices; a choice taking the focus is reported to its item's selected
 * listener, a click on it to its item's click listener.
 */
public class MenuLayout extends LinearLayout {

    /** A menu row: a title, its choices and the index of the one in use. */
    public static class MenuItem {

        /** Hears a choice of the item gaining (true) or losing the focus. */
        public interface OnMenuItemSelectedListerer {
            void onMenuItemSelected(MenuItem item, boolean setSelected, MenuChoice cookie);
        }

        /** Hears a choice of the item being clicked. */
        public interface OnMenuItemClickListerer {
            void onMenuItemClick(MenuItem item, MenuChoice info);
        }

        private String mTitle;
        private List<MenuChoice> mChoices = new ArrayList<MenuChoice>();
        private int mDefaultSelectedIndex;
        private OnMenuItemSelectedListerer mSelectedListener;
        private OnMenuItemClickListerer mClickListener;

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setMenuItemChoice(List<MenuChoice> choices) {
            // The list is kept, not copied, so later changes to it show at the next setMenu. It
            // must not be null: setMenu iterates it.
            mChoices = choices;
        }

        /** The index of the choice in use. */
        public void setDefaultSelectedIndex(int index) {
            // This is read only by setMenu and getSelectedIndex. Changing it later does not move a
            // built gallery until setMenu runs again.
            mDefaultSelectedIndex = index;
        }

        public void setOnItemSelectedListener(OnMenuItemSelectedListerer listener) {
            mSelectedListener = listener;
        }

        public void setOnMenuItemClickListener(OnMenuItemClickListerer listener) {
            mClickListener = listener;
        }
    }

    /** A choice: the label shown and the value it stands for. */
    public static class MenuChoice {
        public final String label;
        public final Object value;

        public MenuChoice(String label, Object value) {
            this.label = label;
            this.value = value;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /** The items of a menu, in their order. */
    public static class MenuData {
        private final List<MenuItem> mItems = new ArrayList<MenuItem>();

        public void addItem(MenuItem item) {
            mItems.add(item);
        }

        public List<MenuItem> getItems() {
            return mItems;
        }
    }

    /**
     * mGalleries and mItems share indexes with the rows. Both are cleared and refilled together in
     * setMenu.
     */
    private final List<View> mGalleries = new ArrayList<View>();
    private final List<MenuItem> mItems = new ArrayList<MenuItem>();

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds a row for each item of data, replacing the rows there were. */
    public void setMenu(MenuData data) {
        removeAllViews();
        mGalleries.clear();
        mItems.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final MenuItem item : data.getItems()) {
            // attachToRoot is false, so the row gets this layout's params but is added only by the
            // addView below.
            View row = inflater.inflate(R.layout.menu_row, this, false);
            ((TextView) row.findViewById(R.id.menu_row_title)).setText(item.mTitle);
            VGallery gallery = (VGallery) row.findViewById(R.id.menu_row_choices);
            for (final MenuChoice choice : item.mChoices) {
                View choiceView = inflater.inflate(R.layout.menu_choice_item, gallery, false);
                ((TextView) choiceView.findViewById(R.id.item_title)).setText(choice.label);
                // The listener is read when focus changes, not here, so one set after setMenu
                // still takes effect. It hears focus loss as well as gain.
                choiceView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (item.mSelectedListener != null) {
                            item.mSelectedListener.onMenuItemSelected(item, hasFocus, choice);
                        }
                    }
                });
                choiceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.mClickListener != null) {
                            item.mClickListener.onMenuItemClick(item, choice);
                        }
                    }
                });
                gallery.addView(choiceView);
            }
            // The gallery starts on the choice in use. An index outside the choices goes to
            // VGallery as given.
            gallery.setSelection(item.mDefaultSelectedIndex);
            addView(row);
            mGalleries.add(gallery);
            mItems.add(item);
        }
    }

    /** The choice galleries, one per row, in row order. */
    public List<View> getGalleries() {
        return mGalleries;
    }

    public int getMenuSize() {
        return mItems.size();
    }

    /** The index of the choice in use in row i. */
    public int getSelectedIndex(int i) {
        // This returns the stored index, not the choice focused now. An i outside 0 to
        // getMenuSize() - 1 throws IndexOutOfBoundsException.
        return mItems.get(i).mDefaultSelectedIndex;
    }

    /** The gallery (or view) takes the focus. */
    public void setSelectedView(View view) {
        view.requestFocus();
    }
}
