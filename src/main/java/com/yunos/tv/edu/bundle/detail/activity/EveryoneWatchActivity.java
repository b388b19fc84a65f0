/*
 * Decides on launch whether to open the player list or to offer recommended programs to pick from.
 * A logged-in user's playlist is fetched from the server, and a non-empty result opens the
 * player_list page and finishes. A logged-out user with a non-empty local playlist is sent there
 * directly; every other case loads recommendations into up to six checkable slots. The
 * recommendation request fills the shared playList, initViews binds it to the slots, and
 * checkedStates records which slots are ticked. Pressing the button copies the ticked items into
 * selectedItems, which saveTask stores in the local playlist before opening the player list.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.app.widget.LinearLayout;
import com.yunos.tv.app.widget.MarqueeTextView;
import com.yunos.tv.app.widget.RelativeLayout;
import com.yunos.tv.app.widget.dialog.DialogHelper;
import com.yunos.tv.app.widget.focus.FocusDrawable;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.BaseEduActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.model.EveryoneWatchRequest;
import com.yunos.tv.edu.entity.PlayListItem;
import com.yunos.tv.edu.imageloader.ImageLoadImageView;
import com.yunos.tv.edu.manager.BirthInfoManager;
import com.yunos.tv.edu.manager.ChargeActivityManager;
import com.yunos.tv.edu.manager.PlayListManager;
import com.yunos.tv.edu.mtoprequest.PlaylistServerRequest;
import com.yunos.tv.edu.responsedata.EveryoneWatchData;
import com.yunos.tv.edu.responsedata.EveryoneWatchResponse;
import com.yunos.tv.edu.ut.UtHelper;
import com.yunos.tv.edu.utils.ListUtils;
import com.yunos.tv.edu.utils.ResourceUtils;
import com.yunos.tv.net.network.NetworkManager;
import com.yunos.tv.playvideo.entity.TBSInfo;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.SourceException;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EveryoneWatchActivity extends BaseEduActivity {
    private static final String TAG = EveryoneWatchActivity.class.getSimpleName();

    private RelativeLayout rootLayout;
    private LinearLayout itemGroup1;
    private LinearLayout itemGroup2;
    private LinearLayout itemGroup3;
    private LinearLayout buttonLayout;
    private ImageView buttonImage;
    private TextView buttonText;
    private RelativeLayout item0;
    private RelativeLayout item1;
    private RelativeLayout item2;
    private RelativeLayout item3;
    private RelativeLayout item4;
    private RelativeLayout item5;
    protected View noDataView;
    protected View hasDataView;
    private FocusDrawable focusDrawable;
    private FocusDrawable transparentSelector;
    /**
     * Only requestTask is cancelled by cancelTask. saveTask is built in loadEveryoneWatch but only
     * run from the button click.
     */
    private AsyncLoadTask<?> requestTask;
    private AsyncLoadTask<?> saveTask;
    private AsyncLoadTask<?> serverTask;
    /**
     * Written on the background thread by the server request and read back in handleServerResult.
     */
    private EveryoneWatchResponse serverResponse;
    /**
     * Replaced wholesale by the recommendation response; set to null in onDestroy, so readers
     * check for null.
     */
    private List<PlayListItem> playList = new ArrayList<PlayListItem>();

    /**
     * Rebuilt from checkedStates on each button click and read by saveTask and trackUtClick.
     */
    ArrayList<PlayListItem> selectedItems = new ArrayList<PlayListItem>();
    /**
     * Index i refers to slot i and to playList item i. Entries past the list size stay false
     * because only shown slots get a click listener, so isNoneChecked stays accurate.
     */
    private boolean[] checkedStates = new boolean[6];
    /**
     * Filled by initViews in the order item0 to item5, so position i is the slot whose tag is i.
     */
    private ArrayList<RelativeLayout> itemSlots = new ArrayList<RelativeLayout>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new PlaylistServerRequest();
        setContentView(R.layout.activity_everyone_watch_layout);
        noDataView = findViewById(R.id.nodata_lay);
        hasDataView = findViewById(R.id.hasdata_lay);
        Log.d(TAG, "onCreate: LoginManager.instance().isLogin()="+ LoginManager.instance().isLogin());
        // Logged-in users are checked against the server playlist, and logged-out users against
        // the local one. When AppConfig.netcheck returns false, no load starts here, and
        // onNetworkChanged may start it later.
        if (LoginManager.instance().isLogin()) {
            if (AppConfig.netcheck(this)) {
                loadServerPlaylist();
            }
        } else {
            // A local count above zero skips the picker entirely. For example, a count of 3 opens
            // player_list and finishes this activity.
            int playListCount = PlayListManager.getPlaylistCount();
            if (playListCount > 0) {
                Log.d(TAG, "playList count is more than 1,so will go to PlayerListActivity!!!");
                TBSInfo tbsInfo  = createTBSInfo();
                ChargeActivityManager.startInternalActivityByUri(this, ChargeActivityManager.SCHEME_CHILD + "://player_list",
                        tbsInfo);
                finish();
            } else {
                if (AppConfig.netcheck(this)) {
                    loadEveryoneWatch();
                }
            }
        }
    }

    /**
     * On reconnect, the dialog is hidden and recommendations are loaded if none are held yet. On
     * disconnect, the pending recommendation request is cancelled, and the method returns when
     * AppConfig.netcheck reports false.
     */
    public void onNetworkChanged(boolean isConnected, boolean lastIsConnected) {
        Log.d(TAG, "onNetworkChanged isConnected:" + isConnected + ", lastIsConnected:" + lastIsConnected);
        if(isConnected){
            DialogHelper.hideDialog();
        } else {
            cancelTask();
            if(!AppConfig.netcheck(this)) {
                return ;
            }
        }
        // For example, a reconnect while playList is empty or null starts loadEveryoneWatch; a
        // reconnect with items already loaded does nothing more.
        if(isConnected && (playList == null || playList.size() <= 0)) {
            loadEveryoneWatch();
        }
    }

    /**
     * Cancels only a request that is still pending, then drops the reference so a later check sees
     * no task.
     */
    public void cancelTask(){
        if(requestTask != null && !requestTask.isCancelled() && requestTask.getStatus() != AsyncTask.Status.FINISHED){
            requestTask.cancel(true);
            requestTask = null;
        }
    }

    /**
     * Fetches the server playlist in the background, then chooses between leaving for the player
     * list and showing recommendations.
     */
    private void loadServerPlaylist() {
        serverTask = new AsyncLoadTask<Object>(this) {
            @Override
            public void onPre() throws Exception {
                showNoDataView(false);
            }

            @Override
            public Object doProgress() throws Exception {
                return requestServerPlaylist();
            }

            @Override
            public void onPost(boolean isSuccess, Object resultObject) throws Exception {
                handleServerResult(isSuccess, (EveryoneWatchResponse) resultObject);
            }

            public EveryoneWatchResponse requestServerPlaylist() throws Exception {

                PlaylistServerRequest request = new PlaylistServerRequest();
                // The response is kept in the field, and handleServerResult tests that field
                // rather than its parameter.
                serverResponse = request.doRequest();
                return serverResponse;
            }

            public void handleServerResult(boolean isSuccess, EveryoneWatchResponse resultObject) throws Exception {

                Log.d(TAG, "onPost: isSuccess=" + isSuccess + " resultObject=" + resultObject);
                // On success with an empty or missing playlist, the layout is inflated again and
                // recommendations are loaded. On failure, initViews runs with the still-empty
                // playList, which ends in the no-data view.
                if (isSuccess) {
                    if (serverResponse != null && serverResponse.getData() != null
                            && !ListUtils.isListEmpty(serverResponse.getData().getResult())) {
                        Log.d(TAG, "playList count is more than 1,so will go to PlayerListActivity!!!");
                        TBSInfo tbsInfo  = createTBSInfo();
                        ChargeActivityManager.startInternalActivityByUri(getContext(), ChargeActivityManager.SCHEME_CHILD + "://player_list",
                                tbsInfo);
                        finish();
                    } else {
                        // Inflating the layout again replaces the view hierarchy, so noDataView
                        // and hasDataView are looked up again; the old references would point at
                        // detached views.
                        setContentView(R.layout.activity_everyone_watch_layout);
                        noDataView = findViewById(R.id.nodata_lay);
                        hasDataView = findViewById(R.id.hasdata_lay);
                        if (AppConfig.netcheck(EveryoneWatchActivity.this)) {
                            loadEveryoneWatch();
                            super.onPost(isSuccess, resultObject);
                        }
                    }
                } else {
                    initViews();
                }
            }
        };

        runTask(serverTask);
    }

    private void loadEveryoneWatch() {
        // Paired with hideLoading at the start of handleEveryoneWatchResult.
        showLoading();
        requestTask = new AsyncLoadTask<Object>(this) {

            @Override
            public void onPre() throws Exception {
                showNoDataView(false);
            }

            @Override
            public Object doProgress() throws Exception {
                return requestEveryoneWatch();
            }

            @Override
            public void onPost(boolean isSuccess, Object resultObject) throws Exception {
                handleEveryoneWatchResult(isSuccess, (EveryoneWatchResponse) resultObject);
            }

            // The result is delivered through the playList field, not the return value, which is
            // always null. A response with data but no success flag leaves playList unchanged.
            public EveryoneWatchResponse requestEveryoneWatch() throws Exception {
                EveryoneWatchRequest request = new EveryoneWatchRequest();
                EveryoneWatchResponse response = request.doRequest();
                if (response != null && response.getData() != null) {
                    if (response.isSuccess()) {
                        EveryoneWatchData data = response.getData();
                        playList = data.getResult();
                    } else {
                        Log.e(TAG, "data is null!!!");
                    }
                } else {
                    Log.d(TAG, "result data==null");
                    // A missing response is reported as an unknown service error when the network
                    // is up, and as an invalid network otherwise.
                    if (NetworkManager.isNetworkAvailable(getApplicationContext())) {
                        throw new SourceException(ErrorCodes.MTOP_EDU_UNKOWN_ERROR);
                    } else {
                        throw new SourceException(ErrorCodes.NETWORK_INVALID);
                    }
                }
                return null;
            }

            public void handleEveryoneWatchResult(boolean isSuccess, EveryoneWatchResponse resultObject) throws Exception {
                hideLoading();
                Log.d(TAG, "onPost: 111isSuccess="+isSuccess+ " resultObject="+resultObject);
                // Logging only; the view setup below runs whatever the outcome.
                if ((isSuccess && null != playList) && playList.size() > 0) {
                    for (PlayListItem item : playList) {
                        Log.d(TAG, "name : " + item.getProgramName());
                        Log.d(TAG, "id : " + item.getProgramId());
                    }
                }
                // initViews decides between the item grid and the no-data view from playList
                // alone. A failed request or an empty result therefore ends in the no-data view.
                initViews();
                super.onPost(isSuccess, resultObject);
            }
        };

        // The button's click handler returns early while playList is empty. playList is only
        // filled after this assignment, so saveTask is set before any click can run it.
        saveTask = new AsyncLoadTask<Object>(this) {
            @Override
            public Object doProgress() throws Exception {
                return saveSelectedItems();
            }

            @Override
            public void onPost(boolean isSuccess, Object resultObject) throws Exception {
                handleSaveResult(isSuccess, (Boolean) resultObject);
            }

            // Any exception from the insert is caught and turned into false, so the task itself
            // still reports success. handleSaveResult therefore checks both flags.
            public Boolean saveSelectedItems() throws Exception {
                boolean result = false;
                try {
                    PlayListManager.insertPlayListItem(selectedItems, true);
                    result = true;
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            // After a save that stored the items, the player list opens and this page closes, so
            // the next launch takes the non-empty local playlist path in onCreate. A failed save
            // leaves the page open.
            public void handleSaveResult(boolean isSuccess, Boolean resultObject) throws Exception {
                Log.d(TAG, "save data to player list result : " + isSuccess);
                // Leaves for the player list only when the task ran and the insert returned
                // without throwing.
                if (isSuccess && resultObject) {
                    List<PlayListItem> playListItems = PlayListManager.getPlayList();
                    for (PlayListItem item : playListItems) {
                        Log.d(TAG, "name : " + item.getProgramName());
                        Log.d(TAG, "id : " + item.getProgramId());
                        Log.d(TAG, "index : " + item.getSequence());
                        Log.d(TAG, "insertTime: " + item.getInsertTime());
                        Log.d(TAG, "duration : " + item.getProgramDuration());
                    }

                    TBSInfo tbsInfo = createTBSInfo();
                    ChargeActivityManager.startInternalActivityByUri(getContext(), ChargeActivityManager.SCHEME_CHILD + "://player_list",
                            tbsInfo);

                    EveryoneWatchActivity.this.finish();
                }
                // Pairs with the showLoading call in the button's click handler.
                hideLoading();
                super.onPost(isSuccess, resultObject);
            }
        };

        runTask(requestTask);
    }

    /**
     * Binds the title, using the child's nickname or a default name, and sets up the focus visuals
     * and the confirm button. It then shows the first six playList items, all ticked, or hides the
     * grid and button and shows the no-data view.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        rootLayout.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title);
        String defaultName = BirthInfoManager.instance().getNickName(getString(R.string.kidsinfo_default_name_mine));
        title.setText(String.format(ResourceUtils.getString(R.string.everyone_watch_title), defaultName));
        rootLayout.setFocusBackground(true);
        itemGroup1 = (LinearLayout) findViewById(R.id.item_layout1);
        itemGroup1.setAutoSearch(true);
        itemGroup2 = (LinearLayout) findViewById(R.id.item_layout2);
        itemGroup2.setAutoSearch(true);
        itemGroup3 = (LinearLayout) findViewById(R.id.item_layout3);
        itemGroup3.setAutoSearch(true);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        buttonImage = (ImageView) findViewById(R.id.button_image);
        buttonText = (TextView) findViewById(R.id.button_text);
        buttonText.getPaint().setAntiAlias(true);
        item0 = (RelativeLayout) findViewById(R.id.item_0);
        item1 = (RelativeLayout) findViewById(R.id.item_1);
        item2 = (RelativeLayout) findViewById(R.id.item_2);
        item3 = (RelativeLayout) findViewById(R.id.item_3);
        item4 = (RelativeLayout) findViewById(R.id.item_4);
        item5 = (RelativeLayout) findViewById(R.id.item_5);

        itemSlots.add(item0);
        itemSlots.add(item1);
        itemSlots.add(item2);
        itemSlots.add(item3);
        itemSlots.add(item4);
        itemSlots.add(item5);

        rootLayout.setFocusMode(1);
        // The highlight frame is shown around focused items, and the transparent selector is used
        // while the button has focus, because the button draws its own focused background.
        focusDrawable = new FocusDrawable(getResources().getDrawable(R.drawable.global_focus_gao));
        transparentSelector =  new FocusDrawable(ResourceUtils.getDrawable(R.color.transparent));
        rootLayout.setSelector(transparentSelector);
        rootLayout.setFocusBack(false);
        buttonLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rootLayout.setSelector(transparentSelector);
                    v.setBackgroundResource(R.drawable.button_focused);
                } else {
                    rootLayout.setSelector(focusDrawable);
                    v.setBackgroundResource(R.drawable.button_normal);
                }

            }
        });
        buttonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is saved when no slot is ticked or there are no items to map the ticks
                // onto.
                if(isNoneChecked() || (playList == null || playList.size() <= 0)) return;

                selectedItems.clear();
                // Bounded by both arrays. For example, with 4 items and all six flags true, only
                // indices 0 to 3 are copied.
                for(int i = 0; i < checkedStates.length && i < playList.size(); ++i) {
                    if(checkedStates[i]) {
                        selectedItems.add(playList.get(i));
                    }
                }

                if(selectedItems != null && selectedItems.size() > 0 ) {
                    showLoading();
                    runTask(saveTask);
                    for(PlayListItem item : selectedItems) {
                        Log.d(TAG, "selected item name : " + item.getProgramName());
                    }
                } else {
                    return ;
                }

                // Sent after the save has started, with the counts and ids of the items just
                // selected.
                trackUtClick();
            }
        });

        if (null != playList && playList.size() > 0) {
            itemGroup1.setVisibility(View.VISIBLE);
            itemGroup2.setVisibility(View.VISIBLE);
            itemGroup3.setVisibility(View.VISIBLE);

            // Shows at most six items. With 8 items, slots 0 to 5 get items 0 to 5; with 3 items,
            // only slots 0 to 2 are set up and ticked.
            for(int i = 0; i < playList.size() && i < 6; ++i) {
                Log.d(TAG, "init item i : " + i);
                checkedStates[i] = true;
                itemSlots.get(i).setVisibility(View.VISIBLE);
                // The tag is the index that itemClickListener uses to find the slot's entry in
                // checkedStates.
                itemSlots.get(i).setTag(i);
                bindItem(itemSlots.get(i), playList.get(i));
                itemSlots.get(i).setOnClickListener(itemClickListener);
            }

            // Focus starts on the button because every shown item begins ticked.
            rootLayout.setSelectedView(buttonLayout);
        } else {
            itemGroup1.setVisibility(View.GONE);
            itemGroup2.setVisibility(View.GONE);
            itemGroup3.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            showNoDataView(true);
        }
    }

    /**
     * Toggles the tick of the clicked slot and swaps its check image. The button is enabled on any
     * tick and disabled only when the last tick is removed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            Log.e(TAG, "click item index : " + index);
            ImageView img = (ImageView) v.findViewById(R.id.item_check_image);
            checkedStates[index] = !checkedStates[index];
            if(checkedStates[index]) {
                img.setImageResource(R.drawable.everyone_check_img_select);
                enableButton();
            } else {
                img.setImageResource(R.drawable.everyone_check_img_unselect);
                if(isNoneChecked()) {
                    disableButton();
                }
            }
        }
    };

    /**
     * Sets the title and loads the sized image. While the slot is focused, the title scrolls and
     * takes the rounded highlight background, and the bottom mask turns transparent; on losing
     * focus, the two are swapped back.
     */
    private void bindItem(final RelativeLayout layout, final PlayListItem item) {
        final MarqueeTextView title = (MarqueeTextView) layout.findViewById(R.id.item_title);

        final View bottomView = layout.findViewById(R.id.bottom_gradient_mask);

        final ImageLoadImageView iconimg = (ImageLoadImageView) layout.findViewById(R.id.item_img);

        title.setText(item.getEveryoneItemTitle());

        layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    title.startMarquee();
                } else {
                    title.stopMarquee();
                }

                title.setBackgroundDrawable(hasFocus ? ResourceUtils.getDrawable(R.drawable.round_bottom_corner_background_selected)
                        : ResourceUtils.getDrawable(R.drawable.transparent));
                if(bottomView != null) {
                    bottomView.setBackgroundDrawable(hasFocus ? ResourceUtils.getDrawable(R.drawable.transparent)
                            : ResourceUtils.getDrawable(R.drawable.round_bottom_corner_background));
                }
            }
        });
        loadImage(iconimg, item.getPicUrl(), ResourceUtils.getDimension(R.dimen.everyone_watch_item_img_width),
                    ResourceUtils.getDimension(R.dimen.everyone_watch_item_img_height));
    }

    /**
     * true shows the no-data layout and hides the content; false does the reverse.
     */
    public void showNoDataView(boolean isShow) {
        if (isShow) {
            noDataView.setVisibility(View.VISIBLE);
            hasDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            hasDataView.setVisibility(View.VISIBLE);
        }
    }

    private void loadImage(final ImageLoadImageView iconimg, final String url, final int width,
                           final int height) {
        String imageUrl = url;
        // 仅对支持缩放的链接追加尺寸后缀
        if (ListUtils.canPicUrlResize(url)) {
            // For example, a url ending in a.jpg with width 300 and height 200 becomes
            // a.jpg@300w_200h.
            imageUrl = new StringBuilder(url).append("@").append(width).append("w_").append(height)
                    .append("h").toString();
        }

        iconimg.setImageURI(imageUrl);
    }

    /**
     * Scans all six flags and returns false at the first ticked one.
     */
    private boolean isNoneChecked() {
        for(int i = 0; i < checkedStates.length; ++i) {
            if(checkedStates[i]) return false;
        }
        return true;
    }

    /**
     * Makes the button unfocusable so it cannot be reached, and dims its image and text to show
     * that state.
     */
    private void disableButton() {
        if(buttonLayout != null) {
            if(buttonLayout.isFocusable()) {
                buttonLayout.setFocusable(false);
            }
            buttonLayout.setFocusableInTouchMode(false);
        }

        if(buttonImage != null) {
            buttonImage.setAlpha(0.5f);
        }

        if(buttonText != null) {
            buttonText.setTextColor(ResourceUtils.getColor(R.color.tui_text_color_opt40));
        }
    }

    /**
     * A focusable button is already enabled, so it returns without changes. Otherwise it restores
     * focusability, full image opacity and white text.
     */
    private void enableButton() {
        if(buttonLayout != null) {
            if(buttonLayout.isFocusable()) {
                return;
            } else {
                buttonLayout.setFocusable(true);
            }
            buttonLayout.setFocusableInTouchMode(true);
        }

        if(buttonImage != null) {
            buttonImage.setAlpha(1.0f);
        }

        if(buttonText != null) {
            buttonText.setTextColor(ResourceUtils.getColor(R.color.white));
        }
    }

    /**
     * Clears and drops both lists. Later readers such as getPageProperties and trackUtClick check
     * for null first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(playList != null) {
            playList.clear();
            playList = null;
        }

        if(selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }
    }

    @Override
    public String getPageName() {
        // Page name used for the tracking events, including the click event in trackUtClick.
        return "play_list_guide";
    }

    @Override
    public Map<String, String> getPageProperties() {
        // Adds the list count, name and ids only when recommendations are held, so an empty or
        // failed load reports only the base properties.
        Map<String, String> properties = super.getPageProperties();
        printPlaylist();
        if((playList != null) && (playList.size() > 0)) {
            properties.put("list_cnt", String.valueOf(playList.size()));
            properties.put("list_name", ListUtils.getPlayListName());
            properties.put("video_id", ListUtils.getPlaylistFileId(playList, TAG));
            properties.put("album_id", ListUtils.getPlaylistProgramId(playList, TAG));
        }
        Log.d(UtHelper.class.getSimpleName(), TAG + "@getPageProperties is " + properties);
        return properties;
    }

    /**
     * Logs each item's fields only when AppConfig.DEBUG is set.
     */
    private void printPlaylist() {
        if(AppConfig.DEBUG) {
            if(playList != null) {
                String nameString = "printPlaylist-->>name : ";
                String idString = "printPlaylist-->>id : ";
                String filename = "printPlaylist-->>filename : ";
                String fileId = "printPlaylist-->>fileid : ";
                String accountId = "printPlaylist-->>AccountId : ";
                String duration = "printPlaylist-->>duration : ";
                for(PlayListItem item : playList) {
                    Log.d(TAG, nameString + item.getProgramName());
                    Log.d(TAG, idString + item.getProgramId());
                    Log.d(TAG, filename + item.getFileName());
                    Log.d(TAG, fileId + item.getFileId());
                    Log.d(TAG, accountId + item.getAccountId());
                    Log.d(TAG, duration + item.getLength());
                }
            }
        }
    }

    /**
     * Builds the click event for the confirm button from selectedItems and commits it under this
     * page's name.
     */
    private void trackUtClick() {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("controlname", "ok");
        properties.put("list_name", ListUtils.getPlayListName());
        if((selectedItems != null)) {
            properties.put("list_cnt", String.valueOf(selectedItems.size()));
            properties.put("video_id", ListUtils.getPlaylistFileId(selectedItems, TAG));
            properties.put("album_id", ListUtils.getPlaylistProgramId(selectedItems, TAG));
        }
        properties.put("from_act", getUTFromAct());
        properties.put("from", getUTFrom());
        Log.d(UtHelper.class.getSimpleName(), TAG + "@utEventClick properties : " + properties);
        UtHelper.commitEvent(getPageName(), "click_play_list_guide", properties);
    }
}
