/*
 * Helpers that set up a logged-in account for the points tests. account() creates a phone account
 * on the test server with a password derived from the phone number. login() drives a real
 * LoginActivity and waits until it finishes with the account online, and loggedIn() chains the
 * two. onTop() fakes the device's task list, and next() pops the next intent an activity started.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;

/** Set-up for the points tests: a server account, logged in through the app's LoginActivity. */
final class PointsLogin {

    private PointsLogin() {
    }

    /** Creates the account on the stand-in server and returns its accid. */
    static String account(String phone) {
        // The password is "pw" plus the digits from index 7, e.g. "13712347611" gives "pw7611";
        // login(Intent, String) derives the same one.
        return AppTestRunner.server().createPhoneAccount(phone, "pw" + phone.substring(7));
    }

    /** Fills and submits the login screen the caller opened (or a new one); returns it once finished. */
    static LoginActivity login(Intent intent, String phone) {
        return login(intent, phone, "pw" + phone.substring(7));
    }

    static LoginActivity login(Intent intent, String phone, String password) {
        // Marks the login screen as top first, because the app reacts to account updates only on
        // the top screen.
        onTop(LoginActivity.class);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                intent != null ? intent : new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Both conditions are needed: the screen finishes and the account manager reports online,
        // within 20000 ms.
        waitFor("login", 20000, () -> login.isFinishing()
                && AccountManager.getInstance(login).isOnLine());
        return login;
    }

    /** Creates the account and logs it in; returns its accid. */
    static String loggedIn(String phone) {
        String accid = account(phone);
        login(null, phone);
        return accid;
    }

    /** The task list a device reports: this screen on top (BaseActivity.update reacts only on the top screen). */
    static void onTop(Class<? extends Activity> type) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        Context app = RuntimeEnvironment.getApplication();
        // Replaces the whole task list with one task whose top is the given screen type.
        task.topActivity = new ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    static Intent next(Activity activity) {
        // Pops the next started intent, so each call consumes one, and returns null if none is
        // pending.
        return shadowOf(activity).getNextStartedActivity();
    }
}
