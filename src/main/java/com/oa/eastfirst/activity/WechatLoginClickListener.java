/*
 * Click handler for WeChat login that shows a short toast when offline, or calls loginByType(4)
 * and marks the login as third-party when a network is available.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.helper.ReportHelper;

class WechatLoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    WechatLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("wechatLogin", null);
        // Reported before the network check, so refused clicks are counted too.
        if (!com.oa.eastfirst.util.NetworkUtil.isNetworkAvailable(activity)) {
            MToast.showToast(activity, "网络未连接", Toast.LENGTH_SHORT);
        } else {
            activity.loginByType(4);
            // The thirdPartyLogin flag is set only on the online path and only after
            // loginByType(4) returns, so an offline click leaves it unchanged.
            activity.thirdPartyLogin = true;
        }
    }
}
