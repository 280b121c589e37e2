/*
 * Activity with no layout of its own that runs QQ sign-in and returns the result to its caller.
 * onCreate reads the operation and starts the Tencent login. The SDK's answer comes back through
 * onActivityResult into QQLoginListener, which pulls out the openid and profile fields and sends
 * them to the server: it binds to the current accid for operation 8 and registers otherwise.
 * ServerResult turns the server's reply into the activity result. The Tencent instance is a
 * process-wide singleton, created lazily, that ShareToTencent also uses.
 */
package com.oa.eastfirst.account.thirdplatfom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.ThirdPartyLogin;
import com.oa.eastfirst.account.request.ThirdPartyRegister;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in (usertype 3). Runs the QQ login, then registers/logs in the QQ account with the
 * server (ThirdPartyRegister) when started with extra "operation" 0, or binds it to the current
 * account when "operation" is 8 (ThirdPartyLogin). Finishes with RESULT_OK (extra "isregister"
 * after a login) on success; cancel or error finishes with RESULT_CANCELED.
 */
public class QQLoginActivity extends Activity {
    /** QQ Connect app id; none is registered for this build. */
    public static final String APP_ID = "";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_IS_REGISTER = "isregister";

    private static final int USERTYPE_QQ = 3;
    private static final int OPERATION_BIND = 8;

    /**
     * Built once with the application context, so it does not hold on to this activity after the
     * activity finishes.
     */
    private static Tencent tencent;

    private IUiListener loginListener;
    private int operation;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Tencent getTencent(Context context) {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, context.getApplicationContext());
        }
        return tencent;
    }

    /**
     * Another name for getTencent.
     */
    public static Tencent getInstance(Context context) {
        return getTencent(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is the register path. Any value other than 8 also
        // registers.
        operation = getIntent().getIntExtra(EXTRA_OPERATION, 0);
        loginListener = new QQLoginListener();
        // loginListener is kept in a field because onActivityResult has to pass the same listener
        // to Tencent.
        getTencent(this).login(this, "all", loginListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes the data the SDK returns to loginListener. Without this call the login reply
        // never reaches QQLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /** Takes the QQ profile from the login reply and hands it to the server. */
    class QQLoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                // The reply may come as a JSONObject or as something whose string form is JSON. A
                // parse failure goes to the catch and ends the activity cancelled.
                JSONObject json = response instanceof JSONObject
                        ? (JSONObject) response : new JSONObject(String.valueOf(response));
                String openid = json.optString("openid");
                // Without an openid there is nothing to register or bind, so the activity ends
                // cancelled.
                if (TextUtils.isEmpty(openid)) {
                    finishWith(RESULT_CANCELED, null);
                    return;
                }
                String nickname = json.optString("nickname");
                // Prefers the figureurl_qq_2 avatar and falls back to figureurl_qq_1, then to an
                // empty string when neither is present.
                String figureurl = json.optString("figureurl_qq_2", json.optString("figureurl_qq_1"));
                String gender = json.optString("gender");
                // The gender text maps to sex 1 or 2. Anything else, including a missing value,
                // gives 0.
                int sex = "男".equals(gender) ? 1 : "女".equals(gender) ? 2 : 0;
                ServerResult result = new ServerResult();
                if (operation == OPERATION_BIND) {
                    // Binding attaches the QQ account to the account already signed in, which is
                    // identified by its accid.
                    String accid = AccountManager.getInstance(QQLoginActivity.this).getAccid();
                    new ThirdPartyLogin().thirdPartyLogin(QQLoginActivity.this, accid, openid, USERTYPE_QQ,
                            nickname, figureurl, sex, "", "", result, OPERATION_BIND);
                } else {
                    new ThirdPartyRegister().thirdPartyRegister(QQLoginActivity.this, openid, USERTYPE_QQ,
                            nickname, figureurl, sex, "", "", result);
                }
            } catch (Exception e) {
                // Any failure before the request is sent ends the activity cancelled instead of
                // leaving it open with no result.
                e.printStackTrace();
                finishWith(RESULT_CANCELED, null);
            }
        }

        @Override
        public void onError(UiError error) {
            finishWith(RESULT_CANCELED, null);
        }

        @Override
        public void onCancel() {
            finishWith(RESULT_CANCELED, null);
        }
    }

    /** Server answer to the register/bind request. */
    class ServerResult implements ResultCallback {
        @Override
        public boolean OnSucess() {
            // A success without data returns RESULT_OK with no extras.
            finishWith(RESULT_OK, null);
            return true;
        }

        @Override
        public boolean OnSucess(Object data) {
            Intent intent = new Intent();
            // The register flow may report an Integer, which the caller reads as isregister. Any
            // other data is dropped.
            if (data instanceof Integer) {
                intent.putExtra(EXTRA_IS_REGISTER, (Integer) data);
            }
            finishWith(RESULT_OK, intent);
            return true;
        }

        @Override
        public boolean onError() {
            // All the error variants end the same way, and neither the code nor the message is
            // passed back to the caller.
            finishWith(RESULT_CANCELED, null);
            return true;
        }

        @Override
        public boolean onError(int code) {
            finishWith(RESULT_CANCELED, null);
            return true;
        }

        @Override
        public boolean onError(String msg) {
            finishWith(RESULT_CANCELED, null);
            return true;
        }

        @Override
        public boolean onError(int code, String msg) {
            finishWith(RESULT_CANCELED, null);
            return true;
        }

        @Override
        public boolean onNotWorkError() {
            finishWith(RESULT_CANCELED, null);
            return true;
        }
    }
}
