/*
 * Shows a rotating sweeper screen and tries to show an interstitial ad over it. It closes itself
 * either way, and logs why the ad was not shown when it closes for any other reason. onCreate arms
 * an 8-second finish timer and a receiver for the system close-dialogs broadcast, and onPostCreate
 * starts the interstitial load. The timer, the back key, the home key and the ad callbacks each
 * record one close reason through the setAdNotShowReason helpers. onDestroy undoes the setup,
 * notifies BatteryOptimizeManager and sends a close event if a reason is still recorded.
 */
package com.bralerix.plugin.cleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.common.util.ResUtils;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.AdController;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

public class BatteryOptimizeActivity extends BaseActivity {

    /**
     * At most one of these flags is true at a time, because every setter below clears all of them
     * first; a later cause replaces an earlier one, and with every flag cleared no close event is
     * logged.
     */
    private boolean mIsDelayTimerUp = false;
    private boolean mIsBackPressed = false;
    private boolean mIsHomePressed = false;
    private boolean mIsLoadAdFailed = false;
    private boolean mIsAdIdNotSet = false;
    private boolean mIsShowAdFailed = false;
    private boolean mIsActivityFinishing = false;

    private String mSource;

    private void clearAdNotShowReason() {
        mIsDelayTimerUp = false;
        mIsBackPressed = false;
        mIsHomePressed = false;
        mIsLoadAdFailed = false;
        mIsAdIdNotSet = false;
        mIsShowAdFailed = false;
        mIsActivityFinishing = false;
    }

    private void setAdNotShowReasonDelayTimerUp() {
        clearAdNotShowReason();
        mIsDelayTimerUp = true;
    }

    private void setAdNotShowReasonBackKeyPressed() {
        clearAdNotShowReason();
        mIsBackPressed = true;
    }

    private void setAdNotShowReasonHomeKeyPressed() {
        clearAdNotShowReason();
        mIsHomePressed = true;
    }

    private void setAdNotShowReasonLoadAdFailed() {
        clearAdNotShowReason();
        mIsLoadAdFailed = true;
    }

    private void setAdNotShowReasonAdIdNotSet() {
        clearAdNotShowReason();
        mIsAdIdNotSet = true;
    }

    private void setAdNotShowReasonShowAdFailed() {
        clearAdNotShowReason();
        mIsShowAdFailed = true;
    }

    private void setAdNotShowReasonActivityFinishing() {
        clearAdNotShowReason();
        mIsActivityFinishing = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the user presses Home or opens recents,
        // and the receiver records that as the home-key reason; it is unregistered in onDestroy.
        registerReceiver(mSystemKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        BatteryOptimizeManager.getInstance().notifyOptimizeActivityShow();
        setContentView(R.layout.activity_battery_optimize);
        mSource = getIntent().getStringExtra("extra_source_from");
        // With no extra or an empty one the tracking source is battery_window_ins, while an extra
        // of charge gives battery_window_ins_charge.
        if (TextUtils.isEmpty(mSource)) {
            mSource = "battery_window_ins";
        } else {
            mSource = "battery_window_ins_" + mSource;
        }
        // This flag stays true only while the screen exists; onDestroy writes false.
        SharedPreferencesUtils.setBoolean(this, "pref_battery_activtity_show", true);
        startAnim();
        // Sets an upper bound on how long the screen stays up without an ad; the timer is
        // cancelled in onDestroy.
        postDelay(delayFinishRunnable, 8000L);
        clearAdNotShowReason();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity but onDestroy runs later, so the back-key
        // reason set after it is still in place when the close event is built.
        super.onBackPressed();
        setAdNotShowReasonBackKeyPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The ad unit is looked up by resource name; a missing or empty value closes the screen at
        // once with the ad-id reason.
        final String ad_unit_id = ResUtils.getString(this, "admob_ins_unit_id_battery_window");
        if (TextUtils.isEmpty(ad_unit_id)) {
            setAdNotShowReasonAdIdNotSet();
            finish();
        } else {
            AdController.getInstance().getLoadAdmobInterstitialAd(this, mSource, ad_unit_id, false, new AdController.AdLoadCallBack() {
                @Override
                public void AdStart() {

                }

                @Override
                public void AdLoaded(Object ad) {
                    // The load can complete after the timer, the back key or a failure has already
                    // finished the activity; then the ad is not shown and the reason becomes
                    // activity_finishing.
                    if (!isFinishing()) {
                        boolean showAdSuccess = AdController.getInstance().showAdmobInterstitialAd(ad_unit_id);
                        if (showAdSuccess) {
                            // Clearing every reason marks this close as a successful show, so
                            // onDestroy sends no close event.
                            clearAdNotShowReason();
                            BatteryOptimizeManager.getInstance().notifyOptimizeAdShow();
                            finish();
                        } else {
                            // A failed show only records the reason; the screen stays until the
                            // timer or a key closes it, and that later cause replaces this one.
                            setAdNotShowReasonShowAdFailed();
                        }
                    } else {
                        setAdNotShowReasonActivityFinishing();
                    }
                }

                @Override
                public void AdFailed(String error) {
                    setAdNotShowReasonLoadAdFailed();
                    finish();
                }

                @Override
                public void AdClosed() {
                    // This can arrive after the activity has finished, since it finishes right
                    // after showing the ad.
                    BatteryOptimizeManager.getInstance().notifyOptimizeAdHide();
                }
            });
        }
    }

    private BroadcastReceiver mSystemKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                setAdNotShowReasonHomeKeyPressed();
            }
        }
    };

    private void startAnim() {
        final ImageView imageView = findViewById(R.id.battery_optimize_bg);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_sweeper);
        imageView.setAnimation(animation);
        imageView.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeCallbacks(delayFinishRunnable);
        unregisterReceiver(mSystemKeyReceiver);
        BatteryOptimizeManager.getInstance().notifyOptimizeActivityHide();
        SharedPreferencesUtils.setBoolean(this, "pref_battery_activtity_show", false);
        // Because only one flag can be set, the else-if chain just maps that flag to its name.
        if (mIsDelayTimerUp || mIsBackPressed || mIsHomePressed ||
                mIsLoadAdFailed || mIsAdIdNotSet || mIsShowAdFailed || mIsActivityFinishing) {
            String notShowReason = "";
            if (mIsDelayTimerUp) {
                notShowReason = "timer_up";
            } else if (mIsBackPressed) {
                notShowReason = "back_pressed";
            } else if (mIsHomePressed) {
                notShowReason = "home_pressed";
            } else if (mIsLoadAdFailed) {
                notShowReason = "load_ad_failed";
            } else if (mIsAdIdNotSet) {
                notShowReason = "ad_id_not_set";
            } else if (mIsShowAdFailed) {
                notShowReason = "show_ad_failed";
            } else if (mIsActivityFinishing) {
                notShowReason = "activity_finishing";
            }

            Tracker.Extra extra = new Tracker.Extra();
            extra.put("pkgName", getPackageName());
            extra.put("ad_not_show_reason", notShowReason);
            com.common.track.Tracker.onEvent(this, "battery_opt_activity", "close", extra);
        }
    }

    protected Runnable delayFinishRunnable = new Runnable() {

        @Override
        public void run() {
            // The isFinishing check keeps a close already caused by the back key, an ad failure or
            // a shown ad from being relabelled as timer_up.
            if (!isFinishing()) {
                setAdNotShowReasonDelayTimerUp();
                finish();
            }
        }
    };
}
