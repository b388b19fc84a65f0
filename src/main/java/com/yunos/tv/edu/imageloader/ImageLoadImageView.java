package com.yunos.tv.edu.imageloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that loads its picture from a URL through {@link ImageLoaderManager}.
 */
public class ImageLoadImageView extends ImageView {

    public ImageLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads ImageView.setImageURI(Uri) and does not override it. The picture appears
     * later, after a background load.
     */
    public void setImageURI(String uri) {
        ImageLoaderManager.instance().displayImage(this, uri);
    }
}
