package com.yunos.tv.edu.manager;

import android.view.View;

/**
 * The look of a card as it gains or loses the focus: its selected state, which its drawables follow.
 */
public class FocusTransitionHelper {

    /**
     * Only the selected state changes. Any visible change comes from the card's state-list
     * drawables.
     */
    public static void setTransition(View card, boolean selected) {
        card.setSelected(selected);
    }
}
