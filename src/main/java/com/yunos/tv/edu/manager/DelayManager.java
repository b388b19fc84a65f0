package com.yunos.tv.edu.manager;

/**
 * The viewing-time limit's hooks into the players. Only the interrupt check is here so far: the
 * players ask it before they leave the page (for example to open a program's details), and a
 * page that is over its limit answers true to stop them.
 */
public class DelayManager {

    /**
     * Asked before a player opens another page; true means the move is stopped.
     */
    public interface OnInterruptClikListener {
        boolean onInterrupt();
    }
}
