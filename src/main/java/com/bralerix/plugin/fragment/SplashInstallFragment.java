/*
 * Runs the splash install screen: it inflates a SplashInstallView, picks a presenter from the
 * launching intent and passes lifecycle calls on to that presenter. onBackPressed and
 * showExitInstallDialog return a boolean telling whether they put up a prompt to install the
 * keyboard package or a guide-install ad. The dialog methods share mDialogRecentlyShown, a
 * ten-second CountDownTimer and a weak reference to the current dialog. Dismissing a dialog
 * restarts the view animation and starts the timer, and the timer then clears the flag.
 * onViewCreated must run before any dialog can be dismissed, because the timer is created there.
 */
package com.bralerix.plugin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.track.Tracker;
import com.common.ui.base.presenter.IPresenter;
import com.common.util.GooglePlay;
import com.common.util.PackageUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.manager.DataCenter;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.presenter.promotion.PromotionPresenter;
import com.bralerix.plugin.presenter.push.KeyboardNotInstallPushPresenter;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import java.lang.ref.WeakReference;

import net.afpro.prmotion.SettingsActivity;

public class SplashInstallFragment extends Fragment {

    /**
     * Picked once by getPresenter in onCreateView, then driven by onViewCreated, onResume, onPause
     * and onDestroy.
     */
    private IPresenter mPresenter;

    private SplashInstallView mRootView;

    /**
     * Local copy of the stored "install dialog shown" preference, read again on every
     * onBackPressed call.
     */
    private boolean mInstalledDialogShown;

    /**
     * Set when onBackPressed shows the install dialog. While it is true, later back presses show
     * nothing. mCountDownTimer clears it ten seconds after that dialog is dismissed.
     */
    private boolean mDialogRecentlyShown;

    /**
     * Created once in setCountDownTimer, started by each dialog's dismiss listener and cancelled
     * in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Weak, so this fragment does not keep a dialog alive on its own; null when no dialog is
     * tracked.
     */
    private WeakReference<Dialog> mDialog = null;

    /**
     * Allows showExitInstallDialog to succeed only once per fragment instance.
     */
    private boolean mHasShowedExitDialog = false;

    public static SplashInstallFragment newInstance() {
        return new SplashInstallFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied; the cast
        // requires the layout's root element to be a SplashInstallView.
        mRootView = (SplashInstallView) inflater.inflate(R.layout.splash_install_view, null);
        // Must come after mRootView is assigned, because every presenter is built with the root
        // view.
        mPresenter = getPresenter();
        View settingBtn = mRootView.findViewById(R.id.btn_setting);
        settingBtn.setVisibility(View.VISIBLE);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onCreate();
        // The timer has to exist before any dismiss listener calls mCountDownTimer.start().
        setCountDownTimer();
        if (KeyboardInstallNotificationService.getKeyboardInstallDialogSharedPreference(getContext())) {
            // 因为是应用的后面弹广告，所以预加载
            GuideInstallKikaKeyboardManager.getInstance().loadGuideInstallExitAd(getContext());
        }
    }

