/*
 * Process-wide singleton that decides when a keyboard install guide page and dialog may be shown,
 * builds those dialogs, and loads and shows a native exit ad. Show history is kept in default
 * shared preferences as one "count|firstTimeMillis" string. logInstallShowTimeAndCount writes that
 * string, canShowInstallPage and isOverNoShowTimePeriod read it, and clearInstallPageShowTimeLog
 * resets it. For the ad, loadGuideInstallExitAd is meant to run first, then hasGuideInstallAd,
 * then showGuideInstallAd. The ad path tries a primary unit and falls back to a default unit.
 */
package com.bralerix.plugin.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.SimpleAdListener;

public class GuideInstallKikaKeyboardManager {
    private static GuideInstallKikaKeyboardManager sInstance = null;
    /**
     * Held in memory only, so it resets to false when the process restarts. It is only reported
     * when ENABLE_FEATURE_1_AND_3 is on.
     */
    private boolean mShowGuideInstallDialog = false;

    /**
     * The AdUnit enum ordinals serve as the int unit ids that AdManager takes.
     */
    private final int mGuideExitAdUnit = AdConstants.AdUnit.Native_Guide_Exit.ordinal();
    private final int mGuideExitAdUnitDefault = AdConstants.AdUnit.Native_Guide_Exit_Default.ordinal();

    private GuideInstallKikaKeyboardManager() {
    }

    public static synchronized GuideInstallKikaKeyboardManager getInstance() {
        if (sInstance == null)
            sInstance = new GuideInstallKikaKeyboardManager();
        return sInstance;
    }

    /**
     * 是否可以展示安装引导页
     */
    public boolean canShowInstallPage(Context context) {
        // Empty, malformed or non-numeric history allows the page. Otherwise the stored count must
        // be below 2 and the first show must be within the last 24 hours. Example: "1|T" with T
        // two hours ago gives 1+1=2, which is not over 2, and the window is not passed, so the
        // page may show. "2|T" gives 3>2, so it may not. "1|T" with T 25 hours ago is past the
        // window, so it may not.
        boolean canShow = true;

        if (BuildConfig.ENABLE_FEATURE_1_AND_3) {
            String dataStr = getShowTimeHistory(context);
            String[] array = parseShowTimeCount(dataStr);

            if (TextUtils.isEmpty(array[0]) || TextUtils.isEmpty(array[1])) {
                return canShow;
            }
            int count;
            try {
                count = Integer.parseInt(array[0]);
            } catch (Exception ex) {
                return canShow;
            }
            long time = System.currentTimeMillis();

            final boolean overMaxShowTime = count + 1 > 2;
            final boolean overNoShowTimePeriod = isOverNoShowTimePeriod(context, time);

            canShow = !overMaxShowTime && !overNoShowTimePeriod;
        }

        return canShow;
    }

    /**
     * 是否超过了不展示时间段
     */
    public boolean isOverNoShowTimePeriod(Context context, long curtime) {
        // Defaults to true, so missing history or an unparseable timestamp counts as past the
        // window.
        boolean overNoShowTimePeriod = true;
        String dataStr = getShowTimeHistory(context);
        String[] array = parseShowTimeCount(dataStr);
        if (!TextUtils.isEmpty(array[0]) && !TextUtils.isEmpty(array[1])) {
            long time = 0;
            try {
                time = Long.parseLong(array[1]);
                // 1000*60*60*24 = 86,400,000 ms fits in an int. A timestamp in the future gives a
                // negative difference and therefore counts as within the window.
                if (curtime - time <= (1000 * 60 * 60 * 24)) {
                    overNoShowTimePeriod = false;
                }
            } catch (Exception ignored) {
                overNoShowTimePeriod = true;
            }
        }
        return overNoShowTimePeriod;
    }


    /**
     * Returns null when preferences are unavailable or the key has never been written.
     */
    private String getShowTimeHistory(Context context) {
        String dataStr = null;
        SharedPreferences prefs = SharedPreferenceUtil.getDefault(context);
        if (prefs != null) {
            dataStr = prefs.getString("key_install_page_show_history", null);
        }
        return dataStr;
    }

