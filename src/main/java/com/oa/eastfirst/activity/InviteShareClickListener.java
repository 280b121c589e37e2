/*
 * Click handler for the invite share button that opens the cached HTML from the bonus response.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;
import android.view.View;

import com.oa.eastfirst.util.AppUtils;

class InviteShareClickListener implements View.OnClickListener {

    final InviteFriendActivity activity;

    InviteShareClickListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // cachedText stays empty until InviteBonusResponseHandler stores it, so a click before
        // that reply, or after a failed one, shows the network error toast.
        if (!TextUtils.isEmpty(activity.cachedText)) {
            activity.openHtml(activity.cachedText);
        } else {
            AppUtils.showToast("网络连接失败");
        }
    }
}
