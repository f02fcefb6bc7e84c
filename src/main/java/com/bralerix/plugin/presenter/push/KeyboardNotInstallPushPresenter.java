/*
 * Fills the install splash view from a push message rather than from build flags: the pushed
 * image, a push description and a fixed logo. The install button opens the pushed ad through
 * SmartCross and records a real-time click event; a show event is sent once per onCreate. A
 * keyboard-info fetch runs alongside and, on success, swaps the logo and description to match the
 * resolved keyboard package, keeping the name only in a local variable so the click path does not
 * depend on it.
 */
package com.bralerix.plugin.presenter.push;

import android.content.Context;
import android.view.View;

import com.common.ui.base.presenter.IPresenter;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.kikatech.theme.ImeStateManager;
import com.kikatech.theme.core.config.model.DownloadList;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.SmartCross;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import retrofit2.Response;

public class KeyboardNotInstallPushPresenter implements IPresenter {

    private SplashInstallView mSplashInstallView;
    private Context mContext;
    private PushMsgContentSmartCrossList mPushMsgContentSmartCrossList;

    public KeyboardNotInstallPushPresenter(Context context, SplashInstallView splashInstallView, PushMsgContentSmartCrossList pushMsgContentSmartCrossList) {
        mContext = context;
        mSplashInstallView = splashInstallView;
        mPushMsgContentSmartCrossList = pushMsgContentSmartCrossList;
    }

    @Override
    public void onCreate() {
        // Started before the push content is applied; if its callback runs later, its logo and
        // description replace the ones set below.
        fetchRecommendDownloadList();

        mSplashInstallView.setLogo(R.drawable.ic_logo_pro);
        mSplashInstallView.setRoundImageUrl(mPushMsgContentSmartCrossList.getImpression_url());
        mSplashInstallView.setInstallDescription(mContext.getText(R.string.splash_install_theme_description_push));
        // Only the install button gets a listener here; the rest of the view has none.
        mSplashInstallView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartCross.openAd(mContext, mPushMsgContentSmartCrossList, "keyboard_not_install_push");
                trackPushClick();
            }
        });

        // Sent on every onCreate, whether or not the fetch succeeds.
        trackPushShow();
    }

    private void fetchRecommendDownloadList() {

        ThemeRepository.INSTANCE.getKeyboardInfo(new RequestManager.Callback<ResultData<DownloadList>>() {
            @Override
            public void success(Response<ResultData<DownloadList>> response, ResultData<DownloadList> data) {
                // Any missing level leaves the push branding in place.
                if (data == null || data.data == null ||
                        data.data.downloadList == null) {
                    return;
                }

                ImeStateManager.getInstance().resetMainKeyboardMatchConfigs(data.data.downloadList);
                // Kept local: clicks open the pushed ad, not a package store page, so nothing else
                // reads this name.
                String imePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(mContext);

                int logo = 0;
                String description = mContext.getString(R.string.splash_install_theme_description_theme);

                // Same mapping as the promotion splash; unknown names keep the description
                // unchanged and use the pro logo.
                switch (imePkgName) {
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

    @Override
    public void onPause() {
        mSplashInstallView.cancelAnimation();
    }

    @Override
    public void onResume() {
        // No resume counter is kept for this screen; only the animation restarts.
        mSplashInstallView.startAnimation();
    }

    @Override
    public void onDestroy() {

    }

    private void trackPushShow() {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("scenario", "keyboard_install");
        extra.put("push_id", String.valueOf(mPushMsgContentSmartCrossList.getSmart_cross_id()));
        // The show event carries the scenario and push id but not the app title.
        com.common.track.Tracker.onEventRealTime(mContext, "push", "show", "tech", extra);
    }

    private void trackPushClick() {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("push_id", String.valueOf(mPushMsgContentSmartCrossList.getSmart_cross_id()));
        // String.valueOf turns a null title into the text "null" rather than throwing.
        extra.put("app", String.valueOf(mPushMsgContentSmartCrossList.getTitle()));
        extra.put("scenario", "keyboard_install");
        com.common.track.Tracker.onEventRealTime(mContext, "push", "click", "tech", extra);
    }
}
