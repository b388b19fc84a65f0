/*
 * Draws a vertical rail of dots joined by lines to the left of a menu column, and moves focus
 * between its items by hand on up and down keys. Each layout pass collects the LinearLayout
 * children tagged "1" as the menu items. onDraw puts one dot beside each item's label and enlarges
 * the dot of the selected item. Up and down presses never reach the default focus search:
 * startFocusAnimate finds the selected item, dims and hides the old item's parts, then brightens
 * the next item's label and fades in and focuses its second child. Each item is expected to hold a
 * label at child 0, a focus target at child 1 and, with a playlist, a playlist button at child 2.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.ViewGroup;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.bundle.detail.R;

/**
 * 菜单的LinearLayout, 在各菜单项左侧绘制圆点及连线
 */
public class ChildDetailMenuLinearLayout extends LinearLayout {
    private static final String TAG = "ChildDetailMenuLinearLayout";

    private static final boolean DEBUG = true;

    /**
     * Keyed by child index in this layout, but read everywhere by position (valueAt), so position
     * 0 is the first tagged child, not necessarily child 0.
     */
    private SparseArray<ViewGroup> mSparseViewGroup = new SparseArray<ViewGroup>();
    /**
     * Re-read from getSelectedView on each key dispatch and for each drawn item, and switched to
     * the next item inside startFocusAnimate.
     */
    private ViewGroup mCurrentFocusViewGroup;
    private Bitmap mBitmap, mBitmapSmall;

    /**
     * Radii in pixels: the selected item gets the large dot, the others the small one, and each
     * line is trimmed by the small radius at both ends.
     */
    private static final int POINTER_NORMAL_RADIUS = 5;
    private static final int POINTER_FOCUS_RADIUS = 14;
    private View animateView;

    /**
     * Position among the tagged groups, not among all children.
     */
    private int mCurrentFocusChildIndex = 0;

    private TextView textView;
    /**
     * Set from outside; together with a third child in the current group it turns on the
     * playlist-button handling.
     */
    private boolean isHavePlaylist = false;

    public ChildDetailMenuLinearLayout(Context context, AttributeSet attrs, StyleLayoutInflater inflater) {
        super(context, attrs, inflater);
        init(context);
    }

    public ChildDetailMenuLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ChildDetailMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChildDetailMenuLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public boolean isHavePlaylist() {
        return isHavePlaylist;
    }

    public void setHavePlaylist(boolean havePlaylist) {
        isHavePlaylist = havePlaylist;
    }

    private void init(Context context) {
        // ViewGroups skip onDraw by default; without this neither dots nor lines would be drawn.
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt after every layout, so added, removed or retagged children are picked up before
        // the next draw or key press.
        initViews();
    }

    private void initViews() {
        mSparseViewGroup.clear();
        View view;
        for (int i = 0; i < getChildCount(); i++) {
            view = getChildAt(i);

            if (view instanceof LinearLayout) {
                // Only children tagged with the string "1" count as menu items; any other child
                // gets no dot and is never moved to by the up and down keys.
                if("1".equals(view.getTag())){
                    mSparseViewGroup.append(i, (ViewGroup) view);
                }
            }
        }
        if (DEBUG)
            Log.d(TAG, "SparseViewGroup size=" + mSparseViewGroup.size());
    }

