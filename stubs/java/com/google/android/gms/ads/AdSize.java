// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

/**
 * A banner size: its height in dp (banners fill the width).
 */
public final class AdSize {
    /**
     * The SDK's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize(50);

    private final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }
}
