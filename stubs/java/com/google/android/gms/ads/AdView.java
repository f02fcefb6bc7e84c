// Stand-in for the Google Mobile Ads SDK (old native-formats API), which is not rebuilt here: a plain local ad service, see StandInAdService.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner that loads into itself: on fill it shows a plain one-line banner of its size.
 */
public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Unlike the SDK, which throws at once if the size or unit id is unset and allows no listener,
     * this checks nothing, so a null size or listener fails later inside the posted answer.
     */
    public void loadAd(AdRequest request) {
        StandInAdService.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAdService.isNoFill(mAdUnitId)) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                TextView banner = new TextView(getContext());
                banner.setText("Ad · Sample banner");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(0xFF3949AB);
                banner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdListener.onAdOpened();
                        mAdListener.onAdLeftApplication();
                    }
                });
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mAdSize.getHeight() * density)));
                mAdListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
