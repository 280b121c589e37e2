/*
 * Builds a small dialog from the contribute layout and exposes its title and two buttons through
 * getters, so the caller fills in all texts after construction. Each button first closes the
 * dialog and then calls the matching listener method, if one is set. setListener may be called any
 * time before a click.
 */
package com.oa.eastfirst.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

/**
 * Promotion dialog of the "Mine" tab: a title and two buttons whose texts the caller sets.
 * Either button closes it after telling the listener.
 */
public class ContributeDialog extends Dialog {

    public interface ContributeDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final TextView titleView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    /**
     * Null until setListener is called; a click with no listener only closes the dialog.
     */
    private ContributeDialogListener listener;

    public ContributeDialog(Activity activity) {
        super(activity, R.style.H4Dialog);
        setContentView(R.layout.contribute_dialog);
        titleView = (TextView) findViewById(R.id.contribute_title);
        confirmButton = (TextView) findViewById(R.id.contribute_confirm);
        cancelButton = (TextView) findViewById(R.id.contribute_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so it is already gone if the
                // listener opens another screen or dialog.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public void setListener(ContributeDialogListener listener) {
        this.listener = listener;
    }
}
