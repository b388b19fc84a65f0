/*
 * Small working replacement of the outside TV widget toolkit's data-binding error, built on Android's
 * own widgets: a view found nothing at its data path in the data it was given to bind.
 */
package com.yunos.tv.app.widget.style;

public class DataEmptyException extends Exception {

    public DataEmptyException(String message) {
        super(message);
    }
}
