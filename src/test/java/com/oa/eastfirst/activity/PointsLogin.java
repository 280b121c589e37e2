package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;

/** Set-up for the points tests: a server account, logged in through the app's LoginActivity. */
final class PointsLogin {

    private PointsLogin() {
    }

    /** Creates the account on the stand-in server and returns its accid. */
    static String account(String phone) {
        return AppTestRunner.server().createPhoneAccount(phone, "pw" + phone.substring(7));
    }

    /** Fills and submits the login screen the caller opened (or a new one); returns it once finished. */
    static LoginActivity login(Intent intent, String phone) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                intent != null ? intent : new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw" + phone.substring(7));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", 10000, () -> login.isFinishing()
                && AccountManager.getInstance(login).isOnLine());
        return login;
    }

    /** Creates the account and logs it in; returns its accid. */
    static String loggedIn(String phone) {
        String accid = account(phone);
        login(null, phone);
        return accid;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
