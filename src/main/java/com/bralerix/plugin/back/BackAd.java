package com.bralerix.plugin.back;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Answers back on the main screen with a dialog that offers to open the keyboard or to leave.
 */
public class BackAd implements BackDialogHelper.OnDialogListener {
    private Activity mActivity;
    private BackDialogHelper mDialogHelper;
    private String mImePackageName;

    /**
     * Nothing shows until attach() is called. After detach() back is left to the caller again.
     */
    public BackAd(Activity activity) {
        mActivity = activity;
    }

    public void attach() {
        // Each attach makes a new dialog helper, and detach dismisses it.
        mDialogHelper = new BackDialogHelper(this);
    }

    public void detach() {
        if (mDialogHelper != null) {
            mDialogHelper.dismiss();
            mDialogHelper = null;
        }
    }

    /**
     * Returns whether the dialog was shown; without a keyboard package back is left to the caller.
     */
    public boolean onBackPressed(String imePackageName) {
        // Returns false before attach, after detach, or with an empty package.
        if (mDialogHelper == null || TextUtils.isEmpty(imePackageName)) {
            return false;
        }
        // Kept for the positive button, which opens this package.
        mImePackageName = imePackageName;
        return mDialogHelper.showDialog(mActivity, null);
    }

    @Override
    public void onPositiveBtnClicked() {
        mDialogHelper.dismiss();
        // With no launch intent for the package, the dialog just closes.
        Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(mImePackageName);
        if (intent != null) {
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onNegativeBtnClicked() {
        mDialogHelper.dismiss();
        mActivity.finish();
    }

    @Override
    public void onCloseBtnClicked() {
        mDialogHelper.dismiss();
    }

    @Override
    public void onShow() {
    }
}
