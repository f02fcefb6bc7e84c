/*
 * Shows a dialog built from dialog_guide_to_keyboard and forwards taps on its three buttons to an
 * OnDialogListener given at construction. Each showDialog call dismisses any earlier dialog,
 * builds a fresh one, shows it and then calls onShow. Cancelling by back press or outside touch is
 * recorded through Tracker, and dismiss closes whichever dialog is current.
 */
package com.bralerix.plugin.back;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.track.Tracker;
import com.common.util.UiUtils;
import com.ikeyboard.theme.cute.galaxy.face.fruit.R;
import com.bralerix.plugin.manager.App;

public class BackDialogHelper {
    private Dialog mDialog;
    private View mBackBackground;
    private View mBackTop;
    private OnDialogListener mOnDialogListener;

    public BackDialogHelper(OnDialogListener onDialogListener) {
        mOnDialogListener = onDialogListener;
    }

    /**
     * Button taps only notify the listener and never close the dialog, so the listener must call
     * dismiss when it wants it gone. A null listener makes every tap do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    if (mOnDialogListener != null) {
                        mOnDialogListener.onPositiveBtnClicked();
                    }
                    break;
                case R.id.btn_not:
                    if (mOnDialogListener != null) {
                        mOnDialogListener.onNegativeBtnClicked();
                    }
                    break;
                case R.id.ic_delete:
                    if (mOnDialogListener != null) {
                        mOnDialogListener.onCloseBtnClicked();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the new dialog in mDialog itself, replacing any earlier reference, and applies both
     * background drawables through UiUtils before wiring the buttons.
     */
    private Dialog buildDialog(Context context) {
        mDialog = new Dialog(context, R.style.MyDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_to_keyboard, null);
        mDialog.setContentView(contentView);
        mBackBackground = contentView.findViewById(R.id.back_background);
        mBackTop = contentView.findViewById(R.id.back_top);
        UiUtils.setBackgroundByGlide(context,R.drawable.back_background, mBackBackground);
        UiUtils.setBackgroundByGlide(context,R.drawable.back_top, mBackTop);
        View btnOk = contentView.findViewById(R.id.btn_ok);
        TextView btnNot = contentView.findViewById(R.id.btn_not);
        View btnClose = contentView.findViewById(R.id.ic_delete);
        if (mOnClickListener != null) {
            btnOk.setOnClickListener(mOnClickListener);
            btnNot.setOnClickListener(mOnClickListener);
            btnClose.setOnClickListener(mOnClickListener);
        }
        return mDialog;
    }

    public boolean showDialog(Context context, DialogInterface.OnDismissListener listener) {
        // Dismissing the old dialog first keeps dialogs from stacking when showDialog is called
        // again while one is open.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = buildDialog(context);
        // An outside touch cancels the dialog, which runs the cancel listener below and then the
        // dismiss listener, if one was given.
        mDialog.setCanceledOnTouchOutside(true);
        if(listener != null){
            mDialog.setOnDismissListener(listener);
        }
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                Tracker.onEvent(App.getContext(),"back_dialog_cancel");
            }
        });
        mDialog.show();
        if(mOnDialogListener != null){
            mOnDialogListener.onShow();
        }
        return true;
    }

    /**
     * Does nothing before the first showDialog call; afterwards it dismisses the most recently
     * built dialog.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface OnDialogListener {
        void onPositiveBtnClicked();
        void onNegativeBtnClicked();
        void onCloseBtnClicked();
        void onShow();
    }
}
