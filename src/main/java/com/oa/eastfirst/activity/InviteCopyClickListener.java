/*
 * Click handler that puts the user's invite code on the clipboard as plain text labelled "text"
 * and then shows a toast.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;

class InviteCopyClickListener implements View.OnClickListener {
    final InviteFriendActivity activity;

    InviteCopyClickListener(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied code is not stored in a field; it is built on each click from the account id
        // by AccountUtil.toInviteCode.
        cmb.setPrimaryClip(ClipData.newPlainText("text", AccountUtil.toInviteCode(activity.accountInfo.getAccid())));
        AppUtils.showToast("复制成功");
    }
}
