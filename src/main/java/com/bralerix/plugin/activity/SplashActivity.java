package com.bralerix.plugin.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bralerix.plugin.fragment.SplashFragment;
import com.bralerix.plugin.fragment.SplashInstallFragment;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.kikatech.theme.ImeStateManager;

/**
 * Launcher. While the keyboard is not installed and the install page's limits allow it, shows the
 * install page; otherwise shows the loading splash, which opens ThemeActivity. Push extras stay on
 * the intent: the install page shows the push, and the splash hands them on to ThemeActivity.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Must match the request code the guide-exit ad is started with. onActivityResult checks it.
     */
    public static final int REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart the fragment manager brings back the page shown before.
        if (savedInstanceState != null) {
            return;
        }
        // Only status 1 leads to the install page or enables the install dialog.
        int imeStatus = ImeStateManager.getInstance().getState(this).getStatus();
        GuideInstallKikaKeyboardManager guideManager = GuideInstallKikaKeyboardManager.getInstance();
        Fragment fragment;
        // canShowInstallPage is asked only when the status is 1.
        if (imeStatus == 1 && guideManager.canShowInstallPage(this)) {
            // Each show counts towards the page's limits.
            guideManager.logInstallShowTimeAndCount(this);
            fragment = SplashInstallFragment.newInstance();
        } else {
            // When the install page may no longer show, the main page's activate button offers
            // the install dialog instead.
            guideManager.setShowGuideInstallDialog(imeStatus == 1);
            fragment = SplashFragment.newInstance();
        }
        // The page goes straight into the window's content frame, and getPage finds it by that
        // same id.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    private Fragment getPage() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        // The install page handles back first. Only when it declines does the activity handle it.
        Fragment page = getPage();
        if (page instanceof SplashInstallFragment && ((SplashInstallFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The guide-exit ad was started from the install page's back press; once it closes, the page
     * asks once more whether to leave.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, so the exit dialog shows whether or not the ad showed. On
        // the loading splash nothing happens.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getPage();
        if (requestCode == REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY && page instanceof SplashInstallFragment) {
            ((SplashInstallFragment) page).showExitInstallDialog();
        }
    }
}
