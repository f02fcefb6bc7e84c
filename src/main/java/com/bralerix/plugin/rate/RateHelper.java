/*
 * Shows a one-time rating prompt dialog. show() first checks a persisted shown flag and network
 * connectivity, then builds a fresh dialog and sets the flag on a worker thread, so the prompt is
 * not offered again even if the user only closes it. The dialog's three controls share one click
 * listener that dismisses the dialog and then opens the app's store page, opens an email composer
 * for feedback, or just closes. The instance and static checkShowCondition apply the same two
 * tests, the static one for callers without a helper.
 */
package com.bralerix.plugin.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.track.Tracker;
import com.common.util.NetworkTools;
import com.common.util.PackageUtil;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.manager.App;

public class RateHelper {
    private SharedPreferences mSharedPreference;
    /**
     * The dialog currently on screen; show replaces it and the click listener dismisses it through
     * this field.
     */
    private Dialog mRateDialog;

    public RateHelper(Context context) {
        mSharedPreference = SharedPreferenceUtil.getDefault(context);
    }

    private Dialog buildDialog(Context context) {
        mRateDialog = new Dialog(context, R.style.MyDialog);
        // Reuses the install-guide layout and overwrites its title and button texts with the
        // rating strings.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_install, null);
        mRateDialog.setContentView(contentView);
        View buttonOK = contentView.findViewById(R.id.btn_ok);
        TextView textTitle = contentView.findViewById(R.id.rate_title);
        TextView textOK = contentView.findViewById(R.id.btn_ok_text);
        TextView textNot = contentView.findViewById(R.id.btn_not);
        View buttonClose = contentView.findViewById(R.id.ic_delete);
        textTitle.setText(R.string.rate_title_1);
        textOK.setText(R.string.rate_ok_1);
        textNot.setText(R.string.rate_not_1);

        // One listener serves all three views and branches on the clicked view's id.
        View.OnClickListener listener = getClickListener();
        buttonOK.setOnClickListener(listener);
        textNot.setOnClickListener(listener);
        buttonClose.setOnClickListener(listener);
        return mRateDialog;
    }

    private void showDialog(final Context context, DialogInterface.OnDismissListener dismissListener) {
        // Dismisses any earlier dialog first, so repeated calls leave only one on screen.
        if (mRateDialog != null) {
            mRateDialog.dismiss();
        }

        mRateDialog = buildDialog(context);
        // Outside touches are ignored; the dialog closes through its controls or the back key,
        // which cancels it.
        mRateDialog.setCanceledOnTouchOutside(false);
        // The dismiss listener fires for every close path, since both button dismissals and
        // back-key cancels end in a dismiss.
        if (dismissListener != null) {
            mRateDialog.setOnDismissListener(dismissListener);
        }
        mRateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Tracker.onEvent(App.getContext(), "rate_cancel");
            }
        });
        mRateDialog.show();
    }

    public boolean show(Context context, DialogInterface.OnDismissListener dismissListener) {
        // Returns false without building a dialog or recording anything.
        if (!checkShowCondition()) {
            return false;
        }
        showDialog(context, dismissListener);
        // The flag is written only after the dialog has been shown.
        recordShowState();
        Tracker.onEvent(context, "rate_show");
        return true;
    }

    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch dismisses before acting, so the dialog is gone before the store or
                // email screen opens; other ids fall through with no effect.
                switch (v.getId()) {
                    case R.id.btn_ok:
                        if (mRateDialog != null) {
                            mRateDialog.dismiss();
                        }
                        Tracker.onEvent(App.getContext(), "rate_ok");
                        // Uses the app's own package name, so the store opens this app's page.
                        PackageUtil.gotoGooglePlay(App.getContext(), App.getContext().getPackageName(), "theme_rate");
                        break;
                    case R.id.btn_not:
                        if (mRateDialog != null) {
                            mRateDialog.dismiss();
                        }
                        Tracker.onEvent(App.getContext(), "rate_not");
                        openEmail();
                        break;
                    case R.id.ic_delete:
                        if (mRateDialog != null) {
                            mRateDialog.dismiss();
                        }
                        Tracker.onEvent(App.getContext(), "rate_close");
                        break;
                }
            }
        };
    }

    public boolean checkShowCondition() {
        // The flag is checked before the network, so once shown, connectivity is never queried.
        boolean rateShowed = mSharedPreference.getBoolean("com.kikatech.theme.shared.preference.key.RATE", false);
        if (rateShowed) {
            return false;
        }
        boolean isNetworkConnected = NetworkTools.isNetworkConnected(App.getContext());
        if (!isNetworkConnected) {
            return false;
        }
        return true;
    }

    /**
     * Reads the default preferences of the given context but checks the network through the
     * application context.
     */
    public static boolean checkShowCondition(Context context) {
        SharedPreferences sharedPreference = SharedPreferenceUtil.getDefault(context);
        boolean rateShowed = sharedPreference.getBoolean("com.kikatech.theme.shared.preference.key.RATE", false);
        if (rateShowed) {
            return false;
        }
        boolean isNetworkConnected = NetworkTools.isNetworkConnected(App.getContext());
        if (!isNetworkConnected) {
            return false;
        }
        return true;
    }

    private void recordShowState() {
        // The synchronous commit runs on the work thread rather than the caller's thread.
        App.commitInWorkThread(new Runnable() {
            @Override
            public void run() {
                mSharedPreference.edit().putBoolean("com.kikatech.theme.shared.preference.key.RATE", true).commit();
            }
        });
    }

    private void openEmail() {
        try {
            Uri uri = Uri.parse("mailto:feedback@mail.example");
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; NEW_TASK is needed
            // because the application context, not an activity, starts it.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            App.getContext().startActivity(intent);
        } catch (Exception e) {
            // No email client installed
            Toast.makeText(App.getContext(), "There is no email client in your app!", Toast.LENGTH_SHORT).show();
        }
    }
}
