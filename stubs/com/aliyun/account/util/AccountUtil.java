/*
 * Plain stand-in of the outside account service's helper. Its one question here is whether a
 * program carries a charge block (its banners), which the billing stand-in answers; it says nothing
 * of what is paid.
 */
package com.aliyun.account.util;

import com.aliyun.video.charge.ChargeUtils;
import com.yunos.tv.playvideo.entity.ProgramRBO;

public class AccountUtil {

    public static boolean isValidCharge(ProgramRBO program) {
        return ChargeUtils.isChargeProgram(program);
    }
}
