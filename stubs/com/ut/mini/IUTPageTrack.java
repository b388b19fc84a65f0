/*
 * Small replacement of the outside usage-statistics library's page interface: a page that reports
 * its name and properties.
 */
package com.ut.mini;

import java.util.Map;

public interface IUTPageTrack {

    String getPageName();

    Map<String, String> getPageProperties();
}
