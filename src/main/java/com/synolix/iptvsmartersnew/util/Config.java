/*
 * App-wide constants, plus the mutable list of guide channel ids that a refresh publishes.
 */
package com.synolix.iptvsmartersnew.util;

import java.util.ArrayList;

public class Config {
    public static final String BUNDLE_ID = "com.synolix.iptvsmartersnew";
    public static final String USER_AGENT = "XCIPTV";
    public static final String SHARED_PREFS = "xciptv_prefs";
    public static final int EPG_JOB_ID = 1001;
    /**
     * Static and shared across the process; the tests expect it to stay null on a low-RAM device.
     */
    public static ArrayList<String> epgChannels;
}
