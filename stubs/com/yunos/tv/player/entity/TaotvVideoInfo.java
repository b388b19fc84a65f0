/*
 * Plain stand-in of the outside media player library's source-0 video info. This stand-in serves
 * no DRM, no HTTP DNS and no live streams: a clear, on-demand stream. It carries no order status,
 * and its token is always valid.
 */
package com.yunos.tv.player.entity;

import java.util.List;

public class TaotvVideoInfo extends OttVideoInfo {

    public TaotvVideoInfo(List<Definition> definitions, long headTime, long tailTime) {
        super(definitions, headTime, tailTime);
    }

    public String getDrmToken() {
        return null;
    }

    public HttpDns getDns() {
        return null;
    }

    public boolean isLive() {
        return false;
    }

    public String getOrderStatus() {
        return null;
    }

    public boolean isTokenValid() {
        return true;
    }

    /** The DNS hint a stream may carry. */
    public static class HttpDns {
        public String tvHost;
        public String method;
        public String dnsAddress;
    }
}
