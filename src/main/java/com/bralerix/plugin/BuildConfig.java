package com.bralerix.plugin;

/**
 * Build flags. Written by hand: no Gradle build writes this class here.
 */
public final class BuildConfig {
    public static final boolean THEME = true;
    public static final boolean EMOJI = false;
    public static final boolean SOUND = false;
    public static final boolean STICKER = false;
    public static final boolean SUPER_THEME = false;
    public static final boolean KIKA_OR_PRO = true;
    public static final boolean SHOW_AD = true;
    public static final boolean SHOW_NOTIFICATION = true;
    public static final boolean SHOW_THEME_STORE = true;
    public static final boolean SHOW_GUIDE_EXIT_AD = true;
    public static final boolean SHOW_BATTERY_AD = true;
    public static final boolean ENABLE_FEATURE_1_AND_3 = true;
    public static final boolean ENABLE_FEATURE_2 = true;
    public static final boolean THEME_APPLY_USE_NATIVE_ADMOB_AD = false;

    private BuildConfig() {
    }
}
