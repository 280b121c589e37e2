/*
 * Click handler that opens SmsVerifyActivity with type 0 and the login screen's fromPage as
 * extras. The only difference from the SMS login handler is that type value, and it uses the same
 * slide transition.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

class SmsRegisterClickListener implements View.OnClickListener {
    final LoginActivity activity;

    SmsRegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        intent.putExtra("from", activity.fromPage);
        intent.setClass(activity, SmsVerifyActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
