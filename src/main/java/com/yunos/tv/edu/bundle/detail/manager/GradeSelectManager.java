/*
 * Sets up a top bar of three capsule buttons inside a CapsuleControlLinearLayout on a focus root
 * view. The bar's focus changes swap the root's selector, and each button swaps its own background
 * as it gains or loses focus. Selection changes set capsule alpha. Clicks pass through
 * capsuleClickListener, which forwards them to the listener from setOnClickListener only when the
 * network is available and the capsule's expand checks pass. bindGradeData decides whether the
 * third capsule is shown; the second is shown or hidden once, at construction.
 */
package com.yunos.tv.edu.bundle.detail.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.app.widget.CapsuleControlLinearLayout;
import com.yunos.tv.app.widget.CapsuleLinearLayout;
import com.yunos.tv.app.widget.FocusRootView;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.app.widget.focus.listener.DrawListener;
import com.yunos.tv.app.widget.focus.listener.ItemSelectedListener;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.AppSettings;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.model.KindergartenGradeDataResult;
import com.yunos.tv.edu.player.PlayerTouchHelper;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.edu.widget.EduFocusCapsuleLinearLayout;

public class GradeSelectManager {

    private static final String TAG = GradeSelectManager.class.getSimpleName();

    protected FocusRootView rootView;
    private EduFocusCapsuleLinearLayout firstButton;
    private EduFocusCapsuleLinearLayout secondButton;
    private EduFocusCapsuleLinearLayout thirdButton;
    /**
     * Read once in the constructor; when false, the second capsule is set to GONE.
     */
    private boolean secondButtonVisible;
    protected CapsuleControlLinearLayout controlLayout;
    private AgeSelectDialogManager.OnGradeSelectedListener gradeSelectedListener;
    /**
     * focusSelector is used while the bar has focus, transparentSelector briefly after focus
     * leaves, and previousSelector holds the root's selector from before.
     */
    private DrawListener focusSelector;
    private DrawListener previousSelector;
    private DrawListener transparentSelector;
    protected Context context;
    private KindergartenGradeDataResult gradeData;
    private View.OnClickListener clickListener;

