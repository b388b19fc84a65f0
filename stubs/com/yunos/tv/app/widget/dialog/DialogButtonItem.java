/*
 * Small working replacement of the outside TV widget toolkit's dialog button item, built on
 * Android's own widgets: the label and icon of one button of a TvDialog.
 */
package com.yunos.tv.app.widget.dialog;

import android.graphics.drawable.Drawable;

public class DialogButtonItem {

    public String text;
    public Drawable icon;

    public DialogButtonItem(String text) {
        this.text = text;
    }
}
