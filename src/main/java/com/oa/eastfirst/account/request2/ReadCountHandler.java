/*
 * Ignores the response content and, on every callback, increments a per-account counter in
 * preferences when the account is online.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.util.Log;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

public class ReadCountHandler extends MessageResponseHandler {

    public ReadCountHandler(Context context) {
        super(context);
    }

    @Override
    public void onResponse(String result) {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getAppContext());
        if(accountManager.isOnLine()) {
            String accid = accountManager.getAccid();
            // Example: a stored value of 4 becomes 5, and a missing key becomes 1. Failures also
            // reach onResponse as null, so they are counted too.
            int readCount = PrefUtils.getInt(AppUtils.getAppContext(), "read_count"+accid, 0) + 1;
            Log.e("devtag", "readCount="+readCount);
            PrefUtils.putInt(AppUtils.getAppContext(), "read_count"+accid, readCount);
        }
    }

}
