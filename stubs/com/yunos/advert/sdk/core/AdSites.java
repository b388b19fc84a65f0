/*
 * Plain stand-in of the outside ad service's ad slots. This build shows no ads.
 */
package com.yunos.advert.sdk.core;

public enum AdSites {
    /** The slot before a program plays. */
    PROGRAM_PRE
}
