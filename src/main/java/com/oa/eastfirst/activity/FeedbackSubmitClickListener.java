/*
 * Order matters: readInputs first, then validateInput, and only valid input shows the progress
 * dialog and calls submitFeedback.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.ui.widget.WProgressDialog;

// 提交按钮：校验输入后在后台提交
class FeedbackSubmitClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSubmitClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readInputs();
        if (activity.validateInput()) {
            // The dialog is created on the first valid tap and reused afterwards;
            // FeedbackSubmitCallback dismisses it when the reply arrives.
            if (activity.progressDialog == null) {
                activity.progressDialog = WProgressDialog.createDialog(activity);
            }
            activity.progressDialog.show();
            activity.submitFeedback();
        }
    }
}
