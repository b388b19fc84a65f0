/*
 * Requests the kindergarten schedule for one grade and date. The constructor stores both values
 * and sets the API name. doRequest sends them along with fixed extra fields and decodes the reply
 * into a response wrapping KGScheduleData.
 */
package com.yunos.tv.edu.bundle.detail.model;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

public class KindergartenCourseRequest extends BaseRequest<BaseResponse<KGScheduleData>> {
	private String mGradeId;
	private String mDate;

	public KindergartenCourseRequest(String gradeId, String date) {
		mGradeId = gradeId;
		mDate = date;
		setApiName(ApiConstants.GET_KGSCHEDULE);
	}

	@Override
	public BaseResponse<KGScheduleData> doRequest() throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("gradeId", mGradeId);
		jsonObject.put("date", mDate);
		// needVideo and count are fixed at true and 1 for every request; only the grade id and
		// date vary between calls.
		jsonObject.put("needVideo", true);
		jsonObject.put("count", 1);

		String response = requestMtop(jsonObject);
		BaseResponse<KGScheduleData> responseData = JsonUtils.decode(response,
				new TypeToken<BaseResponse<KGScheduleData>>() {
				}.getType());
		if (AppConfig.DEBUG) {
			Log.d(TAG, "response = " + response);
		}
		return responseData;
	}

}
