/*
 * Runs the home screen: a stack of swipeable theme preview cards, a single horizontal row of
 * recommended themes, a bottom button, and banner, native and full-screen ads around them.
 * ThemePresenter delivers the preview and recommend lists through the two listener callbacks,
 * which rebuild the card adapter and the recommend adapter. The bottom button shows an install
 * dialog, runs the activate action, or opens the current card's store page, depending on the
 * keyboard state and the card on top. The mShowAlert flag is shared by lifecycle methods and click
 * handlers: anything that shows its own screen or prompt sets it, so the next onResume skips the
 * main ad once. An activate action whose State answers with an ad-wait flag is finished in
 * onPostResume, or at once when the noAd preference is set.
 */
package com.bralerix.plugin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.ViewStubCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.track.Tracker;
import com.common.util.GooglePlay;
import com.common.util.LOG;
import com.common.util.PackageUtil;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonParseException;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.ImeStateManager;
import com.kikatech.theme.StateHolder;
import com.mcxtzhang.commonadapter.rv.CommonAdapter;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.back.BackAd;
import com.bralerix.plugin.cleaner.BatteryOptimizeManager;
import com.bralerix.plugin.guide.GuideHelper;
import com.bralerix.plugin.keeplive.GuardService;
import com.bralerix.plugin.lock.LockPromotionManager;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.DataCenter;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.manager.StateManager;
import com.bralerix.plugin.rate.RateHelper;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.service.ActiveNotificationService;
import com.bralerix.plugin.state.ActivateState;
import com.bralerix.plugin.state.State;
import com.bralerix.plugin.ui.datalogic.OnPreviewModelChangeListener;
import com.bralerix.plugin.ui.datalogic.OnRecommendDataChangeListener;
import com.bralerix.plugin.ui.presenter.ThemePresenter;
import com.bralerix.plugin.view.adapter.OnActiveClickListener;
import com.bralerix.plugin.view.adapter.OnItemClickListener;
import com.bralerix.plugin.view.adapter.OnThemeItemClickListener;
import com.bralerix.plugin.view.adapter.OnThemePreviewItemClickListener;
import com.bralerix.plugin.view.adapter.SpacesItemDecoration;
import com.bralerix.plugin.view.adapter.ThemePreviewAdapter;
import com.bralerix.plugin.view.adapter.ThemeRecommendAdapter;
import com.bralerix.plugin.view.swipecard.CardConfig;
import com.bralerix.plugin.view.swipecard.OnSwipeListener;
import com.bralerix.plugin.view.swipecard.OverLayCardLayoutManager;
import com.bralerix.plugin.view.swipecard.SwipeCallback;
import com.smartcross.app.SmartCross;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import im.amomo.loading.LoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

/**
 * Main home screen activity
 */
@BaseActivity.PageName("page_main")
public class ThemeActivity extends BaseActivity implements View.OnClickListener, OnPreviewModelChangeListener, OnRecommendDataChangeListener, OnActiveClickListener {

    // main container
    private View mContentView;
    /**
     * Holds the banner AdView at child index 1. It is hidden in onCreate when the noAd preference
     * is true.
     */
    private FrameLayout mAdContainer;


    // swipe stack view
    private ThemePreviewAdapter mPreviewAdapter;
    // preview recommend theme
    private RecyclerView mThemePreviewListView;

    // bottom
    private TextView mActive;

    // recommend theme
    private ThemeRecommendAdapter mRecommendAdapter;
    private RecyclerView mThemeRecommendListView;
    private LoadingIndicatorView mThemeRecommendLoading;
    private TextView mMore;

    /**
     * Created by setBannerAd. It is replaced after a failed banner load and destroyed in
     * onDestroy.
     */
    private AdView mAdView;
    /**
     * Shown by onPostResume and hidden by onPause while mAdLoadFinish is false, so the spinner
     * only appears while the activity is visible.
     */
    private View mAdLoadingView;
    /**
     * Set by the first banner load result, whether success or final failure, and never reset.
     * After that the loading view stays hidden.
     */
    private boolean mAdLoadFinish;
    /**
     * When true, the next onResume skips its main ad and then clears the flag. The battery
     * listener, a SmartCross intent, the back ad, the promotion icon click, the rating prompt and
     * the return value of showMainAd or forceShowMainAd all set it.
     */
    private boolean mShowAlert = false;