    private int getMenuItemCount() {
        return mSparseViewGroup.size();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down are reported as handled for both down and up actions, so the default focus
        // search never sees them; only the down action moves.
        boolean resultDispatchKey = true;
        mCurrentFocusViewGroup = getCurrentFocusViewGroup();
        if (DEBUG)
            Log.d(TAG, "mCurrentFocusViewGroup=" + mCurrentFocusViewGroup);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startFocusAnimate(true);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startFocusAnimate(false);
                }
                break;
            default:
                resultDispatchKey = super.dispatchKeyEvent(event);
                break;
        }


        return resultDispatchKey;
    }

    //获取焦点所在的菜单; 返回所在的ViewGroup容器
    private ViewGroup getCurrentFocusViewGroup() {
        // The cast assumes the selected view is a ViewGroup; null means nothing is selected.
        return (ViewGroup) getSelectedView();
    }


    /**
     * 修改focus时, 相应的图标出现移动的动画
     * 若无法移动, 则不展示动画
     *
     * @param toTopMove 是否向上移动
     */
    private void startFocusAnimate(boolean toTopMove) {
        int selectedIndex;
        // If the selected view equals none of the collected items, or is null, the loop ends
        // without changing anything.
        for (int i = 0; i < mSparseViewGroup.size(); i++) {
            if (mCurrentFocusViewGroup != null && mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i))) {
                selectedIndex = i;
                mCurrentFocusChildIndex = selectedIndex;
                if (DEBUG) Log.d(TAG, "startFocusAnimate: i=" +i + " mCurrentFocusChildIndex=" + mCurrentFocusChildIndex);
                animateView = mCurrentFocusViewGroup.getChildAt(1);
                int cnt = mSparseViewGroup.size();
                // && binds tighter than ||, so moving up from the first item always stops, while
                // moving down from the last stops only when it has no playlist button to go to.
                if ((toTopMove && selectedIndex == 0) || (!toTopMove && selectedIndex == cnt - 1) && !isNeedHandlePlaylist()) {
                    //out of limit
                    break;
                } else {
                    //正常移动
                    //判断合集按钮的处理 toTopMove 是否从合集按钮上移上来的
                    if (selectedIndex == (cnt - 1) && isNeedHandlePlaylist()) {
                        // On the last item with a playlist button, down moves focus from child 1
                        // to the button and then stays on it, and up from the button returns to
                        // child 1; neither case changes the selected item.
                        if (!toTopMove) {
                            if (mCurrentFocusViewGroup.getChildAt(1).isFocused()) {
                                mCurrentFocusViewGroup.getChildAt(2).requestFocus();
                                break;
                            } else if (mCurrentFocusViewGroup.getChildAt(2).isFocused()) {
                                break;
                            }
                        } else {
                            if (mCurrentFocusViewGroup.getChildAt(2).isFocused()) {
                                mCurrentFocusViewGroup.getChildAt(1).requestFocus();
                                break;
                            }
                        }
                    }

                    // Checks the old group here; after the reassignment below the same test
                    // applies to the new group.
                    if (isNeedHandlePlaylist()) {
                        //隐藏合集按钮
                        final View view = mCurrentFocusViewGroup.getChildAt(2);
                        setViewVisibility(view, GONE);
                        startAlphaAnimate(view, false, 500);
                    }
                    //last animate stop
                    startAlphaAnimate(animateView, false, 500);
                    //last View recover
                    setViewAlpha(mCurrentFocusViewGroup.getChildAt(0), 0.6f);
                    setViewVisibility(animateView, View.GONE);

                    //New View
                    if (toTopMove) {
                        // Example: with three items and the second selected (position 1), up gives
                        // 0 and down gives 2.
                        mCurrentFocusChildIndex -= 1;
                    } else {
                        mCurrentFocusChildIndex += 1;
                    }
                    if (DEBUG)
                        Log.d(TAG, "startFocusAnimate: mCurrentFocusChildIndex=" + mCurrentFocusChildIndex);
                    mCurrentFocusViewGroup = mSparseViewGroup.valueAt(mCurrentFocusChildIndex);
                    if (mCurrentFocusViewGroup != null) {
                        animateView = mCurrentFocusViewGroup.getChildAt(1);
                        // The new label goes to full opacity while the old one was left at 0.6, so
                        // only the selected label stands out.
                        setViewAlpha(mCurrentFocusViewGroup.getChildAt(0), 1.0f);
                        if (isNeedHandlePlaylist()) {
                            //显示合集按钮
                            View view = mCurrentFocusViewGroup.getChildAt(2);
                            setViewVisibility(view, VISIBLE);
                            startAlphaAnimate(view, true, 500);
                        }
                    }
                    setViewVisibility(animateView, View.VISIBLE);
                    startAlphaAnimate(animateView, true, 500);
                    // Focus is moved by hand because these keys never reach the default handling.
                    if (animateView != null)
                        animateView.requestFocus();
                    break;
                }
            }
        }
    }

    private boolean isNeedHandlePlaylist() {
        // True only when a current group exists, has more than two children, and the playlist flag
        // is set.
        return mCurrentFocusViewGroup != null && mCurrentFocusViewGroup.getChildCount() > 2 && isHavePlaylist();
    }

    private void setViewVisibility(View view, int value) {
        if (view != null) {
            if (view.getVisibility() != value)
                view.setVisibility(value);
        }
    }

    private void setViewAlpha(View view, float value) {
        if (view != null) {
            view.setAlpha(value);
        }
    }

    private void startAlphaAnimate(View view, boolean in, int duration) {
        ObjectAnimator objectAnimator;
        if (in) {
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        }
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centers are kept per item so the lines can be drawn after all dots.
        float[][] center = new float[getMenuItemCount()][2];
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect();
        for (int i = 0; i < getMenuItemCount(); i++) {
            if (mSparseViewGroup.valueAt(i) == null) {
                // A missing item stops drawing at once, so the remaining dots and every line are
                // skipped.
                return;
            }
            // Child 0 is assumed to be a TextView; its visible rect is mapped into this layout's
            // coordinates to place the dot.
            textView = (TextView) mSparseViewGroup.valueAt(i).getChildAt(0);
            textView.getLocalVisibleRect(rect);
            offsetDescendantRectToMyCoords(textView, rect);
            // Example: a label whose visible rect starts at x 100, y 40, with height 30 and a 40
            // px dimension, gets its dot centered at (60, 55).
            float pointX = rect.left - getResources().getDimensionPixelSize(R.dimen.edu_dp_26_67);
            float pointY = rect.top + textView.getHeight()/2;
            center[i][0] = pointX;
            center[i][1] = pointY;
            //绘制菜单中的圆点
            mCurrentFocusViewGroup = getCurrentFocusViewGroup();
            if (mCurrentFocusViewGroup != null && mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i))) {
                //focus
                paint.setARGB(0xff, 0xff, 0xff, 0xff);
                canvas.drawCircle(pointX, pointY, POINTER_FOCUS_RADIUS, paint);
            } else {
                // Alpha 77 of 255 makes unselected dots and the lines about 30 percent opaque.
                paint.setARGB(77, 0xff, 0xff, 0xff);
                //未被选中
                canvas.drawCircle(pointX, pointY, POINTER_NORMAL_RADIUS, paint);
            }
        }
        //绘制连线
        paint.setARGB(77, 0xff, 0xff, 0xff);
        // With fewer than two items there is no pair to join.
        if (getMenuItemCount() < 2) {
            return;
        }
        for (int i = 0; i < getMenuItemCount() - 1; i++) {
            //Y坐标上分别加上、减去圆点的半径5像素
            canvas.drawLine(center[i][0], center[i][1] + POINTER_NORMAL_RADIUS, center
                    [i + 1][0], center[i + 1][1] - POINTER_NORMAL_RADIUS, paint);
        }
    }
}
