package com.yunos.tv.edu.mtoprequest;

import com.yunos.tv.edu.ApiConstants;

import org.json.JSONObject;

/**
 * Asks the server for a program's detail; the reply text is returned as it came.
 */
public class ProgramDetailRequest extends BaseRequest<String> {
    private final String mProgramId;

    public ProgramDetailRequest(String programId) {
        mProgramId = programId;
        setApiName(ApiConstants.GET_PROGRAM_DETAIL);
    }

    @Override
    public String doRequest() throws Exception {
        // JSONObject.put returns the same object, so the body is built and sent in one expression.
        return requestMtop(new JSONObject().put("programId", mProgramId));
    }
}
