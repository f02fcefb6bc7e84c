package com.bralerix.plugin.cleaner;

import java.util.Random;

/**
 * The results the cleaner screens show. A boost frees 30..99 MB, the same range the boost screen
 * shows once its done ad arrives; an optimization gains 0..119 minutes of battery, and 0 makes the
 * battery screen show its generic text.
 */
public class DataManager {
    private static final Random sRandom = new Random();

    /**
     * The bytes freed by the boost being shown.
     */
    public static long getLastBoost() {
        // nextInt(70) is 0..69, so 30..99 MB. At most 99 * 1048576 = 103809024 bytes. The L suffix
        // makes the product long.
        return (30 + sRandom.nextInt(70)) * 1024L * 1024L;
    }

    /**
     * The minutes of battery gained by the optimization being shown.
     */
    public static int getLastBatteryOptimized() {
        // nextInt(120) gives 0..119, and 0 is possible.
        return sRandom.nextInt(120);
    }
}
