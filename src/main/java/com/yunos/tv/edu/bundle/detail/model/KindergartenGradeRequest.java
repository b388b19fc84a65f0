/*
 * Requests the kindergarten grade list. The constructor sets the API name as a literal, and
 * doRequest sends an empty JSON object and decodes the reply into a response wrapping
 * KindergartenGradeData.
 */
package com.yunos.tv.edu.bundle.detail.model;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yunos.tv.edu.AppConfig;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.mtopresponse.BaseResponse;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

public class KindergartenGradeRequest extends BaseRequest<BaseResponse<KindergartenGradeData>>{

	public KindergartenGradeRequest() {
		setApiName("mtop.yunos.alitv.child.kggrade.get");
	}


	@Override
	public BaseResponse<KindergartenGradeData> doRequest() throws Exception {

		JSONObject jsonObject = new JSONObject();
		String response = requestMtop(jsonObject);
		BaseResponse<KindergartenGradeData> responseData = JsonUtils.decode(response, new TypeToken<BaseResponse<KindergartenGradeData>>() {
		}.getType());
		// The raw reply is logged only when AppConfig.DEBUG is set.
		if (AppConfig.DEBUG) {
			Log.d(TAG, "response = " + response);
		}
		return responseData;
	}

}
