package com.yunos.tv.edu;

/**
 * Names of the server APIs the requests call.
 */
public class ApiConstants {

    /**
     * The week schedule of a kindergarten grade; the same API that KindergartenCourseRequest
     * names by its literal.
     */
    public static final String GET_KGSCHEDULE = "mtop.yunos.alitv.child.kgschedule.get";
}
