package com.yunos.tv.edu;

/**
 * Global player and UI tuning values.
 */
public class AppSettings {

    /** Index of the preferred {@code MediaPlayer.Type}; an unknown value means the system player. */
    public static int player_type = 0;

    /** Whether the players load the next video ahead. */
    public static boolean isPreLoadVideo = false;

    /** Frame counts of the focus bar's alpha, scale and focus animations. */
    public static int alpha_frame_count = 5;
    public static int scale_frame_count = 5;
    public static int focus_frame_count = 5;

    /** The player's network adaption: "disable" turns it off for 3D programs. */
    public static String adoplayer_netadaption = "enable";

    /** A slow device skips the broadcasts other apps may listen to while a video plays. */
    public static boolean isPoorPerformanceDevice() {
        // Always false, so those broadcasts are never skipped.
        return false;
    }

    /** How many detail pages may stay open; opening one more finishes the oldest. */
    public static int detail_activity_numbers = 3;

    /**
     * Reads the field on each call, so a new value counts from the next call on.
     */
    public static int getDetailActivityNumbers() {
        return detail_activity_numbers;
    }

    /** Whether the ADO player offers "automatic" picture quality. */
    public static boolean show_play_auto_bit = false;

    /** Whether names on the detail page's recommendation cards scroll when they do not fit. */
    public static boolean has_textview_marquee_in_detail = false;
}
