/*
 * Small replacement of the outside TV widget toolkit's view attribute (the attributes of one
 * element of a style layout), built on Android's own widgets. So far only its type is needed (the
 * style constructors of the widget views take it); the views built on it ignore it and behave as
 * when inflated by Android's LayoutInflater.
 */
package com.yunos.tv.app.widget.style.inflater;

public class ViewAttribute {
}
