/*
 * Request with no parameters. The constructor sets the API name, and doRequest sends an empty JSON
 * object and decodes the reply directly into EveryoneWatchResponse.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.responsedata.EveryoneWatchResponse;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

public class EveryoneWatchRequest extends BaseRequest<EveryoneWatchResponse>{

	public EveryoneWatchRequest() {
		setApiName(ApiConstants.ALICE_EVERYONE_WATCH);
	}

	@Override
	public EveryoneWatchResponse doRequest() throws Exception {
		// An empty object is still passed, because requestMtop takes its parameters as JSON.
		JSONObject jsonObject = new JSONObject();
		return JsonUtils.decode(requestMtop(jsonObject), EveryoneWatchResponse.class);
	}

}
