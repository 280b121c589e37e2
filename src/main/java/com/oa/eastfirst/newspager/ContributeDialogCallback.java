package com.oa.eastfirst.newspager;

import android.content.Intent;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.IntegralActivity;
import com.oa.eastfirst.dialog.ContributeDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.util.AppUtils;

/**
 * On confirm, opens IntegralActivity with the pager's url; cancel does nothing.
 */
class ContributeDialogCallback implements ContributeDialog.ContributeDialogListener {

    final UserCenterPager pager;

    ContributeDialogCallback(UserCenterPager pager) {
        this.pager = pager;
    }

    @Override
    public void onConfirm() {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // The account name is appended only when online, to the passed url, not the stored one;
        // offline, the url is passed as stored, which may be null.
        String url = pager.url;
        if (accountManager.isOnLine()) {
            LoginInfo info = accountManager.getCurrentLoginInfo(AppUtils.getContext());
            String account = info.getAccount();
            url = pager.url + "?accountname=" + account;
        }

        Intent integralIntent = new Intent(AppUtils.getContext(), IntegralActivity.class);
        integralIntent.putExtra("url", url);
        pager.activity.startActivity(integralIntent);
    }

    @Override
    public void onCancel() {
    }
}
