/*
 * Fetches one collection by its id. The constructor stores the id and sets the API name. doRequest
 * then sends the id as the only request field and decodes the reply into a generic response
 * wrapping CollectionResponseData.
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

public class CollectionRequest extends BaseRequest<BaseResponse<CollectionResponseData>> {
	private String mCollectionId;

	public CollectionRequest(String collectionId){
		mCollectionId = collectionId;
		setApiName(ApiConstants.API_CHILD_COLLECTION);
	}


	@Override
	public BaseResponse<CollectionResponseData> doRequest() throws Exception {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("collectionId", mCollectionId);
		String response = requestMtop(jsonObject);
		BaseResponse<CollectionResponseData> responseData = JsonUtils.decode(response, new TypeToken<BaseResponse<CollectionResponseData>>() {}.getType());
		// The raw reply string is logged only in debug builds, after it has already been decoded.
		if (AppConfig.DEBUG) {
			Log.d(TAG, "response = " + response);
		}
		return responseData;
	}

}
