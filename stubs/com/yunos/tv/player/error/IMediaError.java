/*
 * Stand-in for the outside media player library (not rebuilt here): the error a player reports.
 */
package com.yunos.tv.player.error;

public interface IMediaError {

    int getCode();
}
