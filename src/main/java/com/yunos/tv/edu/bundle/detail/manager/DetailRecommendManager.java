/*
 * Fills up to twelve fixed recommendation slots on a detail page from a program's recommend list
 * and wires each slot for click, touch, selection and focus. bindRecommend tags each filled slot
 * with a RecommendItemTag holding its info and list index. The click, selection, focus and
 * exposure handlers read that tag back. bindRecommend also sets itemCount, which bounds the slots
 * reportExposure visits, so exposures are reported only after a non-empty bind. Exposure is
 * reported once per slot view through a flag kept on the view.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.focus.listener.FocusStateListener;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.entity.extra.RecommendHandler;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.imageloader.ImageLoaderManager;
import com.yunos.tv.edu.manager.FocusTransitionHelper;
import com.yunos.tv.edu.manager.MarqueeHelper;
import com.yunos.tv.edu.manager.RecommendItemBinder;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.widget.BackgroundLinearLayout;
import com.yunos.tv.edu.widget.EduFocusRelativeLayout;
import com.yunos.tv.edu.widget.ItemRelativeLayout;
import com.yunos.tv.edu.widget.RotateTextView;
import com.yunos.tv.edu.player.PlayerTouchHelper;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.extra.RecommendInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailRecommendManager {

    public static final String TAG = "DetailRecommendManager";

    RelativeLayout recommendLayout;
    ProgramRBO program;

    /**
     * Holds the slot views in screen order, refilled from the twelve fixed ids on each non-empty
     * bind. Index i shows recommendList.get(i).
     */
    List<RelativeLayout> items = new ArrayList<RelativeLayout>();

    MarqueeHelper marqueeController;
    Drawable maskDrawable;
    private RecommendHandler recommendHandler;
    private View rootView;
    /**
     * Number of slots filled by the last non-empty bind, at most 12. reportExposure visits only
     * this many.
     */
    int itemCount = 0;
    int focusedIndex = -1;

    /**
     * Field initializers run before this body, so the selection and focus listeners passed to
     * recommend_lay here are already built.
     */
    public DetailRecommendManager(View view) {
        rootView = view;
        this.recommendLayout = (RelativeLayout) rootView.findViewById(R.id.recommend_lay);
        this.recommendLayout.setOnItemSelectedListener(itemSelectedListener);
        this.recommendLayout.setOnFocusStateListener(focusStateListener);
        this.recommendLayout.setAutoSearch(false);

        this.marqueeController = new MarqueeHelper();
        this.maskDrawable = rootView.getResources().getDrawable(R.drawable.item_grid_mask_text);

        recommendHandler = new RecommendHandler(rootView.getContext(), "", "click_child_detail_recommend");
    }

    public void bindRecommend(ProgramRBO programRBO) {

        this.program = programRBO;
        // Returns before touching any slot. An empty or null list leaves the slots and itemCount
        // from the previous bind as they were, although program has already been replaced.
        if (program.recommendList == null || program.recommendList.size() == 0) {
            Log.e(TAG, "processRecommend list empty");
            return;
        }

        // Cleared first so a rebind does not append a second set of twelve slot references.
        items.clear();

        {
            RelativeLayout item_1 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_1);
            RelativeLayout item_2 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_2);
            RelativeLayout item_3 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_3);
            RelativeLayout item_4 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_4);
            RelativeLayout item_5 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_5);
            RelativeLayout item_6 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_6);
            RelativeLayout item_7 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_7);
            RelativeLayout item_8 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_8);
            RelativeLayout item_9 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_9);
            RelativeLayout item_10 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_10);
            RelativeLayout item_11 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_11);
            RelativeLayout item_12 = (RelativeLayout) rootView.findViewById(R.id.recommend_item_12);
            items.add(item_1);
            items.add(item_2);
            items.add(item_3);
            items.add(item_4);
            items.add(item_5);
            items.add(item_6);
            items.add(item_7);
            items.add(item_8);
            items.add(item_9);
            items.add(item_10);
            items.add(item_11);
            items.add(item_12);

            Log.d(TAG, "recommend size=" + program.recommendList.size());

            // Caps the shown items at the slot count: 15 recommendations fill all 12 slots, while
            // 5 fill only the first 5.
            itemCount = program.recommendList.size() > items.size() ? items.size() : program.recommendList.size();

            for (int i = 0; i < itemCount; i++) {
                RecommendInfo info = program.recommendList.get(i);
                RelativeLayout view = items.get(i);

                // Carries the info and its list index to the click, selection, focus and exposure
                // handlers.
                RecommendItemTag tag = new RecommendItemTag();
                tag.position = i;
                tag.info = info;
                view.setTag(tag);
                // Shown again: an earlier bind with a shorter list may have hidden it.
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(clickListener);
                view.setOnTouchListener(touchListener);
                ImageLoadImageView imageView = (ImageLoadImageView) view.findViewById(R.id.focus_image);
                MarqueeTextView nameView = (MarqueeTextView) view
                        .findViewById(R.id.item_yingshi_name);
                TextView scoreView = (TextView) view
                        .findViewById(R.id.item_yingshi_score);
                TextView doubanScoreView = (TextView) view
                        .findViewById(R.id.item_yingshi_db_score);
                RotateTextView tipView = (RotateTextView) view.findViewById(R.id.item_yingshi_tip);
                RecommendItemBinder.setItemInfo(new RecommendItemBinder.ItemViews(
                        imageView, nameView, tipView, scoreView, doubanScoreView), info);

                // Requests the poster at the 262x393 size. The request is skipped when no URL is
                // built or the slot has no focus_image view.
                String pic = ListUtils.getPicUrlWithSize(info.picUrl, ApiConstants.IMAGE_SIZE_262x393);
                if (pic != null && imageView != null) {
                    ImageLoaderManager.instance().loadImage(imageView, pic);
                }
            }
        }


        int slotCount = items.size();
        int recommendCount = program.recommendList.size();

        // Hides the unused slots after the filled ones. With 5 recommendations, indices 5 through
        // 11 become GONE, and then notifyLayoutChanged is called on the same recommend_lay view,
        // cast here to EduFocusRelativeLayout. With 12 or more recommendations, nothing is hidden.
        if (recommendCount < slotCount) {
            EduFocusRelativeLayout layout = (EduFocusRelativeLayout) rootView.findViewById(R.id.recommend_lay);
            for (int i = recommendCount; i < slotCount; i++) {
                items.get(i).setVisibility(View.GONE);
            }

            layout.notifyLayoutChanged();
        }

        // Fills in scm data through UtHelper only when the program has none yet.
        if (program.scmInfo == null) {
            UtHelper.updateProgramScmInfo(program.getProgram());
        }
    }


    public void reportExposure() {
        // There is nothing to report before a non-empty bind.
        if (items == null || items.size() <= 0 || itemCount <= 0) {
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            View view = items.get(i);
            // Slots not built as ItemRelativeLayout have no exposed flag and are skipped.
            if (!(view instanceof ItemRelativeLayout)) {
                continue;
            }
            ItemRelativeLayout itemRelativeLayout = (ItemRelativeLayout) view;
            // 第一次曝光进行上报
            int[] lc = new int[2];
            view.getLocationOnScreen(lc);
            // Counts a slot as on screen when it overlaps the screen vertically: its top is above
            // the screen bottom and its bottom is below the screen top. For example, a top of -100
            // with a height of 300 gives a bottom of 200, so the slot counts.
            if (lc[1] < ResourceUtils.SCREEN_H && (lc[1] + view.getHeight()) > 0) {
                if (itemRelativeLayout != null && itemRelativeLayout.getTag() instanceof RecommendItemTag && !itemRelativeLayout.getExpored()) {
                    RecommendItemTag tag = (RecommendItemTag) itemRelativeLayout.getTag();
                    if (AppConfig.DEBUG && tag.info != null) {
                        Log.d(TAG, "utExposure addition name:" + tag.info.name
                                + " pos " + i);
                    }
                    if (tag.info != null) {
                        UtHelper.utDetailRecommendExposure(rootView.getContext(), program ,tag.info, tag.position);
                    }
                    // The flag is set even when info is null, so each slot view is reported at
                    // most once while the flag stays set.
                    itemRelativeLayout.setExpored(true);
                }
            }
        }
    }

    /**
     * Per-slot data, where position equals both the slot index and the index in recommendList.
     */
    class RecommendItemTag {
        public RecommendInfo info;
        public int position;
    }

    FocusStateListener focusStateListener = new FocusStateListener() {

        @Override
        public void onFocusStart(View oldFocus, View newFocus) {
            Log.i(TAG, "recommend_lay onFocusStart");
        }

        @Override
        public void onFocusFinished(View oldFocus, View newFocus) {

            // Starts the marquee on the item that just got focus, which the toolkit passes first
            // (whatever the name here), and only when the detail marquee setting is on.
            if (oldFocus.getTag() instanceof RecommendItemTag) {
                RecommendItemTag tag = (RecommendItemTag) oldFocus.getTag();
                if (tag != null && AppSettings.has_textview_marquee_in_detail) {
                    marqueeController.startMarquee(oldFocus);
                }
            }
        }
    };

    /**
     * On every selection change of a tagged slot, runs the focus transition and swaps the name
     * background and the bottom mask. A focused slot gets the selected background and a clear
     * mask; an unfocused slot gets a clear background and the rounded mask.
     */
    ItemSelectedListener itemSelectedListener = new ItemSelectedListener() {

        @Override
        public void onItemSelected(View view, int position, boolean is_focus,
                                   View oldCapsule) {
            if (view != null) {
                Object tag = view.getTag();
                if (tag instanceof RecommendItemTag) {
                    RecommendItemTag recommendItemTag = (RecommendItemTag) tag;

                    if (tag != null && AppConfig.DEBUG) {

                        Log.i(TAG, "recommend_lay onItemSelected:" + recommendItemTag.info.name + ", isSeletced:" + is_focus);
                    }
                    FocusTransitionHelper.setTransition(view, is_focus);
                    BackgroundLinearLayout text_bg = (BackgroundLinearLayout) view.findViewById(R.id.text_bg);
                    if (text_bg != null) {
                        Drawable textBackground = is_focus ? ResourceUtils.getDrawable(R.drawable.round_bottom_corner_background_selected)
                                : ResourceUtils.getDrawable(R.drawable.transparent);
                        text_bg.setBg(textBackground);
                    }

                    View mask = view.findViewById(R.id.bottom_gradient_mask);
                    if (mask != null) {
                        Drawable maskBackground = is_focus ? ResourceUtils.getDrawable(R.drawable.transparent) : ResourceUtils.getDrawable(R.drawable.round_bottom_corner_background);
                        mask.setBackgroundDrawable(maskBackground);
                    }

                }


                // Stops the marquee started in onFocusFinished whenever a view loses selection,
                // whether or not it is tagged.
                if (!is_focus) {
                    marqueeController.stopMarquee(view);
                }


            }
        }

    };

    /**
     * Touches are handed to PlayerTouchHelper, whose result tells the view whether the event was
     * consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return PlayerTouchHelper.processOnTouch(v, ev);
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Without a network, the click is dropped silently.
            if (!AppConfig.isNetworkAvailable(rootView.getContext())) {
                return;
            }


            // Any exception from reporting or handling is logged here and does not propagate out
            // of onClick.
            try {
                Object tag = v.getTag();
                if (tag instanceof RecommendItemTag) {
                    RecommendItemTag recommendItemTag = (RecommendItemTag) tag;
                    if (AppConfig.DEBUG) {
                        Log.d(TAG, "recommendClick addition name:"
                                + recommendItemTag.info.name);
                    }

                    // Reports the click with the slot position before handing the info to
                    // recommendHandler.
                    UtHelper.utDetailRecommendClick(rootView.getContext(),recommendItemTag.info, recommendItemTag.position);

                    // The show name is passed as the literal string "null" when no program has
                    // been bound.
                    recommendHandler.handleClick(
                            recommendItemTag.info,
                            null,
                            program == null ? "null" : program
                                    .getShow_showName());
                }
            } catch (Exception e) {
                Log.w(TAG, "onClick exception:", e);
            }
        }
    };

}
