/*
 * Drives a splash screen that urges the user to install a keyboard app, choosing the logo and
 * description first from build flags and then, if a network fetch succeeds, from the keyboard
 * package that fetch resolves. The whole view and its install button both go through
 * toInstallKeyboard, which opens the store page for the current package and returns tracking
 * extras built from two persisted counters. onResume bumps one of those counters on a worker
 * thread, and onDestroy schedules a reminder notification while the package is still missing.
 * mImePkgName is shared state: it is set in the constructor, refreshed in the fetch callback, and
 * read by clicks and onDestroy.
 */
package com.bralerix.plugin.presenter.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.common.ui.base.presenter.IPresenter;
import com.common.util.GooglePlay;
import com.common.util.PackageUtil;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.ImeStateManager;
import com.kikatech.theme.core.config.model.DownloadList;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;

import retrofit2.Response;

public class PromotionPresenter implements IPresenter {

    SplashInstallView mSplashInstallView;
    private Context mContext;
    private String mImePkgName;

    public PromotionPresenter(SplashInstallView splashInstallView, Context context) {
        mSplashInstallView = splashInstallView;
        mContext = context;
        // Resolved once here so a click before the fetch callback still has a package to open.
        mImePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(context);
    }

    @Override
    public void onCreate() {
        // If the callback runs after the lines below, its logo and description replace the ones
        // the build flags set.
        fetchRecommendDownloadList();

        if (BuildConfig.EMOJI) {
            mSplashInstallView.setInstallDescription(mContext.getString(R.string.splash_install_theme_description_emoji));
        }

        // When both flags apply, this description wins because it is set after the previous one.
        if (!BuildConfig.KIKA_OR_PRO) {
            mSplashInstallView.setLogo(R.drawable.ic_logo_ikey);
            mSplashInstallView.setInstallDescription(mContext.getString(R.string.splash_install_theme_description_theme_ikey));
        }

        mSplashInstallView.setRoundImageResource(R.drawable.keyboard_preview);
        // Both listeners run the same install path and differ only in the click label sent to
        // tracking.
        mSplashInstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.Extra extra = toInstallKeyboard();
                com.common.track.Tracker.onEvent(mContext, "splash_install_click", "page_click", extra);
            }
        });
        mSplashInstallView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.Extra extra = toInstallKeyboard();
                com.common.track.Tracker.onEvent(mContext, "splash_install_click", "button_click", extra);
            }
        });
    }

    private void fetchRecommendDownloadList() {

        ThemeRepository.INSTANCE.getKeyboardInfo(new RequestManager.Callback<ResultData<DownloadList>>() {
            @Override
            public void success(Response<ResultData<DownloadList>> response, ResultData<DownloadList> data) {
                // Any missing level leaves the build-flag branding unchanged and the package name
                // untouched.
                if (data == null || data.data == null ||
                        data.data.downloadList == null) {
                    return;
                }

                ImeStateManager.getInstance().resetMainKeyboardMatchConfigs(data.data.downloadList);
                // Read again after the configs are reset so later clicks and onDestroy use the
                // name resolved from the fetched list.
                mImePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(mContext);

                int logo = 0;
                String description = mContext.getString(R.string.splash_install_theme_description_theme);

                // Each known package gets its own logo, and replace swaps every occurrence of the
                // word in the shared description; any other name keeps the text as is with the pro
                // logo.
                switch (mImePkgName) {
                    case "com.emoji.ikeyboard":
                        logo = R.drawable.ic_logo_ikey;
                        description = description.replace("Emoji ", "Ikey ");
                        mSplashInstallView.setInstallDescription(description);
                        break;
                    case "com.qisiemoji.inputmethod":
                        logo = R.drawable.ic_logo_kika_without_word;
                        description = description.replace("Emoji ", "Kika ");
                        mSplashInstallView.setInstallDescription(description);
                        break;
                    default:
                        logo = R.drawable.ic_logo_pro;
                        mSplashInstallView.setInstallDescription(description);
                        break;
                }
                mSplashInstallView.setLogo(logo);
            }
        });

    }

    /**
     * Opens the store before counting. Example: a stored click count of 2 becomes 3 in the extras
     * and is saved as 3; the resume count is reported unchanged.
     */
    private Tracker.Extra toInstallKeyboard() {
        GooglePlay.startGooglePlayByKochava(mImePkgName, mContext);
        Tracker.Extra extra = new Tracker.Extra();
        SharedPreferences preferences = SharedPreferenceUtil.getDefault(App.getContext());
        int resumeCount = preferences.getInt("install_page_count", 0);
        int clickCount = preferences.getInt("install_page_click_install_count", 0);
        clickCount++;
        extra.put("splash_install_resume_count", "" + resumeCount);
        extra.put("splash_install_click_count", "" + clickCount);
        // apply() queues the write, so the returned extras do not wait for it to reach disk.
        preferences.edit().putInt("install_page_click_install_count", clickCount).apply();
        return extra;
    }

    @Override
    public void onPause() {
        mSplashInstallView.cancelAnimation();
    }

    @Override
    public void onResume() {
        mSplashInstallView.startAnimation();
        // The preference read and synchronous commit run on the worker handler, off the calling
        // thread.
        App.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (App.getContext() != null) {
                    SharedPreferences preferences = SharedPreferenceUtil.getDefault(App.getContext());
                    if (preferences != null) {
                        int resumeCount = preferences.getInt("install_page_count", 0);
                        // Example: a stored value of 4 becomes 5; toInstallKeyboard later reports
                        // whatever value has been written by then.
                        preferences.edit().putInt("install_page_count", resumeCount + 1).commit();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Uses the latest mImePkgName, so a package resolved by the fetch is the one checked.
        if (!PackageUtil.isPackageInstalled(mContext, mImePkgName)) {
            KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        }
    }
}
