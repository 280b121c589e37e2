/*
 * Click handler for Sina login that reports the click first, then shows a short "网络未连接" toast when
 * offline, or calls loginByType(5) when a network is available.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.helper.ReportHelper;

class SinaLoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    SinaLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("sinaLogin", null);
        if (!com.oa.eastfirst.util.NetworkUtil.isNetworkAvailable(activity)) {
            MToast.showToast(activity, "网络未连接", Toast.LENGTH_SHORT);
        } else {
            activity.loginByType(5);
        }
    }
}
