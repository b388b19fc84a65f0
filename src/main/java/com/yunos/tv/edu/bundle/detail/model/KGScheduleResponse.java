/*
 * Response type whose payload is a KGScheduleData; it adds nothing to BaseResponse.
 */
package com.yunos.tv.edu.bundle.detail.model;

import com.yunos.tv.edu.mtopresponse.BaseResponse;

public class KGScheduleResponse extends BaseResponse<KGScheduleData> {

}
