/*
 * Runs Weibo single-sign-on through the SDK's SsoHandler and turns its outcome into exactly one
 * TokenListener call. loginOrBind chains three asynchronous steps: authorisation gives a token,
 * UsersAPI.show fetches the profile, and the profile goes either to ThirdPartyRegister or to
 * ThirdPartyLogin. Every failure along that chain becomes callback.onError with a message. Because
 * SSO returns through the activity result, onActivityResult must be forwarded while authorize is
 * pending, or no listener method ever fires.
 */
package com.oa.eastfirst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oa.eastfirst.account.request.ThirdPartyLogin;
import com.oa.eastfirst.account.request.ThirdPartyRegister;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.config.AppUrls;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo authorisation shared by login (usertype 5), account binding and the Weibo share screen.
 * The owning activity must forward onActivityResult here.
 */
class SinaAuthHelper {
    /** Weibo open-platform app key; none is registered for this build. */
    static final String APP_KEY = "";
    /**
     * Passed as the scope argument of AuthInfo on every authorisation.
     */
    static final String SCOPE = "all";

    /**
     * Each authorize call ends in one of these: onToken with a session-valid token, or onFailed
     * with a message for the user.
     */
    interface TokenListener {
        void onToken(Oauth2AccessToken token);

        void onFailed(String msg);
    }

    final Activity activity;
    /**
     * Null until the first authorize call and replaced on each later one; onActivityResult ignores
     * results while it is null.
     */
    SsoHandler ssoHandler;

    SinaAuthHelper(Activity activity) {
        this.activity = activity;
    }

    void authorize(final TokenListener listener) {
        ssoHandler = new SsoHandler(activity, new AuthInfo(activity, APP_KEY, AppUrls.serverBase, SCOPE));
        ssoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // A token that parses but is not session-valid is treated like an SDK error and
                // gets the same failure message.
                if (token != null && token.isSessionValid()) {
                    listener.onToken(token);
                } else {
                    listener.onFailed("微博授权失败");
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                listener.onFailed("微博授权失败");
            }

            @Override
            public void onCancel() {
                listener.onFailed("已取消微博授权");
            }
        });
    }

    /**
     * The SDK reports the SSO result only through authorizeCallBack, so without this forwarding
     * the WeiboAuthListener is never called.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Authorises, reads the Weibo profile and then registers/logs in (accid null) or binds the
     * profile to accid (operation 8). Every failure ends in callback.onError(String).
     */
    void loginOrBind(final String accid, final ResultCallback callback) {
        authorize(new TokenListener() {
            @Override
            public void onToken(Oauth2AccessToken token) {
                // The token's uid string is parsed to a long because UsersAPI.show takes a numeric
                // id; the profile reply goes to ProfileListener.
                new UsersAPI(activity, APP_KEY, token).show(Long.parseLong(token.getUid()),
                        new ProfileListener(accid, callback));
            }

            @Override
            public void onFailed(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Receives the profile JSON and carries accid and callback, so one listener class serves both
     * register and bind.
     */
    class ProfileListener implements RequestListener {
        final String accid;
        final ResultCallback callback;

        ProfileListener(String accid, ResultCallback callback) {
            this.accid = accid;
            this.callback = callback;
        }

        @Override
        public void onComplete(String response) {
            try {
                JSONObject json = new JSONObject(response);
                // idstr is required: getString throws when it is missing, and that lands in the
                // JSONException branch. The other fields use optString and fall back to an empty
                // string.
                String uid = json.getString("idstr");
                String nickname = json.optString("screen_name");
                String figureurl = json.optString("profile_image_url");
                String gender = json.optString("gender");
                // Maps gender to sex: "m" gives 1, "f" gives 2, and anything else, including a
                // missing field (""), gives 0.
                int sex = "m".equals(gender) ? 1 : "f".equals(gender) ? 2 : 0;
                if (accid == null) {
                    // With no accid this is a fresh login. It registers through the third-party
                    // endpoint with usertype 5 and empty strings for the two trailing arguments.
                    new ThirdPartyRegister().thirdPartyRegister(activity, uid, 5, nickname, figureurl,
                            sex, "", "", callback);
                } else {
                    // With an accid the profile is bound to that account: the same usertype 5 is
                    // sent, with operation 8.
                    new ThirdPartyLogin().thirdPartyLogin(activity, accid, uid, 5, nickname, figureurl,
                            sex, "", "", callback, 8);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("获取微博资料失败");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            callback.onError("获取微博资料失败");
        }
    }
}