    /**
     * ut
     */
    private String utPage;
    private String utSource;
    private String utExtra;

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            return PlayerTouchHelper.processOnTouch(v, ev);
        }
    };


    /**
     * While the bar holds focus, the root uses the bar's own focus selector. On leaving, it shows
     * a transparent selector first and puts back the saved one 200 ms later, unless focus is back.
     */
    private View.OnFocusChangeListener rootFocusListener = new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Log.d(TAG, "onFocusChange " + hasFocus);

            if (hasFocus) {
                // Saved here so it can be restored after focus leaves the bar. If focus is lost
                // before it is ever gained, null is restored. Back within 200 ms, the root still
                // shows the transparent selector, and the one saved before is kept.
                if (rootView.getSelector() != transparentSelector) {
                    previousSelector = rootView.getSelector();
                }
                rootView.setSelector(focusSelector);

                // The selected capsule gets the focused background as soon as the bar gains focus.
                View view = controlLayout.getSelectedView();
                if (view != null) {
                    view.setBackgroundResource(R.drawable.top_btn_bg);
                }

            } else {

                rootView.setSelector(transparentSelector);
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!v.hasFocus()) {
                            rootView.setSelector(previousSelector);
                        }
                    }
                }, 200);

                // All three capsules go back to the unfocused background, whichever one was
                // selected.
                firstButton.setBackgroundResource(R.drawable.kg_top_btn_bg);
                secondButton.setBackgroundResource(R.drawable.kg_top_btn_bg);
                thirdButton.setBackgroundResource(R.drawable.kg_top_btn_bg);

            }


        }
    };

    /**
     * Each capsule swaps between the focused and unfocused backgrounds on its own focus change.
     */
    private View.OnFocusChangeListener buttonFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != null) {
                Log.d(TAG, "onFocusChange " + hasFocus + " v=" + v);
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.top_btn_bg);
                } else {
                    v.setBackgroundResource(R.drawable.kg_top_btn_bg);
                }

            }

        }
    };

    /**
     * 胶囊显示控制器的按键点击监听器
     */
    protected View.OnClickListener capsuleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Log.d(TAG, "onClick v=" + v);
            if (v != null) {
                // Only clicks made while the network is available go further.
                boolean isNetworkAvailable = AppConfig.netcheck(v.getContext());
                if (isNetworkAvailable) {
                    // Expects the clicked view to be an EduFocusCapsuleLinearLayout, as are the
                    // three capsules wired in the constructor.
                    EduFocusCapsuleLinearLayout layout = (EduFocusCapsuleLinearLayout) v;
                    Log.w(TAG, "mOnCapsuleClickListener isCapsuleFinished:" + layout.isCapsuleFinished() +
                            ", isSelected:" + layout.isSelected() + ", isExpand:" + layout.isExpand());
                    // Drops a click on a selected, expandable capsule that has not expanded yet;
                    // the next check drops one whose expansion has not finished. While the
                    // setCanExpand(false) calls in setupCapsules stand, neither check fires, and
                    // every click made with network reaches clickListener.
                    if (layout.isSelected() && layout.canExpand()&& !layout.isExpand()) {
                        Log.w(TAG, "canExpand but not expand");
                        return;
                    }
                    if (layout.canExpand() && !layout.isCapsuleFinished()) {
                        Log.w(TAG, "mOnCapsuleClickListener canexpand but not finish!");
                        return;
                    }

                    // With no listener set, a click that passes the checks does nothing more.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }


        }

    };

    /**
     * Requires button1, button2 and button3 inside controllayout as EduFocusCapsuleLinearLayout
     * views. The ut_ arguments are only stored.
     */
    public GradeSelectManager(FocusRootView rootview, CapsuleControlLinearLayout controllayout, boolean isShowSecondButton, String ut_page, String ut_source, String ut_extra) {
        rootView = rootview;
        context = rootView.getContext();
        secondButtonVisible = isShowSecondButton;
        focusSelector = new FocusDrawable(rootview.getContext().getResources().getDrawable(R.drawable.top_btn_bg_focus));
        transparentSelector = new FocusDrawable(ResourceUtils.getDrawable(R.color.transparent));
        controlLayout = controllayout;
        controlLayout.setOnFocusChangeListener(rootFocusListener);
        // The alpha, scale and focus animation frame rates come from AppSettings.
        controllayout.getParams().getAlphaParams().setFrameRate(AppSettings.alpha_frame_count);
        controllayout.getParams().getScaleParams().setFrameRate(AppSettings.scale_frame_count);
        controllayout.getParams().getFocusParams().setFrameRate(AppSettings.focus_frame_count);

        firstButton = (EduFocusCapsuleLinearLayout) controlLayout.findViewById(R.id.button1);
        secondButton = (EduFocusCapsuleLinearLayout) controlLayout.findViewById(R.id.button2);
        thirdButton = (EduFocusCapsuleLinearLayout) controlLayout.findViewById(R.id.button3);

        controlLayout.setFocusBackground(true);
        controlLayout.setAnimateWhenGainFocus(false, false, false, false);

        // Right-key focus from the bar points back at the bar itself.
        controlLayout.setNextFocusRightId(controlLayout.getId());
        controlLayout.setAutoSearch(false);

        // The first capsule is the initial selection.
        controlLayout.setFirstSelectedView(firstButton);

        firstButton.setOnClickListener(capsuleClickListener);
        firstButton.setFocusBackground(true);
        firstButton.setOnFocusChangeListener(buttonFocusListener);
        firstButton.setOnTouchListener(touchListener);


        secondButton.setOnClickListener(capsuleClickListener);
        secondButton.setFocusBackground(true);
        secondButton.setOnFocusChangeListener(buttonFocusListener);
        secondButton.setOnTouchListener(touchListener);

        thirdButton.setOnClickListener(capsuleClickListener);
        thirdButton.setFocusBackground(true);
        thirdButton.setOnFocusChangeListener(buttonFocusListener);
        thirdButton.setOnTouchListener(touchListener);


        // Starts every capsule at 0.8 alpha, the same value the selection listener in
        // setupCapsules gives an unselected capsule.
        firstButton.setAlpha(0.8f);
        secondButton.setAlpha(0.8f);
        thirdButton.setAlpha(0.8f);

        // Runs before the second capsule may be hidden, so that capsule is configured either way.
        setupCapsules();

        if (!secondButtonVisible) {
            secondButton.setVisibility(View.GONE);
        }

        utPage = ut_page;
        utSource = ut_source;
        utExtra = ut_extra;
    }


    /**
     * The selected capsule is drawn at full alpha and the others at 0.8. Expand or collapse runs
     * only for capsules that can expand, and all three are set here not to.
     */
    void setupCapsules() {
        controlLayout.setAutoSearch(false);
        controlLayout.setFocusBackground(true);

        controlLayout.setOnItemSelectedListener(new ItemSelectedListener() {

            @Override
            public void onItemSelected(View view, int position, boolean is_focus,
                                       View oldCapsule) {

                if (view != null) {
                    CapsuleLinearLayout layout = (CapsuleLinearLayout) view;

                    ImageView img = (ImageView) layout.findViewById(R.id.capsule_icon);
                    TextView txv = (TextView) layout.findViewById(R.id.capsule_text);

                    if (is_focus) {
                        layout.setAlpha(1.0f);
                        if (layout.canExpand()) {
                            layout.expandDelayed(0);
                        }

                    } else {
                        layout.setAlpha(0.8f);

                        if (layout.canExpand()) {
                            layout.collipseDelayed(0);

                        }
                    }
                }
            }

        });

        // The first and second capsules get the short width; the third keeps its own.
        firstButton.setCanExpand(false);
        firstButton.setSrcWidth(ResourceUtils.getDimension(R.dimen.child_home_top_btn_width_short));
        secondButton.setCanExpand(false);
        secondButton.setSrcWidth(ResourceUtils.getDimension(R.dimen.child_home_top_btn_width_short));

        thirdButton.setCanExpand(false);
    }


    public void setHint(String hint) {
    }


    public void setOnGradeSelectedListener(AgeSelectDialogManager.OnGradeSelectedListener listener) {
        this.gradeSelectedListener = listener;
    }


    /**
     * result must not be null, since its intro field is read right after it is stored.
     */
    public void bindGradeData(KindergartenGradeDataResult result) {

        this.gradeData = result;

        // The third capsule shows only when the grade data has an intro and ISAMODE is off.
        // Otherwise it becomes INVISIBLE and keeps its space, unlike the GONE second capsule.
        if (result.intro != null && !AppConfig.ISAMODE) {

            thirdButton.setVisibility(View.VISIBLE);
        } else {
            Log.w(TAG, "data.intro= null");
            thirdButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sets the target that capsuleClickListener calls after its network and expand checks.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
