/*
 * Splash activity that gates entry to the theme store. When the build flag hides the store, it
 * closes at once; otherwise it shows a full-screen layout with a splash fragment and waits for
 * that fragment's callback. On the callback it either opens a native ad for result under request
 * code 101 and moves on to StoreActivity when that result returns, or goes straight to
 * StoreActivity. In both cases the splash then finishes. Pressing back leaves for ThemeActivity
 * instead.
 */
package com.bralerix.plugin.themestore;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.common.track.Tracker;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;

@BaseActivity.PageName("page_theme_store_splash")
public class ThemeStoreSplash extends BaseActivity implements ThemeStoreSplashFragment.SplashDoneListener {

    /**
     * Null until startLoadingAdSplash has called showFragment, so that first call hides nothing.
     */
    private Fragment mThemeStoreSplashFragment = null;
    /**
     * Lets showFragment return early when asked to show the fragment that is already visible.
     */
    private Fragment mCurVisibleFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and before any content view,
        // since Android rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        if (!BuildConfig.SHOW_THEME_STORE) {
            finish();
        } else {
            setupViews();
            startLoadingAdSplash();

        }
    }

    @Override
    public void onSplashDone(boolean hasAdvertisement, int adUnit) {
        if(hasAdvertisement) {
            // Request code 101 links this ad screen to onActivityResult, which opens the store
            // once the ad activity returns.
            AdManager.getInstance().showNativeAdForResult(adUnit, this, null, 101);
            Tracker.onEvent(App.getContext(), "theme_store_splash_ad_ready");
        } else {
            startActivity(new Intent(this, StoreActivity.class));
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code, including cancel, leads to the
        // store.
        if(requestCode == 101) {
            startActivity(new Intent(this, StoreActivity.class));
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(App.getContext(), ThemeActivity.class));
    }

    private void setupViews() {
        setContentView(R.layout.activity_theme_store);
    }

    private void startLoadingAdSplash() {
        ThemeStoreSplashFragment splashStoreThemeFragment = ThemeStoreSplashFragment.newInstance();
        splashStoreThemeFragment.setSplashDoneListener(this);
        showFragment(splashStoreThemeFragment);
        mThemeStoreSplashFragment = splashStoreThemeFragment;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showFragment(Fragment fragment) {
        if(mCurVisibleFragment == fragment) return;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(mThemeStoreSplashFragment != null) {
            fragmentTransaction.hide(mThemeStoreSplashFragment);
        }

        mCurVisibleFragment = fragment;
        if(fragment.isAdded()) {
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved; the change is then not kept across a restore.
            fragmentTransaction.show(fragment).commitAllowingStateLoss();
        } else {
            fragmentTransaction.add(R.id.fragment_content, fragment, fragment.getClass().getName()).show(fragment).commitAllowingStateLoss();
        }

        // Runs the commit now, so the fragment is attached before this method returns and before
        // the tracking event fires.
        fragmentManager.executePendingTransactions();
        Tracker.onEvent(App.getContext(), "theme_store_splash");
    }
}
