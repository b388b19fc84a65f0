/*
 * Small working replacement of the outside TV widget toolkit's manager type: an object a layout
 * element names (its manager attribute, see ViewAttribute) that the page's NativeLayoutInflater
 * builds and hands to the element's setManager(IManager).
 */
package com.yunos.tv.app.widget.style.inflater;

public interface IManager {
}
