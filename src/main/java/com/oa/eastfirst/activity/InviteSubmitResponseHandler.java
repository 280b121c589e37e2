/*
 * Response handler for invite code submission. Both outcomes dismiss the progress dialog first. A
 * true status shows the earned bonus, reveals the reward text and hides the input layout. A false
 * status maps the error code to a toast.
 */
package com.oa.eastfirst.activity;

import android.view.View;

import cz.msebera.android.httpclient.Header;

import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class InviteSubmitResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    final InviteFriendActivity activity;

    InviteSubmitResponseHandler(InviteFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        activity.progressDialog.dismiss();
        String result = new String(responseBody);
        try {
            JSONObject json = new JSONObject(result);
            boolean status = json.getBoolean("status");
            // On success the points message is formatted with the server's bonus string; for
            // example, bonus "20" yields "恭喜您获得20积分".
            if (status) {
                String bonus = json.getString("bonus");
                MToast.showToast(activity, String.format("恭喜您获得%s积分", bonus), 3000);
                // After a successful claim the input layout is hidden, so the same screen cannot
                // submit a code a second time.
                activity.rewardGetText.setVisibility(View.VISIBLE);
                activity.inputCodeLayout.setVisibility(View.GONE);
            } else {
                int code = json.getInt("code");
                // Codes 0, 2 and 3 show the same invalid-code toast and code 1 shows the
                // self-invite toast. Any other code shows nothing, as does a missing code key,
                // which ends in the catch below.
                switch (code) {
                    case 0:
                        AppUtils.showToast("请填写有效的邀请码");
                        break;
                    case 1:
                        AppUtils.showToast("自己不可以邀请自己");
                        break;
                    case 2:
                        AppUtils.showToast("请填写有效的邀请码");
                        break;
                    case 3:
                        AppUtils.showToast("请填写有效的邀请码");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.progressDialog.dismiss();
        AppUtils.showToast("网络开小差了，请稍后重试");
    }
}
