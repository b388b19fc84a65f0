package com.yunos.tv.edu.responsedata;

import com.yunos.tv.edu.mtopresponse.BaseResponse;

/**
 * A reply whose data is a list of playlist items.
 */
public class EveryoneWatchResponse extends BaseResponse<EveryoneWatchData> {
}