    public void setShowGuideInstallDialog(boolean show) {
        mShowGuideInstallDialog = show;
    }

    /**
     * 是否可以展示安装引导弹窗
     */
    public boolean canShowGuideInstallDialog() {
        // The in-memory flag is ignored unless ENABLE_FEATURE_1_AND_3 is on.
        boolean canShow = false;
        if (BuildConfig.ENABLE_FEATURE_1_AND_3) {
            canShow = mShowGuideInstallDialog;
        }
        return canShow;
    }

    /**
     * 更新展示时间、展示次数日志
     */
    public void logInstallShowTimeAndCount(Context context) {
        // Without preferences nothing is recorded.
        SharedPreferences prefs = SharedPreferenceUtil.getDefault(context);
        if (prefs == null) {
            return;
        }
        String dataStr = null;
        long time;
        time = System.currentTimeMillis();
        dataStr = prefs.getString("key_install_page_show_history", null);
        // The count is incremented but the original timestamp is kept, so the 24-hour window runs
        // from the first show. For example, "1|T" becomes "2|T". A non-numeric count or a string
        // without '|' makes Integer.parseInt throw, and the history resets.
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                String[] array = parseShowTimeCount(dataStr);
                dataStr = constructShowTimeCountData(Integer.parseInt(array[0]) + 1, array[1]);
            } catch (Exception ignore) {
                dataStr = null;
            }
        }
        // Covers both a first show and a reset after bad data, writing "1|now".
        if (TextUtils.isEmpty(dataStr)) {
            dataStr = constructShowTimeCountData(1, Long.toString(time));
        }
        prefs.edit().putString("key_install_page_show_history", dataStr).apply();
    }

    /**
     * 清除安装页展示历史
     */
    public void clearInstallPageShowTimeLog(Context context) {
        SharedPreferences prefs = SharedPreferenceUtil.getDefault(context);
        if (prefs != null) {
            // An empty string is read as no history by both parseShowTimeCount and
            // logInstallShowTimeAndCount.
            prefs.edit().putString("key_install_page_show_history", "").apply();
        }
    }

    /**
     * Splits at the first '|'. p > 0 requires a non-empty count part, so "|5" or a string with no
     * '|' yields {null, null}. "3|5000" yields {"3", "5000"}. The time part may itself contain
     * further '|' characters.
     */
    private String[] parseShowTimeCount(String showTimeCountString) {
        String[] array = {null, null};
        if (!TextUtils.isEmpty(showTimeCountString)) {
            try {
                int p = showTimeCountString.indexOf("|");
                if (p > 0) {
                    array[0] = showTimeCountString.substring(0, p);
                    array[1] = showTimeCountString.substring(p + 1);
                }
            } catch (Exception ignore) {
                array[0] = null;
                array[1] = null;
            }
        }
        return array;
    }

    private String constructShowTimeCountData(int count, String time) {
        return Integer.toString(count) + "|" + time;
    }

    /**
     * Returns a dialog that is already shown. Views missing from the layout are skipped.
     * textResId is a string resource id, and a value of 0 or less keeps the layout's own text.
     */
    public Dialog showGuideInstallKikaKeyboardDialog(Context context,
                                                     DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener,
                                                     View.OnClickListener onClickImgListener, View.OnClickListener onClickGetListener, View.OnClickListener onClickCloseListener, int textResId) throws Exception {
        Dialog dialog = null;
        View contentView = View.inflate(context, R.layout.dialog_guide_install_ime_splash, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
        View btnGet = contentView.findViewById(R.id.btn_get);
        View btnClose = contentView.findViewById(R.id.btn_close);
        View btnImg = contentView.findViewById(R.id.guide_install_img);
        TextView textView = contentView.findViewById(R.id.guide_install_text);
        if (btnGet != null) {
            btnGet.setOnClickListener(onClickGetListener);
        }
        if (btnImg != null) {
            btnImg.setOnClickListener(onClickImgListener);
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(onClickCloseListener);
        }
        if (textView != null && textResId > 0) {
            textView.setText(textResId);
        }
        builder.setView(contentView);
        dialog = builder.create();
        // setCanceledOnTouchOutside(true) also turns cancelable on, and setCancelable(false) then
        // turns it off. Because of that order, neither back press nor outside touches cancel the
        // dialog, and the button listeners must dismiss it. Reversing the two calls would make it
        // cancelable.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        // Both listeners are set before show() so that the show listener fires for this showing.
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnShowListener(showListener);
        dialog.show();

        return dialog;
    }


    /**
     * 展示引导页二次弹窗Dialog
     */
    public Dialog getShowGuideInstallExitDialog(Context context,
                                                DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener,
                                                View.OnClickListener onClickOkListener, View.OnClickListener onClickCancelListener) throws Exception {
        // Returns null without creating anything when SHOW_GUIDE_EXIT_AD is false, so callers must
        // handle a null dialog.
        Dialog dialog = null;
        if (BuildConfig.SHOW_GUIDE_EXIT_AD) {
            View contentView = View.inflate(context, R.layout.dialog_guide_install_exit_splash, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
            View btnOk = contentView.findViewById(R.id.btn_exit);
            View btnCancel = contentView.findViewById(R.id.btn_cancel);
            if (btnOk != null) {
                btnOk.setOnClickListener(onClickOkListener);
            }
            if (btnCancel != null) {
                btnCancel.setOnClickListener(onClickCancelListener);
            }

            builder.setView(contentView);
            dialog = builder.create();
            // Same call order as the install dialog, so this dialog also cannot be cancelled by
            // back press or an outside touch.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            dialog.show();
        }
        return dialog;
    }


    /**
     * 加载引导用户进广告
     */
    public void loadGuideInstallExitAd(Context context) {
        if (!BuildConfig.SHOW_GUIDE_EXIT_AD || context == null) {
            return;
        }
        // Only a failure of the primary unit triggers a single load of the default unit. A failure
        // of the default unit ends the attempt without retrying. The anonymous listeners capture
        // context, so it stays referenced until the loads report back.
        AdManager.getInstance().loadSingleRefAdmobNativeAd(context, mGuideExitAdUnit, new SimpleAdListener() {
            @Override
            public void onAdStartLoad(boolean isPreLoad) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdLoadFailed() {
                AdManager.getInstance().loadSingleRefAdmobNativeAd(context, mGuideExitAdUnitDefault, new SimpleAdListener() {
                    @Override
                    public void onAdStartLoad(boolean isPreLoad) {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdLoadFailed() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdClosed() {

                    }
                });
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * 当前是否有可展示的引导安装后广告
     */
    public boolean hasGuideInstallAd() {

        // True when either unit has a cached native ad, matching the two cases that
        // showGuideInstallAd can display.
        return BuildConfig.SHOW_GUIDE_EXIT_AD && (hasGuideExitAd() || hasGuideExitDefaultAd());
    }

    private boolean hasGuideExitAd() {
        return AdManager.getInstance().hasCachedNativeAd(mGuideExitAdUnit);
    }

    private boolean hasGuideExitDefaultAd() {
        return AdManager.getInstance().hasCachedNativeAd(mGuideExitAdUnitDefault);
    }

    /**
     * 展示安装后广告
     */
    public void showGuideInstallAd(Activity activity, int requestCode) {
        // The primary unit is preferred over the default unit. If neither has a cached ad, nothing
        // is shown, and requestCode is passed through for the activity result.
        if (BuildConfig.SHOW_GUIDE_EXIT_AD && activity != null) {
            if (hasGuideExitAd()) {
                AdManager.getInstance().showNativeAdForResult(mGuideExitAdUnit, activity, null, requestCode);
            } else if (hasGuideExitDefaultAd()) {
                AdManager.getInstance().showNativeAdForResult(mGuideExitAdUnitDefault, activity, null, requestCode);
            }
        }
    }

}
