package com.oa.eastfirst.dialog;

/**
 * Holder of the login prompt's listener type; the prompt itself is a ConfirmDialog.
 */
public class LoginDialog {

    /** Same callbacks as ConfirmDialog.ConfirmDialogListener, so a ConfirmDialog accepts it. */
    public interface ConfirmDialogListener extends ConfirmDialog.ConfirmDialogListener {
    }
}
