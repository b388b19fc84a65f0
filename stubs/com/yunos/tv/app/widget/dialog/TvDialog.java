/*
 * Small working replacement of the outside TV widget toolkit's TV alert, built on Android's own
 * AlertDialog: a title over up to three buttons that the D-pad moves between. The buttons show
 * their text, or their text and icon (on the left) when icon buttons are enabled. A click runs the
 * button's listener, then the dialog closes.
 */
package com.yunos.tv.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;

public class TvDialog extends AlertDialog {

    private boolean mIconButtonsEnabled;
    private final SparseArray<Drawable> mIcons = new SparseArray<Drawable>();

    public TvDialog(Context context) {
        super(context);
    }

    /** true: buttons set with setIconButton show their icon beside the text; false: text only. */
    public void setIconButtonsEnabled(boolean enabled) {
        mIconButtonsEnabled = enabled;
    }

    /**
     * Sets the button which (DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL) with an icon;
     * call it before the dialog first shows.
     */
    public void setIconButton(int which, String text, Drawable icon, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
        mIcons.put(which, icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIconButtonsEnabled) {
            return;
        }
        for (int i = 0; i < mIcons.size(); i++) {
            Button button = getButton(mIcons.keyAt(i));
            if (button != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(mIcons.valueAt(i), null, null, null);
            }
        }
    }
}
