/*
 * Sets up a ConfirmDialog that a touch outside does not close, and gives its two buttons fixed
 * confirm and cancel texts.
 */
package com.oa.eastfirst.dialog;

import android.content.Context;

/**
 * Confirm dialog of the login screen (message set with setMessage). OnLogin = confirm,
 * OnCancel = cancel (listener set with setOnConfirmListener).
 */
public class LoginConfirmDialog extends ConfirmDialog {

    /** Same callbacks as ConfirmDialog.ConfirmDialogListener, so setOnConfirmListener accepts it. */
    public interface ConfirmDialogListener extends ConfirmDialog.ConfirmDialogListener {
    }

    public LoginConfirmDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        setConfirmText("确定");
        setCancelText("取消");
    }
}
