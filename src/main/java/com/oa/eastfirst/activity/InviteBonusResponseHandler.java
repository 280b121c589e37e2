/*
 * Response handler for the invite bonus request that fills the invite screen. On success it reads
 * the status, both bonus strings, the base64 HTML and limit_time, updates the rule text, and shows
 * the invite code layout only for eligible accounts. On failure it hides that layout.
 */
package com.oa.eastfirst.activity;

import android.util.Log;
import android.view.View;

import cz.msebera.android.httpclient.Header;

import com.oa.eastfirst.account.request.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

class InviteBonusResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final InviteFriendActivity activity;

    InviteBonusResponseHandler(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        String result = new String(responseBody);
        Log.e("tag", "result==>" + result);
        try {
            JSONObject json = new JSONObject(result);
            boolean status = json.getBoolean("status");
            // Every getXxx call throws JSONException when its key is missing, so nothing after the
            // first missing key runs.
            String sender_bonus = json.getString("sender_bonus");
            String geter_bonus = json.getString("geter_bonus");
            // This is stored before limit_time is read, so the share button can use the HTML even
            // if a later field is missing.
            activity.cachedText = json.getString("html_base64ed");
            long limit_time = json.getLong("limit_time");
            activity.setRuleText(sender_bonus, geter_bonus);
            // The registration date comes from the current login info as a string and is compared
            // with limit_time as a long.
            long regDate = Long.parseLong(AccountManager.getInstance(activity).getCurrentLoginInfo(activity).getRegDate());
            Log.e("tag", "regDate===>" + regDate);
            Log.e("tag", "limit_time===>" + limit_time);
            // Both conditions must hold for the layout to show. For example, regDate 1500 and
            // limit_time 1000 with status true show it, while regDate 900 hides it.
            if (status && regDate >= limit_time) {
                activity.codeLayout.setVisibility(View.VISIBLE);
            } else {
                activity.codeLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.codeLayout.setVisibility(View.GONE);
    }
}
