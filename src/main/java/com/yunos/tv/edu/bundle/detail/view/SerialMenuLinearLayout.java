/*
 * A vertical menu whose tagged rows each hold a label at child 0 and a content group at child 1.
 * After each layout pass the rows are collected in child order. Up and down key presses dim the
 * focused row's label, hide its content, then brighten, show, fade in and focus the neighbouring
 * row's content. onDraw uses the same row list to paint an indicator track left of the labels: a
 * location icon on the row given by setLocation, dots on the other rows, and faint joining lines.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.yunos.tv.edu.bundle.detail.player.SerialVideoManager;

public class SerialMenuLinearLayout extends LinearLayout {

    private static final String TAG = "SerialMenuLinearLayout";
    private static final boolean DEBUG = true;

    /**
     * Pixel radius of the dot on the focused row when it is not the location row.
     */
    private static final int POINTER_FOCUS_RADIUS = 14;
    /**
     * Pixel radius of faint dots, also used as the gap left between a line end and a dot.
     */
    private static final int POINTER_NORMAL_RADIUS = 5;

    private Bitmap mBitmap;
    private Bitmap mBitmapSmall;

    /**
     * Keys are child indices in this layout, appended in rising order, so valueAt(position) gives
     * rows top to bottom. All other code counts rows by position, not by child index.
     */
    private SparseArray<ViewGroup> mSparseViewGroup = new SparseArray<ViewGroup>();
    /**
     * Only getRow() is read, and it is compared with row positions; null means no location icon
     * and no connecting lines.
     */
    SerialVideoManager.Location mTempLocation;
    private TextView textView;
    private ViewGroup mCurrentFocusViewGroup;
    private OnKeyDispatch mOnKeyDispatch;
    /**
     * Position within mSparseViewGroup, not a child index of this layout.
     */
    private int mCurrentFocusChildIndex = 0;
    private ViewGroup animateView;

    public SerialMenuLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public SerialMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SerialMenuLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SerialMenuLinearLayout(Context context, AttributeSet attrs, StyleLayoutInflater style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw unless this flag is cleared, and the indicator track is drawn
        // only there.
        setWillNotDraw(false);

        Drawable drawable = getResources().getDrawable(R.drawable.menu_indicator);
        // The cast requires the resource to decode to a BitmapDrawable.
        mBitmap = ((BitmapDrawable) drawable).getBitmap();

        drawable = getResources().getDrawable(R.drawable.menu_indicator_small);
        mBitmapSmall = ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilding on every layout keeps the row list current before the next key event or draw.
        initViews();
    }

    private void initViews() {
        mSparseViewGroup.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only widget LinearLayout children tagged with Integer 1 count as rows. Children
            // [header, row, divider, row] give keys 1 and 3 at positions 0 and 1.
            if (child instanceof LinearLayout
                    && child.getTag() instanceof Integer
                    && (Integer) (child.getTag()) == 1) {
                mSparseViewGroup.append(i, (ViewGroup) child);
            }
        }
        Log.d(TAG, "SparseViewGroup size=" + mSparseViewGroup.size());
    }

    private int getMenuItemCount() {
        return mSparseViewGroup.size();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down always report handled, so the superclass never sees them and moves no focus
        // on its own.
        boolean handled = true;
        mCurrentFocusViewGroup = getCurrentFocusViewGroup();
        Log.d(TAG, "mCurrentFocusViewGroup=" + mCurrentFocusViewGroup);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // The move runs once per press, on ACTION_DOWN, but the callback fires on both
                // press and release events.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startFocusAnimate(true);
                }
                if (mOnKeyDispatch != null) {
                    mOnKeyDispatch.onKeyDispatch();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    startFocusAnimate(false);
                }
                if (mOnKeyDispatch != null) {
                    mOnKeyDispatch.onKeyDispatch();
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    public void setOnKeyDispatch(OnKeyDispatch onKeyDispatch) {
        mOnKeyDispatch = onKeyDispatch;
    }

    private ViewGroup getCurrentFocusViewGroup() {
        // The selected view must be a ViewGroup or null for this cast.
        return (ViewGroup) getSelectedView();
    }

    /**
     * 根据方向 获取当前选中的view 并依次设置textview 和hlistview 进行动画
     *
     * @param isUp 向上为true 否则为false
     */
    private void startFocusAnimate(boolean isUp) {
        // Linear search for the focused row's position; if focus is not on a tagged row, nothing
        // changes.
        for (int i = 0; i < mSparseViewGroup.size(); i++) {
            if (mCurrentFocusViewGroup != null
                    && mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i))) {
                // Stored before the edge check, so a blocked move still records where focus is.
                mCurrentFocusChildIndex = i;
                Log.d(TAG, "startFocusAnimate: i=" + i
                        + " mCurrentFocusChildIndex=" + mCurrentFocusChildIndex);
                // Child 1 is the content group that is faded and focused.
                animateView = (ViewGroup) mCurrentFocusViewGroup.getChildAt(1);
                int maxCount = mSparseViewGroup.size();
                // Up is blocked on the first row and down on the last row.
                if ((isUp && (i == 0))
                        || (!isUp && (i == (maxCount - 1)))) {
                    return;
                }
                // The old row's content fades out and is hidden, and its label drops to 0.4 alpha.
                startAlphaAnimate(animateView, false, 500);
                setViewAlpha(mCurrentFocusViewGroup.getChildAt(0), 0.4f);
                setViewVisibility(animateView, View.GONE);

                if (isUp) {
                    // With four rows and focus at position 2, up gives 1 and down gives 3. At
                    // position 3, down has already returned.
                    mCurrentFocusChildIndex = i - 1;
                } else {
                    mCurrentFocusChildIndex = i + 1;
                }
                Log.d(TAG, "startFocusAnimate: mCurrentFocusChildIndex=" + mCurrentFocusChildIndex);
                mCurrentFocusViewGroup = mSparseViewGroup.valueAt(mCurrentFocusChildIndex);

                if (mCurrentFocusViewGroup != null) {
                    animateView = (ViewGroup) mCurrentFocusViewGroup.getChildAt(1);
                    setViewAlpha(mCurrentFocusViewGroup.getChildAt(0), 1.0f);
                }

                // Made visible before the fade-in so the animation shows, then given focus as the
                // new current row.
                setViewVisibility(animateView, View.VISIBLE);
                startAlphaAnimate(animateView, true, 500);
                if (animateView != null) {
                    animateView.requestFocus();
                }
                // Needed because mCurrentFocusViewGroup now points at the next row, which a
                // moving-down search would match again and advance twice.
                break;
            }
        }
    }

    /**
     * 清除所有的标记子项的focus状态
     */
    public void clearFocusStatus() {
        // Unlike initViews, this ignores the tag and touches every LinearLayout child. Each must
        // have a child at index 1 or getVisibility fails.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LinearLayout) {
                setViewAlpha(((LinearLayout) child).getChildAt(0), 0.4f);
                View view = ((LinearLayout) child).getChildAt(1);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(GONE);
                }
            }
        }
    }

    private void setViewVisibility(View view, int visibility) {
        // Skips the call when the visibility already matches.
        if (view != null
                && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * 执行alpha动画
     */
    private void startAlphaAnimate(View view, boolean show, int duration) {
        ObjectAnimator alphaAnimator;
        if (show) {
            // Explicit start values make the view jump to the start alpha before animating through
            // View.setAlpha.
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f);
        } else {
            alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
        }
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getMenuItemCount();
        // Centre of each row's indicator, by position, reused by the line pass below.
        float[][] points = new float[count][2];

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect visibleRect = new Rect();

        for (int i = 0; i < count; i++) {
            // A null row stops the whole draw, including any later rows and all lines.
            if (mSparseViewGroup.valueAt(i) == null) {
                return;
            }
            textView = (TextView) mSparseViewGroup.valueAt(i)
                    .getChildAt(0);

            // The label's visible rect is taken in its own coordinates, then moved into this
            // layout's coordinates. If the label starts at 120 px and the dimension is 40 px, x is
            // 80.
            textView.getLocalVisibleRect(visibleRect);
            offsetDescendantRectToMyCoords(textView, visibleRect);

            float x = visibleRect.left - getResources()
                    .getDimensionPixelSize(R.dimen.edu_dp_26_67);
            // Vertical centre: visible top plus half the label's full height, using integer
            // division.
            float y = visibleRect.top + textView.getHeight() / 2;
            points[i][0] = x;
            points[i][1] = y;

            mCurrentFocusViewGroup = getCurrentFocusViewGroup();

            // draw location icon
            if (mTempLocation != null
                    && mTempLocation.getRow() == i
                    && mCurrentFocusViewGroup != null
                    && mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i))) {
                // Branch order: the location row with focus gets the large icon, the location row
                // without focus the small icon, the focused row a white circle, and any other row
                // a faint small circle with alpha 77.
                Log.d(TAG, "onDraw: mBitmap.getWidth()=" + mBitmap.getWidth()
                        + " mBitmap.getHeight()=" + mBitmap.getHeight());
                paint.setARGB(255, 255, 255, 255);
                canvas.drawBitmap(mBitmap, x - mBitmap.getWidth() / 2, y - mBitmap.getHeight() / 2,
                        paint);
            } else if (mTempLocation != null
                    && mTempLocation.getRow() == i) {
                // draw location icon
                paint.setARGB(255, 255, 255, 255);
                canvas.drawBitmap(mBitmapSmall, x - mBitmapSmall.getWidth() / 2,
                        y - mBitmapSmall.getHeight() / 2, paint);
            } else if (mCurrentFocusViewGroup != null
                    && mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i))) {
                // draw focus bolid
                paint.setARGB(255, 255, 255, 255);
                canvas.drawCircle(x, y, POINTER_FOCUS_RADIUS, paint);
            } else {
                // draw normal bolid
                paint.setARGB(77, 255, 255, 255);
                canvas.drawCircle(x, y, POINTER_NORMAL_RADIUS, paint);
            }
        }


        // draw line
        paint.setARGB(77, 255, 255, 255);

        // Lines need at least two rows. Every segment is skipped while the location is null or no
        // row has focus.
        if (count >= 2) {
            if (DEBUG && (mTempLocation != null)) {
                Log.d(TAG, "onDraw: location=" + mTempLocation.toString());
            }

            // Half heights come from integer division before widening to float.
            float hBitmap = mBitmap.getHeight() / 2;
            float hBitmapSmall = mBitmapSmall.getHeight() / 2;
            for (int i = 0; i < count - 1; i++) {
                mCurrentFocusViewGroup = getCurrentFocusViewGroup();
                if (mTempLocation == null
                        || mCurrentFocusViewGroup == null) {
                    continue;
                }

                boolean rowFocused = mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i));
                boolean nextRowFocused = mCurrentFocusViewGroup.equals(mSparseViewGroup.valueAt(i + 1));

                // Focused rows carry the large icon, so the gap around them uses its half height.
                float rowHalfHeight = rowFocused ? hBitmap : hBitmapSmall;
                float nextRowHalfHeight = nextRowFocused ? hBitmap : hBitmapSmall;

                // Segment i joins row i to row i+1. The end touching the location row clears that
                // row's icon by its half height, and every other end clears a faint dot. With
                // location and focus both at row 1, segment 0 ends at points[1][1] - hBitmap.
                if (mTempLocation.getRow() == i) {
                    canvas.drawLine(points[i][0], points[i][1] + rowHalfHeight, points[i + 1][0],
                            points[i + 1][1] - POINTER_NORMAL_RADIUS, paint);
                } else if (mTempLocation.getRow() == i + 1) {
                    canvas.drawLine(points[i][0], points[i][1] + POINTER_NORMAL_RADIUS,
                            points[i + 1][0], points[i + 1][1] - nextRowHalfHeight, paint);
                } else if (rowFocused) {
                    canvas.drawLine(points[i][0], points[i][1] + POINTER_NORMAL_RADIUS,
                            points[i + 1][0], points[i + 1][1] - POINTER_NORMAL_RADIUS, paint);
                } else if (nextRowFocused) {
                    canvas.drawLine(points[i][0], points[i][1] + POINTER_NORMAL_RADIUS,
                            points[i + 1][0], points[i + 1][1] - POINTER_NORMAL_RADIUS, paint);
                } else {
                    canvas.drawLine(points[i][0], points[i][1] + POINTER_NORMAL_RADIUS,
                            points[i + 1][0], points[i + 1][1] - POINTER_NORMAL_RADIUS, paint);
                }
            }
        }
    }

    public void setLocation(SerialVideoManager.Location location) {
        // Only stores the value; no redraw is requested here, so the icon moves on the next draw.
        mTempLocation = location;
    }

    /**
     * Called after each up or down key event, whether or not focus moved.
     */
    public interface OnKeyDispatch {
        void onKeyDispatch();
    }
}