    /**
     * Chooses a presenter. With no activity, it builds a PromotionPresenter on the fragment
     * context. If the intent's "data" extra is non-empty and parses as a
     * PushMsgContentSmartCrossList, it builds a KeyboardNotInstallPushPresenter. In every other
     * case it builds a PromotionPresenter on the application context. For example, an empty or
     * missing extra goes straight to the promotion presenter.
     */
    private IPresenter getPresenter() {
        IPresenter presenter;
        Activity activity = getActivity();
        if (activity == null) {
            presenter = new PromotionPresenter(mRootView, getContext());
            return presenter;
        }
        Intent intent = activity.getIntent();
        String pushMsg = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(pushMsg)) {
            Gson gson = DataCenter.getInstance().getGson();
            PushMsgContentSmartCrossList data = null;
            try {
                // A null result is handled the same way as a parse failure and falls through to
                // the promotion presenter.
                data = gson.fromJson(pushMsg, PushMsgContentSmartCrossList.class);
            } catch (JsonParseException e) {
                // Not a push payload: the promotion presenter below takes over.
            }
            if (data != null) {
                // Blanking the extra and writing the intent back means a later call on the same
                // activity sees an empty "data" and picks the promotion presenter instead of using
                // the push again.
                intent.putExtra("data", "");
                activity.setIntent(intent);
                presenter = new KeyboardNotInstallPushPresenter(activity.getApplicationContext(), mRootView, data);
            } else {
                presenter = new PromotionPresenter(mRootView, activity.getApplicationContext());
            }
        } else {
            presenter = new PromotionPresenter(mRootView, activity.getApplicationContext());
        }
        return presenter;
    }


    /**
     * Returns true when a dialog or ad was shown. Example: the preference is false, the package is
     * missing and the flag is clear, so the install dialog appears and the result is true. A
     * second press within the window returns false. If the package is already installed, the
     * result is false. If the preference is true, the result is true only when a guide-install ad
     * is ready.
     */
    public boolean onBackPressed() {
        boolean hasDialog = false;
        // 获取保存的值看之前有没有显示过 install键盘的dialog
        mInstalledDialogShown = KeyboardInstallNotificationService.getKeyboardInstallDialogSharedPreference(getContext());
        if (!mInstalledDialogShown) { // 没有显示过
            boolean isInstalled = PackageUtil.isPackageInstalled(getContext(), KeyboardInstallManager.INSTANCE.getKeyboardPkgName(getContext()));// 是否已经安装kika 键盘了
            if (!isInstalled) { // 没有安装键盘弹触发安装的dialog
                if (!mDialogRecentlyShown) { // 短时间内没有弹出过dialog
                    // Set before the dialog opens, so repeated presses while it is visible and for
                    // ten seconds after dismissal do nothing.
                    mDialogRecentlyShown = true;
                    // Paused while the dialog is up; the dismiss listener starts it again.
                    mRootView.cancelAnimation();
                    hasDialog = showNotInstallDialog();// 展示没有安装的dialog
                }
            }
        } else {// 显示过，退出时展示引导安装的广告
            if (GuideInstallKikaKeyboardManager.getInstance().hasGuideInstallAd()) {
                GuideInstallKikaKeyboardManager.getInstance().showGuideInstallAd(getActivity(), SplashActivity
                        .REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY);
                hasDialog = true;
            }
        }
        return hasDialog;
    }

    /**
     * Only creates the timer; starting it is left to the dismiss listeners. Calling this more than
     * once keeps the first instance.
     */
    private void setCountDownTimer() {
        if (mCountDownTimer == null) {
            // Duration and interval are both 10,000 ms, so onTick carries no work and only
            // onFinish matters.
            mCountDownTimer = new CountDownTimer(10 * 1000, 10 * 1000) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    mDialogRecentlyShown = false;
                }
            };
        }
    }

    /**
     * Dismisses any tracked dialog first, so at most one is referenced. Returns false only when
     * there is no activity. If building the dialog throws, the exception is printed and true is
     * still returned.
     */
    public boolean showNotInstallDialog() {
        dismissDialog();
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        try {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mRootView.startAnimation();
                    // The timer starts only on dismissal, so mDialogRecentlyShown stays true while
                    // the dialog is visible.
                    mCountDownTimer.start();
                    mDialog = null;
                }
            };
            // Used for the install button and possibly the image; the tracked event name depends
            // on the clicked view's id.
            View.OnClickListener installClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GooglePlay.startGooglePlayByKochava(KeyboardInstallManager.INSTANCE.getKeyboardPkgName(activity), activity);
                    dismissDialog();
                    if (view.getId() == R.id.guide_install_img) {
                        Tracker.onEvent(activity, "splash_install_dialog_click_img");
                    } else {
                        Tracker.onEvent(activity, "splash_install_dialog_click");
                    }
                }
            };
            // Acts only on clicks from btn_close; any other view wired here is ignored.
            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getId() == R.id.btn_close) {
                        dismissDialog();
                        Tracker.onEvent(activity, "splash_install_dialog_close");
                    }
                }
            };
            // Unlike installClickListener, this one leaves the dialog open after sending the user
            // to the package.
            View.OnClickListener imgClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GooglePlay.startGooglePlayByKochava(KeyboardInstallManager.INSTANCE.getKeyboardPkgName(activity), activity);
                    Tracker.onEvent(activity, "splash_install_dialog_click_img");
                }
            };

            Dialog dialog = GuideInstallKikaKeyboardManager.getInstance().showGuideInstallKikaKeyboardDialog(
                    activity,
                    null, dismissListener,
                    imgClickListener,
                    installClickListener,
                    cancelClickListener, -1);
            mDialog = new WeakReference<>(dialog);
            Tracker.onEvent(activity, "splash_install_dialog_show");
            // After this is written, onBackPressed takes its ad branch instead of showing this
            // dialog again.
            KeyboardInstallNotificationService.setKeyboardInstallDialogSharedPreference(activity, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns false without showing anything when the exit dialog already appeared in this
     * fragment or there is no activity. Otherwise the result is whether the manager produced a
     * dialog.
     */
    public boolean showExitInstallDialog() {
        dismissDialog();
        final Activity activity = getActivity();
        if (mHasShowedExitDialog || activity == null) {
            return false;
        }
        try {
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mRootView.startAnimation();
                    mCountDownTimer.start();
                    mDialog = null;
                }
            };
            View.OnClickListener exitClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    Tracker.onEvent(activity, "splash_install_exit_dialog_click_exit");
                    // Dismisses first, then finishes the host activity.
                    activity.finish();
                }
            };
            View.OnClickListener cancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    Tracker.onEvent(activity, "splash_install_exit_dialog_click_cancel");
                }
            };
            Dialog dialog = GuideInstallKikaKeyboardManager.getInstance().getShowGuideInstallExitDialog(
                    activity,
                    null,
                    dismissListener,
                    exitClickListener,
                    cancelClickListener);
            // The manager may return no dialog. In that case nothing is tracked, the flags are
            // not written and false is returned.
            if (dialog != null) {
                mHasShowedExitDialog = true;
                mDialog = new WeakReference<>(dialog);
                Tracker.onEvent(activity, "splash_install_exit_dialog_show");
                KeyboardInstallNotificationService.setKeyboardInstallDialogSharedPreference(activity, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reaching this line means the flag was false on entry, so true means this call set it.
        return mHasShowedExitDialog;
    }

    /**
     * Clears the reference only when the dialog is still reachable; the dismiss listeners also
     * null mDialog.
     */
    private void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.get() != null) {
                mDialog.get().dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled so that onFinish cannot change the flag after destroy.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mPresenter.onDestroy();
        // Dismissed here so no dialog window outlives the fragment. Its dismiss listener is dropped
        // first, so it cannot start the timer and the animation again after destroy.
        if (mDialog != null && mDialog.get() != null) {
            mDialog.get().setOnDismissListener(null);
        }
        dismissDialog();
    }
}
