/*
 * Plain stand-in of the outside billing service. A program with a charge block is charged, and
 * nothing is paid for: only a test's own call to setPaidForTest changes that answer. No episode of
 * a charged, unpaid program is free unless a test's own call to setFreeSequencesForTest names it.
 * The store's isPurchased and isVip and the player's order status never change these answers.
 */
package com.aliyun.video.charge;

import com.yunos.tv.playvideo.entity.ProgramRBO;
import com.yunos.tv.playvideo.entity.SequenceRBO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChargeUtils {

    private static boolean sPaid;
    private static final Set<Long> sFreeSequences = new HashSet<Long>();

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** The episode numbers a charged program lets watch unpaid; none unless a test names them. */
    public static void setFreeSequencesForTest(long... sequences) {
        sFreeSequences.clear();
        for (long sequence : sequences) {
            sFreeSequences.add(sequence);
        }
    }

    public static boolean isChargeProgram(ProgramRBO.Charge charge) {
        return charge != null;
    }

    public static boolean isChargeProgram(ProgramRBO program) {
        return program != null && isChargeProgram(program.charge);
    }

    public static boolean isBoughtState(ProgramRBO.Charge charge) {
        return charge != null && sPaid;
    }

    public static boolean isPurchased(ProgramRBO program) {
        return program != null && isBoughtState(program.charge);
    }

    public static boolean isChargeAndNotPurchased(ProgramRBO program) {
        return program != null && isChargeProgramAndNotPurchased(program.charge);
    }

    /** The player's order status does not decide what is paid here. */
    public static void setBoughtState(ProgramRBO.Charge charge, boolean bought) {
    }

    public static boolean isProgramSequenceFree(ProgramRBO.Charge charge, long sequence) {
        return !isChargeProgramAndNotPurchased(charge) || sFreeSequences.contains(sequence);
    }

    public static boolean isSequenceFree(ProgramRBO program, long sequence) {
        return program == null || isProgramSequenceFree(program.charge, sequence);
    }

    /** The number of the program's first free episode, 0 when none is free. */
    public static long getFirstFreeSequence(ProgramRBO program, String sequenceName) {
        List<SequenceRBO> list = program == null ? null : program.getVideoSequenceRBO_ALL();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i) != null && isSequenceFree(program, list.get(i).sequence)) {
                return list.get(i).sequence;
            }
        }
        return 0;
    }

    public static boolean isChargeProgramAndNotPurchased(ProgramRBO.Charge charge) {
        return charge != null && !sPaid;
    }

    /** Whether the user holds the membership that charged programs need. */
    public static boolean isTBOVip(ProgramRBO.Charge charge) {
        return charge != null && sPaid;
    }
}
