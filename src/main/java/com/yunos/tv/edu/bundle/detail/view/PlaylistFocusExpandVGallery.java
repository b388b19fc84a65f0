/*
 * Vertical playlist gallery set up in init with spacing from a dimension, a max offset, and fixed
 * fling and reset timings. Its key handlers consume up and down while the gallery is moving and
 * left and right while it is flinging, before any other handling. When setCheckLongPress is on, a
 * down on OK or Enter stores a timestamp, and the matching up fires the long press listener if
 * more than mPressInterval ms have passed. Left and right key downs go to the pre-key listener
 * just before the base class handles them. getParams returns fixed unit-scale focus parameters.
 */
package com.yunos.tv.edu.bundle.detail.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.yunos.tv.app.widget.ExpandVGallery;
import com.yunos.tv.app.widget.interpolator.DefaultInterpolator;
import com.yunos.tv.app.widget.focus.params.ScaleParams;
import com.yunos.tv.app.widget.style.inflater.ViewAttribute;
import com.yunos.tv.edu.bundle.detail.R;

public class PlaylistFocusExpandVGallery extends ExpandVGallery{
	
	/**
	 * Starts at 0, and the field initialiser runs before init, so a new gallery is created with a
	 * fling scroll frame count of 0.
	 */
	int mDefaultFlingScrollFrame = 0;
	int marginLeft;
	int marginRight;
	
	public PlaylistFocusExpandVGallery(Context context, AttributeSet attrs,
			ViewAttribute viewAttribute, boolean recursion) {
		super(context, attrs, viewAttribute, recursion);
		init();
	}

	public PlaylistFocusExpandVGallery(Context context, AttributeSet attrs,
			ViewAttribute viewAttribute) {
		super(context, attrs, viewAttribute);
		init();
	}

	public PlaylistFocusExpandVGallery(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
		init();
	}

	public PlaylistFocusExpandVGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlaylistFocusExpandVGallery(Context context) {
		super(context);
		init();
	}
	
	
	private void init(){
        int space = (int)getResources().getDimension(R.dimen.player_list_itemspace);
        setFlingScrollFrameCount(mDefaultFlingScrollFrame);
        setRecycleByPosition(true);
        setSpring(true);
        setSpacing(space);
        setMaxOffset((int) getResources().getDimension(
                R.dimen.playlist_list_maxoffset));
        // The same item space is used for both spacing and both interval values, so gaps stay
        // equal.
        setInterval(space, space);
        setDuration(300);
        setResetDelayed(0);
        setResetDuration(100);
        
	}
	
    public void setMargins(int left,int right){
        // Only the magnitudes are kept, so setMargins(-20, 20) stores 20 for both sides.
        marginLeft = Math.abs(left);
        marginRight = Math.abs(right);
    }

    public interface OkLongPressListener{
        public void onOkLongPressed();
    }
    
    OkLongPressListener mListener = null;
    public void setLongPressListener(OkLongPressListener listener){
        this.mListener = listener;
    }

    public interface GalleyPreKeyListener{
     
      public void preKeyDownListener(View view, int keyCode, KeyEvent event);

    }

    GalleyPreKeyListener mGalleryPreKeyListener;
    
    public void setPreKeyListener(GalleyPreKeyListener listener){
		 mGalleryPreKeyListener = listener;
	}
    
    public boolean checkIsMove(int keyCode){
    	return isMove() && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
    }
    
    public boolean checkIsFling(int keyCode){
    	Log.d("ExpandVGallery", "checkIsFling isFling="+ isFling());
    	return isFling() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
    }
    
    boolean mCheckLongOkPress = false;
    long mPressTime = 0;
    long mPressInterval = 5000;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key here also skips the long press bookkeeping and the pre-key listener.
        if (checkIsMove(keyCode) || checkIsFling(keyCode)) {
        	return true;
        }
        if (mCheckLongOkPress && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            // The time is stored only when it is 0, so auto-repeat downs while OK is held keep the
            // first press time.
            if(mPressTime == 0){
                mPressTime = System.currentTimeMillis(); 
            }
    	}else{
    			// Any key other than OK or Enter, or any key while checking is off, clears the
    			// press so that no long press is counted.
    			mPressTime = 0;
    	}
        if((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && mGalleryPreKeyListener != null){
			mGalleryPreKeyListener.preKeyDownListener(this, keyCode, event);
		}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (checkIsMove(keyCode) || checkIsFling(keyCode)) {
        	return true;
        }
        if (mCheckLongOkPress && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Elapsed time must be strictly greater than 5000 ms: a down at 1000 and an up at 6500
            // give 5500 and fire, while exactly 5000 does not.
            if(mPressTime != 0 && (System.currentTimeMillis() - mPressTime > mPressInterval)){
                if (mListener != null) {
                    mListener.onOkLongPressed();
                }
            }
        }
        // The timestamp is cleared after every key up, so each long press needs a fresh down.
        mPressTime = 0;
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void getFocusedRect(Rect r) {
        super.getFocusedRect(r);
    }
    
    public void setDefaultScrollFrameCount(int count){
    	mDefaultFlingScrollFrame = count;
    	// The value is stored and applied at once, so the new count affects the next fling.
    	setFlingScrollFrameCount(mDefaultFlingScrollFrame);
    }
    
    public void setCheckLongPress(boolean check){
    	mCheckLongOkPress = check;
    }
    
    ScaleParams mParams = new ScaleParams (1.0f, 1.0f, 160L, new DefaultInterpolator(), true, 160L, 
            new DefaultInterpolator(), 320L, 1.0f, 1.0f, new DefaultInterpolator());
    public ScaleParams getParams() {

        // The field is set when the gallery is created, so this throws only if it later becomes
        // null.
        if(mParams == null){
            throw new IllegalArgumentException("The params is null, you must call setScaleParams before it's running");
        }
    return mParams;
    }
    
    @Override
    public void offsetLeftAndRight(int offset) {
    	super.offsetLeftAndRight(offset);
    	// invalidate after the shift requests a redraw at the new horizontal position.
    	invalidate();
    }
}
