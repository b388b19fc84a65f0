/*
 * Opens the topic play page. onCreate sets full screen, checks the network and reads templateId
 * from the intent's URI query or, without a URI, from its extras. The id is then sent as a request
 * parameter and reported as a page property, together with the template name read from the
 * SerialVideoFrameLayout. A missing id shows the no-data view with a parameter error message.
 */
package com.yunos.tv.edu.bundle.detail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.activity.BaseActivity;
import com.yunos.tv.edu.bundle.detail.R;
import com.yunos.tv.edu.bundle.detail.view.SerialVideoFrameLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildSerialPlayActivity extends BaseActivity {

    final String layoutName = "activity_serial";

    private String templateId;

    protected String getLayoutName() {
        return layoutName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A failed network check returns before parsing, so templateId stays null and no parameter
        // error is shown.
        if(!AppConfig.netcheck(this)) {
            return;
        }

        if(!parseTemplateId()) {
            // 参数解析异常，错误信息已显示。
            return ;
        }
    }

    /**
     * 解析intent参数
     */
    private boolean parseTemplateId() {
        // The URI query takes priority over extras. The URI branch only logs a missing id and
        // falls through to the shared check, which shows the error and returns false for a null or
        // empty id.
        boolean ok = true;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            Log.d("ChildSerialPlayActivity", "onCreate uri:" + uri.toString());
            templateId = uri.getQueryParameter("templateId");
            if (TextUtils.isEmpty(templateId)) {
                Log.w("ChildSerialPlayActivity", "onCreate exception!!! URI NO TERMPLATE ID :uri=" + uri.toString());
            }
        } else {
            templateId = intent.getStringExtra("templateId");
        }
        if (TextUtils.isEmpty(templateId)) {
            Log.w("ChildSerialPlayActivity", "parseUri: templateId is null!");

            ok = false;
            showNoData(getResources().getString(R.string.request_params_error) + " templateId");
        } else {
            Log.d("ChildSerialPlayActivity", "parseUri: template id="+templateId);
        }
        return ok;
    }

    @Override
    public void getRequestParam(JSONObject obj) throws JSONException {
        super.getRequestParam(obj);
        // Adds the template id under "templateId" to the base request parameters; it is null when
        // parsing never ran.
        obj.put("templateId", templateId);
    }

    /**
     * 获取当前页的名字
     */
    @Override
    public String getPageName() {
        return "topic_play";
    }

    public String getTemplateName() {
        // Returns "" when the layout has no serial video frame.
        SerialVideoFrameLayout serialVideo = (SerialVideoFrameLayout) findViewById(R.id.serial_video);
        String templateName = "";
        if (serialVideo != null) {
            templateName = serialVideo.getTemplateName();
        }
        return templateName;
    }

    /**
     * 设置page_properties属性
     */
    @Override
    public Map<String,String> getPageProperties() {
        String templateName = getTemplateName();
        Map<String, String> pageProperties = super.getPageProperties();
        // Null or empty values are written as "", so these two keys never hold null.
        pageProperties.put("topic_id", TextUtils.isEmpty(templateId) ? "" : templateId);
        pageProperties.put("topic_name", TextUtils.isEmpty(templateName) ? "" : templateName);
        return pageProperties;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("ChildSerialPlayActivity", "dispatchKeyEvent() called with: event = [" + event + "]" + String.valueOf(getCurrentFocus()));
        return super.dispatchKeyEvent(event);
    }
}
