/*
 * Click handler that opens SmsVerifyActivity with type 1 and the login screen's fromPage as
 * extras. It uses startActivity, so no result comes back, and plays a slide-in transition.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

class SmsLoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    SmsLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("from", activity.fromPage);
        intent.setClass(activity, SmsVerifyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
