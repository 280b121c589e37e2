/*
 * Runnable that fetches the sign-in status for the current account id and spreads it to the UI,
 * preferences and stored account.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class SignInfoLoadRunnable implements Runnable {

    final MainActivity activity;

    SignInfoLoadRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<>();
        // The only request parameter is accid, taken from AccountManager for this activity.
        params.add(new BasicNameValuePair("accid", AccountManager.getInstance(activity).getAccid()));
        HttpClientHelper.HttpResponse response = HttpClientHelper.request(AppUrls.signInfoUrl, params);
        // A null response, or empty content, leaves everything
        // unchanged.
        if (response != null) {
            String content = response.getContent();
            if (!android.text.TextUtils.isEmpty(content)) {
                // The body is parsed as a whole AccountInfo, and only its SignInfo is used below.
                AccountInfo accountInfo = new com.google.gson.Gson().fromJson(content, AccountInfo.class);
                final SignInfo signInfo = accountInfo.getSignInfo();
                // The panel update is posted to the main thread because this runnable also makes
                // the network call.
                AppUtils.runOnMainThread(new SignStatusUpdateRunnable(this, signInfo));
                // The fetch time in milliseconds is stored under "is_first_open_sign" after every
                // non-empty response.
                PrefUtils.putLong(AppUtils.getContext(), "is_first_open_sign", System.currentTimeMillis());
                AccountInfo currentInfo = AccountManager.getInstance(activity).getAccountInfo();
                // The new sign info is merged into the stored account and saved only when an
                // account is already loaded; otherwise only the UI and preference change.
                if (currentInfo != null) {
                    currentInfo.setSignInfo(accountInfo.getSignInfo());
                    AccountManager.getInstance(activity).saveAccount(activity, currentInfo, 0);
                }
            }
        }
    }
}
