/*
 * Media controller for a playlist player that opens a playlist dialog over the video when the user
 * presses up or down, and swallows every key while that dialog is visible. The dialog is built
 * lazily from the video manager's play list on the first successful show and is then reused.
 * setVideoManager must run before any show, because showEpg reads the list from the manager
 * without a null check. Setting a title triggers an automatic show with a timed auto-hide. A show
 * stops the sound-mode animation, and the dialog's dismissal shows the sound tip if needed and
 * restarts that animation.
 */
package com.yunos.tv.edu.bundle.detail.player;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.player.EduBaseMediaController;
import com.yunos.tv.edu.utils.PerfTracer;

import java.util.ArrayList;

public class PlayerlistMediaController extends EduBaseMediaController {
    private final static String TAG = PlayerlistMediaController.class.getSimpleName();
    
    private final static int AUTO_SHOW_EPG_DURATION_SECOND = 10;
    
    private PlayerlistDialog mEpgDialog;
    
    private String mToastName;
    
    private PlayerListVideoManager mVideoManager;
    
    /**
     * Playlist callbacks handed to the dialog; onManualShow is fired on it just before each
     * key-driven show, ahead of the dialog itself appearing.
     */
    PlayerlistDialog.PlaylistListener listener;
    
    /**
     * Gates autoShowEpg; it starts true, so a title set with a non-empty play list opens the
     * dialog.
     */
    private boolean mIsNeedAutoShowEpg = true;

    public PlayerlistMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuTipVisible = true;
        setTopRightMode(1);
        setAutoShowSoundTip(false);
    }
    
    public PlayerlistMediaController(Context context) {
        this(context, null);
    }

    public void setVideoManager(PlayerListVideoManager videoManager) {
        mVideoManager = videoManager;
    }

     @Override
     public boolean dispatchKeyEvent(int from, KeyEvent event) {
         int code = event.getKeyCode();
         boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
         Log.i(TAG, "dispatchKeyEvent:" + KeyEvent.keyCodeToString(event.getKeyCode()) + ",action:" + event.getAction() + ",from:" + from);
         boolean epgShowing = isEpgShowing();
         // while the epg dialog is showing, every key is consumed here
         if (epgShowing) {
             return true;
         }
         
         if(!epgShowing && (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN)) {
             if(!mSeekDragging) {
                 if (down) {
                     // The regular controls are hidden first so the dialog does not appear on top
                     // of them.
                     hide(false);
                     if(listener != null) {
                         listener.onManualShow();
                     }
                     showEpg(false);
                 }
                 return true;
             }
         }else if((code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) && epgShowing) {
             if(down){
                 hideEpg();
             }
             return true;
         }
         return super.dispatchKeyEvent(from, event);
     }
     
     /**
      * Returns early when the dialog is already visible or the play list is null or empty, so an
      * empty list never builds the dialog and never stops the sound animation.
      */
     public void showEpg(boolean isAutoShowEpg) {
         Log.d(TAG, "show epg dialog, isAutoShowEpg : " + isAutoShowEpg);
         PerfTracer.start("222");
         if(isEpgShowing()) {
             Log.w(TAG, "previous epg is showing, so can don't call show() function again!!!!");
             return;
         }
         
         ArrayList<PlayListItem> epglist = mVideoManager.getPlayList();
         if (null == epglist || epglist.size() <= 0) {
             return;
         }

         // The dialog and its listeners are built once and then reused. The auto-hide time is
         // fixed by whichever call built it first. setPlaylistListener also reaches a built dialog.
         if (null == mEpgDialog) {
             mEpgDialog = new PlayerlistDialog(mContext, mVideoManager);
             mEpgDialog.setPlaylistListener(listener);
             if (isAutoShowEpg) {
                 mEpgDialog.setAutoHideDialogDuration(AUTO_SHOW_EPG_DURATION_SECOND);
             }
             mEpgDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                 @Override
                 public void onShow(DialogInterface dialog) {
                     PerfTracer.end("222", new String[]{"onShow finish------"});
                 }
             });
             mEpgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                 @Override
                 public void onDismiss(DialogInterface dialog) {
                     showSoundModeTipIfNeed();
                     startSoundModeAnimate();
                 }
             });
         }

         // The sound-mode animation stays stopped while the dialog is visible; the dismiss
         // listener set above restarts it.
         stopSoundModeAnimate();
         mEpgDialog.show();
         PerfTracer.end("222", new String[]{"show finish"});
     }
     
     private boolean isEpgShowing() {
         return mEpgDialog != null && mEpgDialog.isShowing();
     }

     /**
      * Dismisses only a visible dialog, and returns false in every case.
      */
     public boolean hideEpg() {
         if(isEpgShowing()){
             mEpgDialog.dismiss();
             Log.d(TAG, "hide epg dialog");
         }
         return false;
     }

     public void autoShowEpg() {
         if (mIsNeedAutoShowEpg) {
             showEpg(true);
         }
     }

     /**
      * For a name such as "Lesson 3" the stored title is the now-playing string followed directly
      * by "Lesson 3", with no separator added here; an auto show follows each call.
      */
     public void setToastTitle(String name) {
         String nowPlaying = getContext().getResources().getString(R.string.now_playing);
         mToastName = nowPlaying + name;
         autoShowEpg();
     }
     
     /**
      * Removing all callbacks and messages on the shared handler keeps delayed work queued earlier
      * from firing after everything is hidden.
      */
     public void hideAll() {
         super.hide(false);
         hideEpg();
         if(mHandler != null) {
             mHandler.removeCallbacksAndMessages(null);
         }
     }

     public void destroy() {
         // The dismiss below must not start the sound tip again after the teardown.
         if (mEpgDialog != null) {
             mEpgDialog.setOnDismissListener(null);
         }
         hideAll();
         hideMenuLayout();
         hideSoundModeTip();
     }

    public void setPlaylistListener(PlayerlistDialog.PlaylistListener listener) {
        this.listener = listener;
        if (mEpgDialog != null) {
            mEpgDialog.setPlaylistListener(listener);
        }
    }
}
