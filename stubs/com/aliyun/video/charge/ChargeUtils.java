/*
 * Plain stand-in of the outside billing service. A program with a charge block is charged, and
 * nothing is paid for: only a test's own call to setPaidForTest changes that answer.
 */
package com.aliyun.video.charge;

import com.yunos.tv.playvideo.entity.ProgramRBO;

public class ChargeUtils {

    private static boolean sPaid;

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static boolean isChargeProgramAndNotPurchased(ProgramRBO.Charge charge) {
        return charge != null && !sPaid;
    }

    public static boolean isChargeProgram(ProgramRBO.Charge charge) {
        return charge != null;
    }

    /** Whether the charged program is paid for. */
    public static boolean isBoughtState(ProgramRBO.Charge charge) {
        return charge != null && sPaid;
    }

    /** Whether the user holds the membership that charged programs need. */
    public static boolean isTBOVip(ProgramRBO.Charge charge) {
        return charge != null && sPaid;
    }
}
