// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

/**
 * The stand-in's ads carry no video.
 */
public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
