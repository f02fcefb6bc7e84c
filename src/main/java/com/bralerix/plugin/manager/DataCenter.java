package com.bralerix.plugin.manager;

import com.google.gson.Gson;

/**
 * Process-wide data: the shared Gson and the theme group id that tracking reports.
 */
public class DataCenter {
    private static DataCenter sInstance;

    /** The group of the themes shown, sent as "groupid" with theme events. */
    public String groupId = "";

    /**
     * This Gson is also the one RequestManager's converter uses.
     */
    private final Gson mGson = new Gson();

    /**
     * Synchronized so that two threads asking at the same moment still get one instance, and so
     * one Gson.
     */
    public static synchronized DataCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DataCenter();
        }
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
