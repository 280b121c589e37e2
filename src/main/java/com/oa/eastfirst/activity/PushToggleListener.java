/*
 * Flips the notify_toggle preference on each click, then makes the report, the settings icon and
 * the push state follow the new value.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.PreloadUtil;
import com.oa.eastfirst.util.helper.ReportHelper;

class PushToggleListener implements View.OnClickListener {
    final SettingActivity activity;

    PushToggleListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // notifyToggle holds the value from before the click; with nothing stored it reads true,
        // so the first click turns push off.
        boolean notifyToggle = PrefUtils.get(AppUtils.getContext(), "notify_toggle", Boolean.valueOf(true));
        PrefUtils.put(AppUtils.getContext(), "notify_toggle", Boolean.valueOf(!notifyToggle));
        // The branch tests the old value, so false here means push was off and is now being turned
        // on, and PreloadUtil.resume restarts it.
        if (!notifyToggle) {
            ReportHelper.report("Push", "on");
            // Uses the night icon while isNightMode is set. The off icon has a single
            // variant.
            if (BaseApplication.isNightMode) {
                activity.pushToggleImage.setImageDrawable(activity.pushOnNightDrawable);
            } else {
                activity.pushToggleImage.setImageDrawable(activity.pushOnDrawable);
            }

            PreloadUtil.resume(activity);
        } else {
            ReportHelper.report("Push", "off");
            activity.pushToggleImage.setImageDrawable(activity.pushOffDrawable);
            // 设置不推送消息
            cn.jpush.android.api.JPushInterface.stopPush(activity);
        }
    }
}
