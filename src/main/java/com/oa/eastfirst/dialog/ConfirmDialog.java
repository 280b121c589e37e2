/*
 * A dialog with a message and two buttons. Their texts default to the login prompt and can be
 * replaced before the dialog is shown. Both buttons dismiss the dialog before calling out, so a
 * listener that opens another screen or dialog does not leave this one on top. The two
 * setOnConfirmListener overloads fill separate fields, so both listeners can be set at once.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

/**
 * Two-button dialog: a message, a confirm and a cancel button. Without setMessage it asks the
 * user to log in (its first use). Either button closes it after telling the listener(s).
 */
public class ConfirmDialog extends Dialog {

    /** Told when the confirm button is tapped. */
    public interface OnConfirmListener {
        void onSureClick(View v);
    }

    /** Told of confirm (OnLogin) and cancel (OnCancel). */
    public interface ConfirmDialogListener {
        void OnLogin();

        void OnCancel();
    }

    private final TextView messageView;
    private final TextView confirmView;
    private final TextView cancelView;
    private OnConfirmListener onConfirmListener;
    private ConfirmDialogListener confirmDialogListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.H4Dialog);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.confirm_dialog);
        messageView = (TextView) findViewById(R.id.confirm_message);
        confirmView = (TextView) findViewById(R.id.confirm_ok);
        cancelView = (TextView) findViewById(R.id.confirm_cancel);
        // These are the default texts for the login use. setMessage, setConfirmText and
        // setCancelText replace them.
        messageView.setText("登录后分享可获得积分奖励，是否立即登录？");
        confirmView.setText("登录");
        cancelView.setText("暂不登录");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm calls OnConfirmListener first, then ConfirmDialogListener.OnLogin.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onSureClick(v);
                }
                if (confirmDialogListener != null) {
                    confirmDialogListener.OnLogin();
                }
            }
        });
        // Cancel reaches only ConfirmDialogListener, so an OnConfirmListener hears nothing.
        // Closing the dialog any other way calls neither listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmDialogListener != null) {
                    confirmDialogListener.OnCancel();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    /**
     * This overload sets the listener told of both buttons. It does not replace an
     * OnConfirmListener set through the other overload.
     */
    public void setOnConfirmListener(ConfirmDialogListener listener) {
        this.confirmDialogListener = listener;
    }
}
