// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

/**
 * A plain native ad: fixed headline, body and call-to-action, a solid-colour image and icon, no
 * video. Clicks and impressions go to the listener of the loader that served it.
 */
public abstract class NativeAd {
    private final AdListener mListener;
    private final CharSequence mCallToAction;
    private final List<Image> mImages;
    protected final Image mIcon;

    protected NativeAd(Context context, AdListener listener, CharSequence callToAction) {
        mListener = listener;
        mCallToAction = callToAction;
        mImages = Collections.singletonList(solidImage(context, 0xFF5C6BC0, 640, 360));
        mIcon = solidImage(context, 0xFFFFA000, 96, 96);
    }

    public CharSequence getHeadline() {
        return "Sample ad";
    }

    public CharSequence getBody() {
        return "A plain ad from the stand-in ad service.";
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    /**
     * Empty here; the SDK frees the ad's resources.
     */
    public void destroy() {
    }

    void recordImpression() {
        if (mListener != null) {
            mListener.onAdImpression();
        }
    }

    void performClick() {
        if (mListener != null) {
            mListener.onAdOpened();
            mListener.onAdLeftApplication();
        }
    }

    private static Image solidImage(Context context, int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }

            @Override
            public Uri getUri() {
                // Unlike the SDK, this URI does not point to the drawable's image.
                return Uri.parse("android.resource://android/drawable/sym_def_app_icon");
            }
        };
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
