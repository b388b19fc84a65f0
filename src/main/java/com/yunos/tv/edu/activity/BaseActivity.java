package com.yunos.tv.edu.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ut.mini.IUTPageTrack;
import com.yunos.tv.app.widget.FrameLayout;
import com.yunos.tv.app.widget.style.DataEmptyException;
import com.yunos.tv.app.widget.style.databind.DataBindInterface;
import com.yunos.tv.app.widget.style.inflater.NativeLayoutInflater;
import com.yunos.tv.app.widget.style.inflater.StyleLayoutInflater;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.dao.SourceMTopDao;
import com.yunos.tv.edu.player.EduBaseVideoManager;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.utils.AsyncLoadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page built from a style layout and filled with page data from the server. It inflates the
 * layout named by getLayoutName() with its NativeLayoutInflater (which gives the layout's elements
 * their managers), requests the page data with the parameters of
 * getRequestParam() once the subclass's onCreate has run, binds the reply's result into the root
 * view, and passes the activity's lifecycle on to the widget frame layouts in it.
 */
public abstract class BaseActivity extends BaseActivity2 implements IUTPageTrack, EduBaseVideoManager.IVideoPage {

    private View mRootView;
    private TextView mLoadingView;
    private TextView mNoDataView;
    /**
     * Set by showNoData and never cleared; once set, the posted page-data request does not run.
     */
    private boolean mNoData;

    protected abstract String getLayoutName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StyleLayoutInflater inflater = new NativeLayoutInflater(this);
        mRootView = inflater.inflate(getLayoutName(), null);
        setContentView(mRootView);
        // Each widget layout gets onCreate before onFinishedInflate, and parents come before their
        // children.
        for (FrameLayout view : widgetViews()) {
            view.onCreate();
            view.onFinishedInflate();
        }
    }

    /**
     * The subclass's onCreate has run: the page data is requested once the page is in its window
     * (after what the views queued for that moment), unless it showed no data.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted so it runs after what the views posted while the page was created. A page that
        // showed no data, or is finishing by then, makes no request.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (!mNoData && !isFinishing()) {
                    loadPageData();
                }
            }
        });
    }

    /** The parameters of the page-data request; subclasses add theirs. */
    public void getRequestParam(JSONObject obj) throws JSONException {
        // A subclass that overrides this without calling it sends no "layout".
        obj.put("layout", getLayoutName());
    }

    private void loadPageData() {
        new AsyncLoadTask<Object>(this) {
            @Override
            public Object doProgress() throws Exception {
                JSONObject params = new JSONObject();
                getRequestParam(params);
                // opt gives null when the data has no "result". A result that is not a JSON object
                // counts as no data.
                Object result = SourceMTopDao.requestJSONObject(null, "", ApiConstants.GET_PAGE_DATA, null, params,
                        ErrorCodes.MTOP_SERVER_FAIL).opt("result");
                // A tree of maps and lists, as the views read it with their data paths.
                return result instanceof JSONObject ? new Gson().fromJson(result.toString(), Object.class) : null;
            }

            @Override
            public void onPost(boolean success, Object result) throws Exception {
                // The reply can arrive after the page started finishing; nothing is shown then.
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    showNoData(getString(R.string.page_nodata_text));
                } else if (mRootView instanceof DataBindInterface) {
                    try {
                        ((DataBindInterface) mRootView).bindData(result);
                    } catch (DataEmptyException e) {
                        // The layout signals empty data by throwing; that shows the same notice as
                        // a missing result.
                        showNoData(getString(R.string.page_nodata_text));
                    }
                }
            }
        }.execute();
    }

    public void showNoData(String text) {
        // Set first, so a request still pending when this runs is not started.
        mNoData = true;
        hideLoading();
        if (mNoDataView == null) {
            // Created once and reused; later calls only change its text and show it.
            mNoDataView = overlay();
        }
        // A null text falls back to the default no-data message.
        mNoDataView.setText(text == null ? getString(R.string.page_nodata_text) : text);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    public void showLoading(String text) {
        showLoading(text, android.R.color.transparent, false);
    }

    /** Shows text in the middle of the page, over a background of colorRes when cover is set. */
    public void showLoading(String text, int colorRes, boolean cover) {
        if (mLoadingView == null) {
            mLoadingView = overlay();
        }
        mLoadingView.setText(text);
        // 0 is a fully transparent colour, so without cover the page shows through.
        mLoadingView.setBackgroundColor(cover ? getColor(colorRes) : 0);
        // Brought to front because the no-data overlay may have been added after it.
        mLoadingView.bringToFront();
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private TextView overlay() {
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getColor(R.color.white));
        // 24 is in sp, the default unit of setTextSize.
        view.setTextSize(24);
        ((ViewGroup) findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last to the content frame at full size, so it lies over the inflated layout.
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tree is walked anew for each event, so widget layouts added after create get the
        // later events too.
        for (FrameLayout view : widgetViews()) {
            view.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (FrameLayout view : widgetViews()) {
            view.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (FrameLayout view : widgetViews()) {
            view.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (FrameLayout view : widgetViews()) {
            view.onDestroy();
        }
    }

    private List<FrameLayout> widgetViews() {
        return widgetViews(mRootView, new ArrayList<FrameLayout>());
    }

    /** The widget frame layouts in view's tree, parents before their children. */
    private static List<FrameLayout> widgetViews(View view, List<FrameLayout> out) {
        if (view instanceof FrameLayout) {
            out.add((FrameLayout) view);
        }
        // For a view that is not a ViewGroup the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            widgetViews(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