    private ImageView mLockPromotionIcon;
    /**
     * Once the promotion icon is clicked, onPostResume no longer restarts its animation.
     */
    private boolean mPromotionIconClicked;

    /**
     * Built in setSwipeListener before any adapter exists, and later handed to SwipeCallback.
     */
    private OnSwipeListener mOnSwipeListener;
    private OnItemClickListener mThemeItemClickListener;

    private ThemePresenter mThemePresenter;

    /**
     * The card treated as being on top. The bottom button's label and action follow it, and null
     * counts as the activate card.
     */
    private Item mCurrentPreviewItem;
    /**
     * Holds the value returned by mActiveActionState.action. State.WAIT_INTERSTITIAL_AD and
     * State.WAIT_NATIVE_AD mark an action still waiting for onAdShown, and State.DONE marks it
     * done.
     */
    private int mActiveActionFlag;
    /**
     * Set by onActiveClick. It stays non-null afterwards, so mActiveActionFlag alone decides
     * whether an ad wait is pending.
     */
    private State mActiveActionState;

    /**
     * Attached in onCreate and detached in onDestroy. onBackPressed asks it whether the back press
     * should show an ad instead of closing.
     */
    private BackAd mBackAd;
    private ViewStubCompat mGuideContainer;
    /**
     * Created the first time the preview list has more than one card. Later lists only update its
     * data, so the ItemTouchHelper is attached once.
     */
    private SwipeCallback<Item> mSwipeCallback;
    /**
     * Weak so the activity does not keep a dialog alive. dismissDialog nulls it after dismissing.
     */
    private WeakReference<Dialog> mDialog = null;
    /**
     * Set by checkIfForceShowMainAd from an incoming intent, used by the next onResume, and reset
     * at the end of that onResume.
     */
    private boolean mForceShowMainAd = false;

