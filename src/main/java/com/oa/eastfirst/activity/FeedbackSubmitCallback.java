/*
 * Builds the feedback form from fields set on the activity, posts it with a blocking
 * HttpClientHelper call, and passes the body back to the UI thread.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the pool: posts the suggestion and contact, then hands the reply to
 * handleSubmitResult on the UI thread. A failed request hands over "", which shows the failure
 * toast.
 */
class FeedbackSubmitCallback implements Runnable {
    final FeedbackActivity activity;

    FeedbackSubmitCallback(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AccountManager accountManager = AccountManager.getInstance(activity.getApplicationContext());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Read from the activity's fields as they are when the task runs, not when it was created.
        params.add(new BasicNameValuePair("suggestion", activity.suggestion));
        params.add(new BasicNameValuePair("contact", activity.contact));
        // With no online account the accid is sent as "0".
        params.add(new BasicNameValuePair("accid", accountManager.isOnLine() ? accountManager.getAccid() : "0"));
        params.add(new BasicNameValuePair("ime", BaseApplication.imei));
        HttpClientHelper.HttpResponse response = HttpClientHelper.post(AppUrls.feedbackUrl, params);
        // Kept final so the inner Runnable can capture it; a null response and a null body both
        // become "".
        final String json = response != null && response.getBody() != null ? response.getBody() : "";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before the result is handled, and only when it was created.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                activity.handleSubmitResult(json);
            }
        });
    }
}
