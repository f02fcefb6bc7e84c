package com.bralerix.plugin.cleaner;

import java.util.Locale;

/**
 * A byte count split into a number and its unit for display, e.g. 47185920 bytes is "45.0" "MB".
 */
public class DataSize {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public final String value;
    public final String unit;

    private DataSize(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * The int is widened to long, so the split is the same as for getFormattedSize.
     */
    public static DataSize getSize(int bytes) {
        return split(bytes);
    }

    /**
     * The number and unit in one string, e.g. "45.0 MB".
     */
    public static String getFormattedSize(long bytes) {
        DataSize size = split(bytes);
        return size.value + " " + size.unit;
    }

    private static DataSize split(long bytes) {
        // Below 1024 the whole number shows with no decimal, e.g. 512 gives "512" "B". Negative
        // counts also land here.
        if (bytes < 1024) {
            return new DataSize(String.valueOf(bytes), UNITS[0]);
        }
        double size = bytes;
        int unit = 0;
        // GB is the largest unit, so 2^40 bytes gives "1024.0" "GB".
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps "." as the decimal mark. Rounding can give "1024.0", e.g. 1048575 bytes
        // is "1024.0" "KB".
        return new DataSize(String.format(Locale.US, "%.1f", size), UNITS[unit]);
    }
}
