package com.yunos.tv.edu.manager;

import android.view.View;

import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.playvideo.entity.Program;

/**
 * Fills a programme item (layout child_recommend_item) with the programme's name and picture, and
 * gives it its focus look: while focused, the name scrolls on the selected rounded background and
 * the bottom mask turns transparent; losing the focus reverses both.
 */
public class ChildDetailItemManager {

    /** The views of one item. */
    public static class ChildDetailItemHolder {
        /**
         * The views are looked up once per item view, so binding and focus changes reuse them. A
         * layout lacking one of the four ids leaves that field null.
         */
        public final View itemView;
        public final ImageLoadImageView image;
        public final MarqueeTextView title;
        public final View textBg;
        public final View bottomMask;

        public ChildDetailItemHolder(View v) {
            itemView = v;
            image = (ImageLoadImageView) v.findViewById(R.id.item_img);
            title = (MarqueeTextView) v.findViewById(R.id.item_title);
            textBg = v.findViewById(R.id.text_bg);
            bottomMask = v.findViewById(R.id.bottom_gradient_mask);
        }
    }

    public void bindData(ChildDetailItemHolder holder, Program program) {
        holder.title.setText(program.name);
        // A null picture clears the image, so a reused item view does not keep the previous
        // programme's picture.
        if (program.picUrl != null) {
            holder.image.setImageURI(program.picUrl);
        } else {
            holder.image.setImageDrawable(null);
        }
    }

    public void updateFocusState(ChildDetailItemHolder holder, boolean hasFocus) {
        if (hasFocus) {
            holder.title.startMarquee();
        } else {
            holder.title.stopMarquee();
        }
        // Both backgrounds are set on every call, so the item's look depends only on hasFocus and
        // not on earlier calls.
        holder.textBg.setBackgroundDrawable(ResourceUtils.getDrawable(hasFocus
                ? R.drawable.round_bottom_corner_background_selected : R.drawable.transparent));
        holder.bottomMask.setBackgroundDrawable(ResourceUtils.getDrawable(hasFocus
                ? R.drawable.transparent : R.drawable.round_bottom_corner_background));
    }
}
