package com.bralerix.plugin.utils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A list of package names, stored and sent between the maker's theme apps as JSON.
 */
@JsonObject
public class PackagesInstalled {
    /**
     * May be null; readers check it before use.
     */
    @JsonField
    public List<String> packages;
}
