/*
 * Reads the phone field and, only if it is valid, asks the activity for the register status with
 * argument 0, where the send button passes 1.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 短信验证
class SmsVerifyClickListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsVerifyClickListener(SmsVerifyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readPhone();
        if (activity.isPhoneValid()) {
            SmsVerifyActivity.requestRegisterStatus(activity, 0);
        }
    }
}
