package com.yunos.tv.edu.manager;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.widget.RotateTextView;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

/**
 * Fills a recommendation card's texts: the name, the rating (hidden when there is none) and the
 * corner label (hidden when there is none). The picture is loaded by the caller.
 */
public class RecommendItemBinder {

    /** The views of one card; any of them may be missing (null). */
    public static class ItemViews {
        final ImageLoadImageView image;
        final MarqueeTextView name;
        final RotateTextView tip;
        final TextView score;
        final TextView doubanScore;

        public ItemViews(ImageLoadImageView image, MarqueeTextView name, RotateTextView tip, TextView score,
                         TextView doubanScore) {
            this.image = image;
            this.name = name;
            this.tip = tip;
            this.score = score;
            this.doubanScore = doubanScore;
        }
    }

    public static void setItemInfo(ItemViews views, RecommendInfo info) {
        // The name is set as it is; a null name leaves the view empty rather than hiding it.
        if (views.name != null) {
            views.name.setText(info.name);
        }
        setOptionalText(views.score, info.score);
        setOptionalText(views.tip, info.tip);
        if (views.doubanScore != null) {
            // The server gives one rating, shown in the score view.
            views.doubanScore.setVisibility(View.GONE);
        }
    }

    /**
     * A null view does nothing. The text is set even when the view is hidden, so a reused card
     * keeps no earlier text. Null or "" hides the view with GONE, which frees its space.
     */
    private static void setOptionalText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
