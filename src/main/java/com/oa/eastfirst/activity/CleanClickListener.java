/*
 * Each click inflates a fresh dialog and wires its two buttons; the confirm handler gets this
 * listener, not the activity, and later reaches the activity and its list through
 * cleanListener.activity.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

/**
 * The "清空" title-bar button: asks for confirmation before the reading history is cleared.
 * Confirm runs ClearHistoryConfirmListener, cancel DialogDismissListener.
 */
class CleanClickListener implements View.OnClickListener {
    final HistoryReadActivity activity;

    CleanClickListener(HistoryReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_clean_history, null);
        // A new Dialog per click, so each shown dialog is tied to the listeners built with it.
        Dialog dialog = new Dialog(activity, R.style.WeslyDialog);
        dialog.setContentView(dialogView);
        dialogView.findViewById(R.id.clean_history_ok).setOnClickListener(new ClearHistoryConfirmListener(this, dialog));
        dialogView.findViewById(R.id.clean_history_cancel).setOnClickListener(new DialogDismissListener(this, dialog));
        dialog.show();
    }
}
