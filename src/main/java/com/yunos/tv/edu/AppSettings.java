package com.yunos.tv.edu;

/**
 * Global player and UI tuning values.
 */
public class AppSettings {

    /** Index of the preferred {@code MediaPlayer.Type}; an unknown value means the system player. */
    public static int player_type = 0;
}
