/*
 * Sends the account id from LoginManager under the playlist API name through the base request's
 * requestMtop, then decodes the reply text with Gson into a playlist response.
 */
package com.yunos.tv.edu.mtoprequest;

import com.yunos.tv.app.tools.LoginManager;
import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.responsedata.EveryoneWatchResponse;
import com.yunos.tv.edu.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Fetches the signed-in user's playlist kept on the server.
 */
public class PlaylistServerRequest extends BaseRequest<EveryoneWatchResponse> {

    public PlaylistServerRequest() {
        setApiName(ApiConstants.GET_PLAYLIST);
    }

    @Override
    public EveryoneWatchResponse doRequest() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("accountId", LoginManager.instance().getAccountId());
        // Malformed reply text makes Gson throw an unchecked JsonSyntaxException, which leaves
        // doRequest uncaught.
        return JsonUtils.decode(requestMtop(jsonObject), EveryoneWatchResponse.class);
    }
}
