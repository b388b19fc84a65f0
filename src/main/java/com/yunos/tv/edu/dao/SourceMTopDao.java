package com.yunos.tv.edu.dao;

import com.yunos.tv.edu.ApiConstants;
import com.yunos.tv.edu.mtoprequest.BaseRequest;
import com.yunos.tv.edu.utils.JsonUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.exception.ErrorCodes;
import com.yunos.tv.playvideo.exception.MTopException;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Server calls that answer a reply's data object: the program detail the players play from, and
 * calls made by API name.
 */
public class SourceMTopDao {

    /** The program with its episodes, or null when the server does not know it. */
    public static ProgramRBO getChildDetailProgramRBO(String programId) throws Exception {
        // put returns the same object, which allows the chain.
        JSONObject params = new JSONObject().put("programId", programId);
        // optJSONObject gives null when "result" is missing or not an object.
        JSONObject result = requestJSONObject(null, "", ApiConstants.GET_PROGRAM_DETAIL, null, params,
                ErrorCodes.MTOP_SERVER_FAIL).optJSONObject("result");
        return result == null ? null : JsonUtils.<ProgramRBO>decode(result.toString(), ProgramRBO.class);
    }

    /**
     * Posts params to the API and returns the reply's data object (empty when the reply has none).
     * The server takes the API name alone, so the device id, the second string and the version are
     * not sent. A call that does not reach the server throws an MTopException with errorCode.
     */
    public static JSONObject requestJSONObject(String uuid, String s2, final String apiName, String apiVersion,
                                               final JSONObject params, ErrorCodes errorCode) throws Exception {
        BaseRequest<String> request = new BaseRequest<String>() {
            {
                // Set in the initializer, so the name is in place before doRequest runs.
                setApiName(apiName);
            }

            @Override
            public String doRequest() throws Exception {
                return requestMtop(params);
            }
        };
        String reply;
        try {
            reply = request.doRequest();
        } catch (IOException e) {
            throw new MTopException(errorCode);
        }
        JSONObject data = new JSONObject(reply).optJSONObject("data");
        // Never null, so callers can call opt on it directly.
        return data == null ? new JSONObject() : data;
    }
}
