/*
 * Handles the back button on the SMS verification page: a click runs the activity's onBackPressed.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 短信验证返回
class SmsVerifyBackListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsVerifyBackListener(SmsVerifyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
