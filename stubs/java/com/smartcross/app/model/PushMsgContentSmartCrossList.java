// Stand-in for the maker's cross-promotion SDK, which no registry serves: the push message of a
// promoted app, as the push server sends it (JSON, read with Gson).
package com.smartcross.app.model;

public class PushMsgContentSmartCrossList {

    /** Tells which interceptor, if any, takes the message (e.g. the theme store's). */
    private String push_type;
    /** A count the message carries, e.g. for a badge. */
    private int count;
    private int smart_cross_id;
    private String title;
    private String description;
    private String impression_url;
    private String package_name;

    public String getPush_type() {
        return push_type;
    }

    public int getCount() {
        return count;
    }

    public int getSmart_cross_id() {
        return smart_cross_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImpression_url() {
        return impression_url;
    }

    public String getPackage_name() {
        return package_name;
    }
}
