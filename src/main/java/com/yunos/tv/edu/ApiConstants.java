package com.yunos.tv.edu;

/**
 * Names of the server APIs the requests call.
 */
public class ApiConstants {

    /** The week schedule of a kindergarten grade. */
    public static final String GET_KGSCHEDULE = "mtop.yunos.alitv.child.kgschedule.get";

    /** The recommendations of the "everyone watch" page. */
    public static final String ALICE_EVERYONE_WATCH = "mtop.yunos.alitv.child.everyonewatch.get";

    /** The signed-in user's playlist kept on the server. */
    public static final String GET_PLAYLIST = "mtop.yunos.alitv.child.playlist.get";

    /** Adds a signed-in user's local playlist to the server's copy. */
    public static final String MERGE_PLAYLIST = "mtop.yunos.alitv.child.playlist.merge";

    /** A program with its episodes. */
    public static final String GET_PROGRAM_DETAIL = "mtop.yunos.alitv.child.program.detail.get";

    /** A style page's data: the layout name and the page's own parameters select it. */
    public static final String GET_PAGE_DATA = "mtop.yunos.alitv.child.page.get";

    /** The size suffix an episode poster is asked in, when the image server can scale it. */
    public static final String IMAGE_SIZE_317x178 = "@317w_178h";

    /** A collection (album) of programmes, with its posters. */
    public static final String API_CHILD_COLLECTION = "mtop.yunos.alitv.child.collection.get";
    /** The size suffix a recommendation card's poster is asked in, when the image server can scale it. */
    public static final String IMAGE_SIZE_262x393 = "@262w_393h";
}
