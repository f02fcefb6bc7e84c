package com.bralerix.plugin.request.model;

/**
 * The designer of a theme, as the theme server describes it.
 */
public class Designer {
    public String name;
}
