/*
 * Checks two request paths against the server from AppTestRunner.server(). One is logging in
 * through the Mine tab's login screen, including the retry after the server changes its key; the
 * other is AccountChecker's answer for bound and unknown phone numbers. signIn is the shared login
 * step: it leaves MainActivity on top and settled so the next step sees the logged-in state.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.activity.MineJobsTest.next;
import static com.oa.eastfirst.activity.MineJobsTest.onTop;
import static com.oa.eastfirst.activity.MineJobsTest.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountChecker;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.util.helper.KeyHelper;
import stub.server.StandInServer;

/** User-centre requests and the HTTP transport's key renewal, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class ApiAccountTest {

    /**
     * One server object for the class; each test creates its own account on it under a distinct
     * phone number.
     */
    private final StandInServer server = AppTestRunner.server();

    static void signIn(MainActivity main, String phone, String password) {
        main.findViewById(R.id.rl_mine_header).performClick();
        LoginActivity login = onTop(Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class))
                .setup().get());
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the login screen to close, then brings main back and lets pending UI work run.
        waitFor("the login", 20000, login::isFinishing);
        onTop(main);
        settle(300);
    }

    /**
     * The first login is reported once (also by AccountUploader); after the server renews its key
     * item, the refused login (stat 101) fetches the new key and is sent once more.
     */
    @Test
    public void refusedKeyIsRenewedAndTheLoginSentAgain() {
        String phone = "13712349601";
        String accid = server.createPhoneAccount(phone, "pw9601");
        MainActivity main = openMine();
        AccountManager am = AccountManager.getInstance(main);
        signIn(main, phone, "pw9601");
        assertTrue(am.isOnLine());
        waitFor("the first-login report", 20000, () -> server.firstLoginSeen(accid));
        // The key is read only after the first-login report, so it is the key that request used.
        String oldKey = KeyHelper.getInstance().getKey();

        am.logout(main);
        settle(200);
        // Rotating after logout means the next login goes out with a key the server no longer
        // accepts.
        server.rotateKey();
        signIn(main, phone, "pw9601");
        assertTrue(am.isOnLine());
        assertEquals(accid, am.getAccid());
        // A different key shows the login went through on a newly fetched key, not the old one.
        assertNotEquals(oldKey, KeyHelper.getInstance().getKey());
    }

    /** AccountChecker tells a bound login (stat 1) from an unknown one (stat 0), both as success. */
    @Test
    public void accountCheckerAnswersBoundOrNot() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        server.createPhoneAccount("13712349602", "pw9602");
        final List<Object> answers = new ArrayList<Object>();
        // Success and error both append to the list, so the waits count answers of either kind and
        // the assertions then tell them apart.
        DialogCallback callback = new DialogCallback(app, null) {
            @Override
            public boolean OnSucess(Object data) {
                answers.add(data);
                return true;
            }

            @Override
            public boolean onError(int code) {
                answers.add("error " + code);
                return true;
            }
        };
        new AccountChecker().checkAccount(app, "13712349602", 1, callback);
        waitFor("the first answer", 20000, () -> answers.size() == 1);
        new AccountChecker().checkAccount(app, "13712349603", 1, callback);
        waitFor("the second answer", 20000, () -> answers.size() == 2);
        // The bound number answers 1 and the unknown one 0, both through OnSucess.
        assertEquals(1, answers.get(0));
        assertEquals(0, answers.get(1));
        assertFalse(answers.contains("error -2"));
    }
}
