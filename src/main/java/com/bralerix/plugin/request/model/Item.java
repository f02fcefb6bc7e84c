package com.bralerix.plugin.request.model;

import java.io.Serializable;

/**
 * One theme as the theme server lists it.
 */
public class Item implements Serializable {
    public String key;
    public String name;
    public String pkgName;
    public String image;
    /**
     * Gson leaves this at 0 when the server's JSON has no field of this name.
     */
    public int mOriginPosition;
}
