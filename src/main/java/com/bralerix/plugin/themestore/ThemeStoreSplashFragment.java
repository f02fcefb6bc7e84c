package com.bralerix.plugin.themestore;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;

/**
 * The theme store's splash: a spinner while the store's native ad loads. It then reports once
 * whether an ad is ready, with the ad unit to show; after 5 seconds it reports whatever it has.
 */
public class ThemeStoreSplashFragment extends Fragment {
    /** The store's full-screen native ad. */
    public static final int AD_UNIT = AdConstants.AdUnit.Native_Theme_Apply.ordinal();
    /**
     * Upper bound on the spinner: the listener hears by then even if the ad never answers.
     */
    private static final long MAX_WAIT_MS = 5000;

    public interface SplashDoneListener {
        /** adUnit is the ad unit to show when hasAdvertisement is true. */
        void onSplashDone(boolean hasAdvertisement, int adUnit);
    }

    private SplashDoneListener mListener;
    private boolean mDone;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            done();
        }
    };

    public static ThemeStoreSplashFragment newInstance() {
        return new ThemeStoreSplashFragment();
    }

    public void setSplashDoneListener(SplashDoneListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is being opened, so the badge that called the user here is cleared.
        StoreShortCutManager.removeBadger();
        // The timeout is posted before the load starts, so a load that never calls back still ends
        // the splash.
        mHandler.postDelayed(mTimeout, MAX_WAIT_MS);
        AdManager.getInstance().loadSingleRefAdmobNativeAd(getContext(), AD_UNIT, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                done();
            }

            @Override
            public void onAdLoadFailed() {
                done();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onDestroy() {
        // Keeps the timeout from running after the fragment is gone.
        mHandler.removeCallbacks(mTimeout);
        super.onDestroy();
    }

    private void done() {
        // Whichever of loaded, failed or timeout comes first reports, and later ones return here.
        // A detached fragment or missing listener returns without setting mDone, so a later
        // callback can still report.
        if (mDone || !isAdded() || mListener == null) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        // Reads the ad cache rather than which callback fired, so a timeout still reports an ad
        // that is already cached.
        mListener.onSplashDone(AdManager.getInstance().hasCachedNativeAd(AD_UNIT), AD_UNIT);
    }
}
