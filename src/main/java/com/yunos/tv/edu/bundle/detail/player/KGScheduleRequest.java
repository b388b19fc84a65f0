/*
 * Requests, through the GET_KGSCHEDULE MTop API, the schedule of one grade for the week, and
 * decodes the JSON reply into KGScheduleResponse. The week is fixed when the object is built.
 */
package com.yunos.tv.edu.bundle.detail.player;

import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.bundle.detail.model.KGScheduleResponse;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.utils.DateUtils;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

public class KGScheduleRequest extends BaseRequest<KGScheduleResponse> {

    protected int mGradeId;
    protected String mFirstDayOfWeek = null;
    boolean mNeedVideo = false;

    public KGScheduleRequest(int aGradeId) {
        super();
        setApiName(ApiConstants.GET_KGSCHEDULE);
        // The date is computed once, so an instance kept past the end of the week still asks for
        // the week it was created in.
        mFirstDayOfWeek = DateUtils.date2Str(DateUtils.getFirstDayOfWeek());
        mGradeId = aGradeId;
    }

    @Override
    public KGScheduleResponse doRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gradeId", mGradeId);
        jsonObject.put("date", mFirstDayOfWeek);
        // Stays false unless code in this package or a subclass changes mNeedVideo before
        // doRequest.
        jsonObject.put("needVideo", mNeedVideo);
        String response = requestMtop(jsonObject);
        return JsonUtils.decode(response, KGScheduleResponse.class);
    }
}
