// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Not part of the real SDK. Every request is answered once, later on the main looper: with a plain
 * ad, or with error code 3 (no fill) while no fill is switched on for all units or for the unit.
 */
public final class StandInAdService {
    private static boolean sNoFill;
    private static final Set<String> sNoFillUnits = new HashSet<>();

    private StandInAdService() {
    }

    /**
     * No fill for every unit. Switching it off also clears the units switched on one by one.
     */
    public static void setNoFill(boolean noFill) {
        sNoFill = noFill;
        if (!noFill) {
            sNoFillUnits.clear();
        }
    }

    public static void setNoFill(String adUnitId, boolean noFill) {
        if (noFill) {
            sNoFillUnits.add(adUnitId);
        } else {
            sNoFillUnits.remove(adUnitId);
        }
    }

    static boolean isNoFill(String adUnitId) {
        return sNoFill || sNoFillUnits.contains(adUnitId);
    }

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
