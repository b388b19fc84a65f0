/*
 * Small working replacement of the outside TV widget toolkit's dialog helper. This app's network
 * notice (AppConfig.netcheck) is a Toast, so the helper has no dialog of its own to hide.
 */
package com.yunos.tv.app.widget.dialog;

public class DialogHelper {

    /** Hides the helper's notice dialog; there is none here. */
    public static void hideDialog() {
    }
}
