package com.bralerix.event;

import java.util.HashMap;

/**
 * Extra is a plain HashMap: one value per key, nulls allowed.
 */
public class Tracker {

    /**
     * An event's extra values, as string keys and values.
     */
    public static class Extra extends HashMap<String, String> {
    }
}