    /**
     * Battery optimize screens or ads count as an alert, so the next resume of this page does not
     * stack a main ad on top of them.
     */
    private BatteryOptimizeManager.StatusListener mBatteryOptimizeStatusListener = new BatteryOptimizeManager.StatusListener() {
        @Override
        public void onStatusChanged(BatteryOptimizeManager.Status status) {
            if (status == BatteryOptimizeManager.Status.OPTIMIZE_ACTIVITY_SHOW
                    || status == BatteryOptimizeManager.Status.OPTIMIZE_AD_SHOW) {
                mShowAlert = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters. Views are found first, the swipe listener and presenter exist
        // before the preview layout is set, and the launch intent is handled last.
        super.onCreate(savedInstanceState);
        // Both calls must run before setContentView. Window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Inflated with no parent and kept in mContentView because SmartCross.show in onNewIntent
        // takes this view as its anchor.
        mContentView = LayoutInflater.from(this).inflate(R.layout.main_theme, null);
        setContentView(mContentView);
        mActive = findViewById(R.id.btn_active);
        // The container id comes from the SmartCross library's resources, not from this app's R
        // class.
        mAdContainer = findViewById(com.smartcross.app.R.id.ad_container);

        if (SharedPreferencesUtils.getBoolean(this, "noAd", false)){
            mAdContainer.setVisibility(View.GONE);
        }

        mThemeRecommendListView = findViewById(R.id.theme_item_recommend);
        mThemeRecommendLoading = findViewById(R.id.theme_item_loading);
        mThemePreviewListView = findViewById(R.id.theme_item_preview);
        mMore = findViewById(R.id.more_theme);

        mGuideContainer = findViewById(R.id.guide);
        mLockPromotionIcon = findViewById(R.id.promotion_locker);
        mThemeItemClickListener = new OnThemeItemClickListener();

        // Hidden until onPostResume. That method shows it only if the banner has not reported a
        // result yet.
        mAdLoadingView = findViewById(R.id.ad_loading);
        mAdLoadingView.setVisibility(View.GONE);

        setSwipeListener();
        // Must exist before onStart, which calls onThemeResetClick and through it
        // mThemePresenter.resetPreviewData.
        mThemePresenter = new ThemePresenter(this, this);
        // Adds the first AdView now so that onPostCreate can load the banner into mAdView.
        setBannerAd();
        setBtnBottom();
        setBtnMoreTheme();

        setRecommendThemesLayout();
        // Puts a one-card placeholder list in place, so mPreviewAdapter is non-null when onStart
        // calls onThemeResetClick.
        setPreviewThemesLayout();

        showGuide();
        processLockPromotionIcon(mLockPromotionIcon);
        // Handles the launch intent the same way as any later intent, so SmartCross pushes and
        // local pushes work on a cold start too.
        onNewIntent(getIntent());

        // A SecurityException from scheduling is only printed, so onCreate goes on to set up the
        // back ad and listeners.
        try {
            ActiveNotificationService.trySchedule();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        mBackAd = new BackAd(this);
        mBackAd.attach();
        if (!BuildConfig.ENABLE_FEATURE_2 && BuildConfig.SHOW_BATTERY_AD) {
            GuardService.start(getApplicationContext());
        }
        // Cleared on every creation of the home page.
        SharedPreferencesUtils.setBoolean(this, "pref_battery_activtity_show", false);

        // Unregistered in onDestroy. Without that, the singleton would keep a reference to this
        // activity.
        BatteryOptimizeManager.getInstance().registerListener(mBatteryOptimizeStatusListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the page always shows the full card stack with the
        // activate card on top.
        onThemeResetClick();
    }

    @Override
    public void onResume() {
        super.onResume();

        boolean canShowInstallPage = true;
        StateHolder holder = ImeStateManager.getInstance().getState(getApplicationContext());
        int imeStatus = holder.getStatus();
        // Keyboard status 4 closes any open install dialog and clears the log of install page show
        // times.
        if (imeStatus == 4) {
            dismissDialog("keyboard_activate");
            GuideInstallKikaKeyboardManager.getInstance().clearInstallPageShowTimeLog(this);
        }

        if (GuideInstallKikaKeyboardManager.getInstance().canShowInstallPage(this)) {
            canShowInstallPage = true;
        } else {
            canShowInstallPage = false;
        }

        // A push intent that asked for a forced main ad takes priority over every other branch
        // below, as long as noAd is false.
        if (BuildConfig.ENABLE_FEATURE_1_AND_3 && mForceShowMainAd) {
            if (!SharedPreferencesUtils.getBoolean(this, "noAd", false)) {
                mShowAlert = AdManager.getInstance().forceShowMainAd(null, true);
            }
        } else {
            // Status 1 with the install page allowed sends the user back to SplashActivity, and
            // this page finishes.
            if (canShowInstallPage && imeStatus == 1) {
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                // While an activate action that waits for its ad is pending, no ad is shown here.
                // onPostResume then reports onAdShown for it.
                if (mActiveActionState != null
                        && (mActiveActionFlag == State.WAIT_INTERSTITIAL_AD
                        || mActiveActionFlag == State.WAIT_NATIVE_AD)) {
                    // Do nothing
                } else if (!mShowAlert && !SharedPreferencesUtils.getBoolean(this, "noAd", false)) {
                    // An opening ad that is ready is preferred. The boolean result becomes
                    // mShowAlert, so when it is true the next resume skips its ad.
                    if (AdManager.getInstance().isOpeningAdReady()) {
                        mShowAlert = AdManager.getInstance().showMainAd(null, true);
                    } else if (AdManager.getInstance().isBackToMainAdEnabled()) {
                        // Otherwise, when the back-to-main ad is enabled, the splash screen is
                        // restarted to show it. An intent carrying skip_splash=true suppresses
                        // this.
                        boolean needShowInterstitialAd = true;
                        Intent intent = getIntent();
                        if (intent != null) {
                            boolean splashLaunch = intent.getBooleanExtra("skip_splash", false);
                            if (splashLaunch) {
                                needShowInterstitialAd = false;
                            }
                        }
                        if (needShowInterstitialAd) {
                            startLoadingAdSplash();
                            // Returns early because this activity has just been finished.
                            return;
                        }
                    }
                } else {
                    // Consumes a pending skip, so only one resume is skipped per alert.
                    mShowAlert = false;
                }
            }
        }
        mForceShowMainAd = false;
    }

    /**
     * Starts SplashActivity as a new task cleared to the top and finishes this page.
     */
    private void startLoadingAdSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 101);
        finish();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // This runs after onResume skipped its ad for the same flags. Setting DONE makes onAdShown
        // fire only once per action.
        if (mActiveActionState != null && (mActiveActionFlag == State.WAIT_INTERSTITIAL_AD
                                           || mActiveActionFlag == State.WAIT_NATIVE_AD)) {
            mActiveActionState.onAdShown();
            mActiveActionFlag = State.DONE;
        }

        // The banner result may arrive while the page is paused. This shows the spinner again on
        // resume only if no result has come yet.
        if (!mAdLoadFinish) {
            mAdLoadingView.setVisibility(View.VISIBLE);
        }
        if (!mPromotionIconClicked) {
            // Only a view Animation set on the icon is restarted here. onPause cancels it.
            Animation animation = mLockPromotionIcon.getAnimation();
            if (animation != null) {
                animation.start();
            }
        }

        // Preloads the native ad used when a theme is applied. If the main unit fails, the default
        // unit is tried once, with the application context.
        if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOB_AD) {
            AdManager.getInstance().loadSingleRefAdmobNativeAd(this, AdConstants.AdUnit.Native_Theme_Apply.ordinal(), new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLoadFailed() {
                    AdManager.getInstance().loadSingleRefAdmobNativeAd(App.getContext(),
                            AdConstants.AdUnit.Native_Theme_Apply_Default.ordinal(), new SimpleAdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdLoadFailed() {
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdStartLoad(boolean isPreLoad) {
                        }

                        @Override
                        public void onAdOpened() {
                        }
                    });
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdStartLoad(boolean isPreLoad) {
                }

                @Override
                public void onAdOpened() {
                }
            });
        }

        // onResume may have called finish to leave for the splash screen. In that case the page is
        // not marked as shown.
        if (!isFinishing()) {
            SharedPreferencesUtils.setBoolean(this, "KEY_MAIN_PAGED_SHOWED", true);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Loads the main banner into the view made in onCreate. On failure, the default banner
        // unit is tried once in a fresh AdView.
        AdManager.getInstance().loadAdmobBannerAd(AdConstants.AdUnit.Banner_main.ordinal(), mAdView, new SimpleAdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The first result wins. Later results leave the loading view alone.
                if (!mAdLoadFinish) {
                    mAdLoadFinish = true;
                    if (mAdLoadingView != null) {
                        mAdLoadingView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdLoadFailed() {
                super.onAdLoadFailed();
                // The failed AdView is removed and destroyed before setBannerAd adds a new one at
                // index 1. A removal error is ignored so the destroy still runs.
                if (mAdView != null) {
                    try {
                        mAdContainer.removeView(mAdView);
                    } catch (Exception ignore) {
                    }
                    mAdView.destroy();
                    mAdView = null;
                }
                setBannerAd();
                // mAdView now refers to the new view created by setBannerAd just above.
                AdManager.getInstance().loadAdmobBannerAd(AdConstants.AdUnit.Banner_main_default.ordinal(), mAdView, new SimpleAdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (!mAdLoadFinish) {
                            mAdLoadFinish = true;
                            if (mAdLoadingView != null) {
                                mAdLoadingView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAdLoadFailed() {
                        super.onAdLoadFailed();
                        // A second failure also ends loading, so the spinner does not stay up
                        // forever.
                        if (!mAdLoadFinish) {
                            mAdLoadFinish = true;
                            if (mAdLoadingView != null) {
                                mAdLoadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });

        // Without the native apply ad, the activate interstitial is preloaded instead.
        if (!BuildConfig.THEME_APPLY_USE_NATIVE_ADMOB_AD) {
            AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_active.ordinal(), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String openType = intent.getStringExtra("openType");
            boolean isLocalPush = intent.getBooleanExtra("IS_LOCAL_PUSH", false);
            // Only intents whose openType is SmartCross show the push content. A local push only
            // checks for a forced main ad.
            if (!TextUtils.isEmpty(openType) && "SmartCross".equals(openType)) {
                // Defaults to true, so a SmartCross push skips the next main ad unless its intent
                // says otherwise.
                mShowAlert = intent.getBooleanExtra("showAlert", true);
                String data = intent.getStringExtra("data");
                // Data that is not a push payload shows nothing.
                try {
                    SmartCross.show(this, DataCenter.getInstance().getGson().fromJson(data, PushMsgContentSmartCrossList.class), mContentView);
                } catch (JsonParseException ignore) {
                }
                checkIfForceShowMainAd();
            } else  if (isLocalPush) {
                checkIfForceShowMainAd();
            }
        }
    }

    /**
     * Only with feature 1 and 3 enabled, and only when the install page may not be shown, does
     * this clear any pending skip and mark the next onResume to force the main ad.
     */
    private void checkIfForceShowMainAd() {
        if (BuildConfig.ENABLE_FEATURE_1_AND_3) {
            Context context = App.getContext();
            boolean canShow = GuideInstallKikaKeyboardManager.getInstance().canShowInstallPage(context);
            if (!canShow) {
                mShowAlert = false;
                mForceShowMainAd = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the adapters and the presenter are released, so the dialog's dismiss event
        // is still logged.
        dismissDialog("activity_destroy");
        BatteryOptimizeManager.getInstance().unregisterListener(mBatteryOptimizeStatusListener);
        if (mAdView != null) {
            mAdView.destroy();
        }

        mBackAd.detach();

        if (mLockPromotionIcon != null) {
            mLockPromotionIcon.clearAnimation();
        }
        // Detaching the adapters lets the RecyclerViews drop their references to the item views.
        mThemePreviewListView.setAdapter(null);
        mThemeRecommendListView.setAdapter(null);

        mPreviewAdapter = null;
        mRecommendAdapter = null;

        // Unbinds the presenter so it stops calling back into this destroyed activity.
        mThemePresenter.unbind();
    }

    @Override
    public void onBackPressed() {
        Tracker.onEvent(getApplicationContext(), "back_click");
        // With noAd set, back always closes the page.
        if (SharedPreferencesUtils.getBoolean(this, "noAd", false)) {
            super.onBackPressed();
        } else {
            StateHolder holder = ImeStateManager.getInstance().getState(getApplicationContext());
            // A true result means the back ad consumed the press. The page stays open, and the
            // next resume skips its main ad.
            boolean showAlert = mBackAd.onBackPressed(holder.getPackageName());
            if (!showAlert) {
                super.onBackPressed();
            } else {
                mShowAlert = true;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks from the bottom button and the more-themes text both arrive here, because both
        // views use this activity as their listener.
        switch (v.getId()) {
        case R.id.btn_active:
            onBtnBottomClicked();
            break;
        case R.id.more_theme:
            onMoreThemeClick();
        default:
            break;
        }
    }

    // rebuilds the swipe stack from the current preview data and shows the activate button
    public void onThemeResetClick() {
        // The presenter rebuilds the list from the adapter's current data. The last element is
        // taken as the top card, so an empty list would throw on the next lines.
        List<Item> itemList = mThemePresenter.resetPreviewData(mPreviewAdapter.getDatas());
        // The card count is set before the adapter is given the list.
        CardConfig.initConfig(this, itemList.size());
        setPreviewAdapter(itemList);
        // The button is then reset to activate, so this relies on the last card being the activate
        // card.
        mCurrentPreviewItem = itemList.get(itemList.size() - 1);
        setBtnAsActive();

        Tracker.onEvent(this, "theme_reset");
    }

    /**
     * Uses the base context. Inserting at index 1 requires the container to hold at least one
     * child already, or addView throws.
     */
    public void setBannerAd() {
        mAdView = new AdView(getBaseContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mAdContainer.addView(mAdView, 1, layoutParams);
    }

    // switches the bottom button between activate and download as preview cards are swiped
    private void setSwipeListener() {
        // Cases, using the card left on top after a swipe: from the activate card to a theme card,
        // the button becomes Download and the theme show is logged; from one theme card to
        // another, only the show is logged; from a theme card to the activate card, the button
        // goes back to Activate.
        mOnSwipeListener = new OnSwipeListener() {

            @Override
            public void onSwipe(int swipedPos, Item item, int direction, RecyclerView.ViewHolder viewHolder) {
                // Example: the top card is the activate card and a theme card comes up. The label
                // changes once, and later theme-to-theme swipes keep it.
                if (isActiveItem(mCurrentPreviewItem) && !isActiveItem(item)) {
                    LOG.e("setBtnAsDownload");
                    setBtnAsDownload();
                    if (!BuildConfig.EMOJI) {
                        com.bralerix.event.Tracker.Extra extra = new com.bralerix.event.Tracker.Extra();
                        extra.put("name", item.pkgName);
                        extra.put("position", "" + item.mOriginPosition);
                        extra.put("groupid", DataCenter.getInstance().groupId);
                        Tracker.onCountEvent(App.getContext(), "theme_banner_show", extra);
                    }

                } else if (!isActiveItem(mCurrentPreviewItem) && !isActiveItem(item)) {
                    // The show event carries the package name, the card's original position and
                    // the group id, and is skipped in EMOJI builds.
                    if (!BuildConfig.EMOJI) {
                        com.bralerix.event.Tracker.Extra extra = new com.bralerix.event.Tracker.Extra();
                        extra.put("name", item.pkgName);
                        extra.put("position", "" + item.mOriginPosition);
                        extra.put("groupid", DataCenter.getInstance().groupId);
                        Tracker.onCountEvent(App.getContext(), "theme_banner_show", extra);
                    }
                } else if (!isActiveItem(mCurrentPreviewItem)) {
                    LOG.e("setBtnAsActive");
                    // next active
                    setBtnAsActive();
                }

                // Updated after the checks, because each case compares the previous top card with
                // the new one.
                mCurrentPreviewItem = item;
                Tracker.onEvent(getApplicationContext(), "rotation_slide");
            }

            @Override
            public void onFling(double movePercent, int swipedPos, Item item, int direction, RecyclerView.ViewHolder viewHolder) {
            }
        };
    }

    /**
     * A card is the activate card when its key equals the adapter's active preview type.
     * getEmptyItem builds such a card.
     */
    private boolean isActiveItem(Item item) {
        // A null item counts as the activate card, so the bottom button acts as "activate" before
        // any preview is known.
        return item != null ? ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW.equals(item.key) : true;
    }

    /**
     * The button starts as Activate because the first preview list holds only the activate card.
     */
    private void setBtnBottom() {
        mActive.setOnClickListener(this);
        setBtnAsActive();
    }

    private void setBtnAsActive() {
        mActive.setText(R.string.activate_theme);
        mActive.setBackgroundResource(R.drawable.btn_active);
        mActive.setTextColor(getResources().getColor(R.color.active_text_color));
    }

    /**
     * Uses the download string from the SmartCross library's resources.
     */
    private void setBtnAsDownload() {
        mActive.setText(com.smartcross.app.R.string.download);
        mActive.setTextColor(getResources().getColor(R.color.download_text_color));
        mActive.setBackgroundResource(R.drawable.btn_preview_download);
    }

    /**
     * A null item is ignored. Otherwise the opening ad is preloaded before leaving for the store
     * page with the source bottom_button.
     */
    private void onThemeItemClick(Item item) {
        if (item != null) {
            // loading opening ad for every download click
            AdManager.getInstance().loadOpeningAdIfNeeded(null);
            PackageUtil.gotoGooglePlay(getApplicationContext(), item.pkgName, "bottom_button");
        }
    }

    private void showGuide() {
        GuideHelper guideHelper = new GuideHelper();
        guideHelper.show(mGuideContainer);
    }

    private void setBtnMoreTheme() {
        mMore.setOnClickListener(this);
    }

    private void setRecommendThemesLayout() {
        // One span with horizontal orientation gives a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, LinearLayoutManager.HORIZONTAL, false);
        mThemeRecommendListView.setLayoutManager(gridLayoutManager);
        mThemeRecommendListView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.theme_item_margin)));
    }

    private void setRecommendThemesData(List<Item> themeRecommendList) {
        // A null or empty list leaves the loading indicator visible and keeps any previous
        // adapter.
        if (themeRecommendList == null || themeRecommendList.size() == 0) {
            mThemeRecommendLoading.setVisibility(View.VISIBLE);
        } else {
            // Each non-empty delivery builds a new adapter, so the click listener is set again
            // each time.
            mRecommendAdapter = new ThemeRecommendAdapter();
            mRecommendAdapter.setItems(themeRecommendList);
            mThemeRecommendListView.setAdapter(mRecommendAdapter);
            mRecommendAdapter.setOnItemClickListener(mThemeItemClickListener);
            mThemeRecommendLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Set once the presenter has delivered previews. It is only checked in setPreviewThemesLayout,
     * which runs during onCreate.
     */
    private boolean mPreviewLoaded = false;

    private void setPreviewThemesLayout() {
        OverLayCardLayoutManager layoutManager = new OverLayCardLayoutManager();
        mThemePreviewListView.setLayoutManager(layoutManager);
        mThemePreviewListView.addItemDecoration(new SpacesItemDecoration((int) getResources().getDimension(R.dimen.theme_item_preview_margin)));
        if (!mPreviewLoaded) {
            setPreviewThemesData();
        }
    }

    /**
     * Placeholder list holding only the activate card, shown until the presenter delivers real
     * previews.
     */
    private void setPreviewThemesData() {
        List<Item> previewList = new LinkedList<>();
        previewList.add(getEmptyItem());
        CardConfig.initConfig(this, previewList.size());
        setPreviewAdapter(previewList);
    }

    /**
     * Synchronized because the presenter callback and the lifecycle methods both call it. The
     * adapter is created once, and later calls replace its data.
     */
    private synchronized void setPreviewAdapter(List<Item> itemList) {
        LOG.e("preview data");
        if (mPreviewAdapter == null) {
            mPreviewAdapter = new ThemePreviewAdapter(getApplicationContext(), itemList, R.layout.item_theme_preview);
            mThemePreviewListView.setAdapter(mPreviewAdapter);
            // add a click listener for active
            mPreviewAdapter.setOnItemClickListener(new OnThemePreviewItemClickListener(this));
        }

        LOG.e(itemList.size());
        mPreviewAdapter.setDatas(itemList);

        // A single card has nothing to swipe to, so the swipe callback is only set up for two or
        // more cards.
        if (itemList.size() > 1) {
            setPreviewLayoutCallback(itemList, mPreviewAdapter);
        }
        mPreviewAdapter.notifyDataSetChanged();
    }

    private void setPreviewLayoutCallback(List<Item> listItem, CommonAdapter<Item> adapter) {
        if (mSwipeCallback == null) {
            LOG.e("preview data");
            mSwipeCallback = new SwipeCallback<>(mThemePreviewListView, adapter, listItem, mOnSwipeListener);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mSwipeCallback);
            itemTouchHelper.attachToRecyclerView(mThemePreviewListView);
        } else {
            LOG.e("update data");
            // Passes the new list to the existing callback instead of attaching a second touch
            // helper.
            mSwipeCallback.updateData(listItem);
        }
    }

    /**
     * The only data an activate card needs is its key, which isActiveItem checks.
     */
    private Item getEmptyItem() {
        Item item = new Item();
        item.key = ThemePreviewAdapter.VIEW_TYPE_ACTIVE_PREVIEW;
        return item;
    }

    /**
     * Does nothing when no dialog was kept or the weak reference was cleared. Otherwise it
     * dismisses the dialog, drops the reference and logs the reason with the app package.
     */
    private void dismissDialog(String dismissReason) {
        if (mDialog != null && mDialog.get() != null) {
            mDialog.get().dismiss();
            mDialog = null;
            com.bralerix.event.Tracker.Extra extra = new com.bralerix.event.Tracker.Extra();
            extra.put("dismiss_reason", dismissReason);
            if (App.getContext() != null) {
                extra.put("pkgName", App.getContext().getPackageName());
            }
            Tracker.onEvent(App.getContext(), "store_page_guide_install_dialog", "dismiss", extra);
        }
    }

    private void onBtnBottomClicked() {
        // Any open install dialog is closed first, so repeated taps never stack dialogs.
        dismissDialog("");
        StateHolder holder = ImeStateManager.getInstance().getState(this);
        boolean guideDialogShow = GuideInstallKikaKeyboardManager.getInstance().canShowGuideInstallDialog();
        // With keyboard status 1 and the dialog allowed, the install dialog takes priority over
        // activate and download.
        if (guideDialogShow && holder != null && holder.getStatus() == 1) {
            View.OnClickListener installClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StateHolder holder = ImeStateManager.getInstance().getState(ThemeActivity.this);
                    if (null != holder) {
                        GooglePlay.startGooglePlayByKochava(holder.getPackageName(), ThemeActivity.this, "kikatheme");
                    }
                    dismissDialog("get_it_now");
                }
            };
            View.OnClickListener closeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog("close");
                }
            };
            DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    com.bralerix.event.Tracker.Extra extra = new com.bralerix.event.Tracker.Extra();
                    if (App.getContext() != null) {
                        extra.put("pkgName", App.getContext().getPackageName());
                    }
                    Tracker.onEvent(App.getContext(), "store_page_guide_install_dialog", "show", extra);
                }
            };
            // Any exception while building the dialog is ignored, and mDialog then stays null.
            try {
                Dialog dialog = GuideInstallKikaKeyboardManager.getInstance().showGuideInstallKikaKeyboardDialog(this, onShowListener, null, null, installClickListener, closeClickListener, R.string.tap_to_install_kika);
                mDialog = new WeakReference<>(dialog);
            } catch (Exception ignore) {
            }
        } else if (isActiveItem(mCurrentPreviewItem)) {
            onActiveClick();
            Tracker.onEvent(App.getContext(), "active_click", "item_button");
        } else {
            onThemeItemClick(mCurrentPreviewItem);
            Tracker.onEvent(App.getContext(), "guess_click", "item_button");


        }
    }

    private void onMoreThemeClick() {
        // Opens the launch intent of the keyboard package from the IME state. If no launch intent
        // exists, getLaunchIntentForPackage returns null and setFlags throws, so control goes to
        // the catch.
        try {
            AdManager.getInstance().loadOpeningAdIfNeeded(null);
            StateHolder stateHolder = ImeStateManager.getInstance().getState(getApplicationContext());
            Intent intent = getPackageManager().getLaunchIntentForPackage(stateHolder.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("key_source", "theme");
            startActivity(intent);
            Tracker.onEvent(getApplicationContext(), "more_click", "item_more_open_app");
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback opens a fixed store URL in place of the app and logs a different event
            // value.
            PackageUtil.gotoGP(getApplicationContext(), "https://play.google.com/store/apps/developer?id=Sample+Studio");
            Tracker.onEvent(getApplicationContext(), "more_click", "item_more_url");
        }
    }

    @Override
    public void onActiveClick() {
        // The returned flag says whether the action now waits for an ad. onPostResume or the check
        // below finishes it.
        mActiveActionState = StateManager.getState(null);
        mActiveActionFlag = mActiveActionState.action(this);
        // cancel local push.
        ActiveNotificationService.cancel(true);
        // With noAd set, no ad will come, so an ad wait is completed at once and marked DONE.
        if (SharedPreferencesUtils.getBoolean(this, "noAd", false) && mActiveActionState != null
            && (mActiveActionFlag == State.WAIT_INTERSTITIAL_AD || mActiveActionFlag == State.WAIT_NATIVE_AD)) {
            mActiveActionState.onAdShown();
            mActiveActionFlag = State.DONE;
        }
    }

    @Override
    public void onPreviewItemLoadSuccess(List<Item> themePreviewList) {
        // The presenter's list is changed in place. The activate card is appended last, so it sits
        // on top and matches the reset to Activate.
        themePreviewList.add(getEmptyItem());
        CardConfig.initConfig(this, themePreviewList.size());
        setPreviewAdapter(themePreviewList);
        // Set after the adapter gets the real list.
        mPreviewLoaded = true;
    }

    @Override
    public void onRecommendDataLoadSuccess(List<Item> themeRecommendList) {
        setRecommendThemesData(themeRecommendList);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The theme apply request with result 2 triggers the rating prompt. If the prompt appears,
        // the next main ad is skipped.
        if (requestCode == ActivateState.REQUEST_APPLY_THEME && resultCode == 2) {
            RateHelper rateHelper = new RateHelper(getApplicationContext());
            boolean isShow = rateHelper.show(this, null);
            if (isShow) {
                mShowAlert = true;
            }
        }
    }

    /**
     * Makes the icon visible and plays the lock and unlock frame animation. A click opens the
     * promotion page, skips the next main ad, swaps in the still icon, stops later restarts and
     * preloads the opening ad.
     */
    private void processLockPromotionIcon(final ImageView view) {
        view.setVisibility(View.VISIBLE);
        final AnimationDrawable animationDrawable = (AnimationDrawable)
                                               App.getContext().getResources().getDrawable(R.drawable.anim_promotion_lock_unlock);
        if (animationDrawable != null) {
            view.setImageDrawable(animationDrawable);
            animationDrawable.start();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LockPromotionManager.showPromotionPage();
                    mShowAlert = true;
                    view.clearAnimation();
                    view.setImageResource(R.drawable.promotion_icon);
                    mPromotionIconClicked = true;
                    AdManager.getInstance().loadOpeningAdIfNeeded(null);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner while paused. onPostResume shows it again if the banner still has no
        // result.
        if (!mAdLoadFinish) {
            mAdLoadingView.setVisibility(View.GONE);
        }
        // Cancels only a view Animation set on the icon. onPostResume restarts it unless the icon
        // was clicked.
        Animation animation = mLockPromotionIcon.getAnimation();
        if (animation != null) {
            animation.cancel();
        }
    }
}
