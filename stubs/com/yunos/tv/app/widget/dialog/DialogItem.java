/*
 * Small working replacement of the outside TV widget toolkit's list dialog row, built on Android's
 * own widgets: the text of one row of a ListDialog.
 */
package com.yunos.tv.app.widget.dialog;

public class DialogItem {

    public String title;
}
