/*
 * Logs a server account in, then asks NewUserPointsFetcher twice with LoginActivity's callback.
 * AccountManager's public newUserPoints field is the signal: the first fetch must set it to the
 * server's new-user amount, and the second must leave it null.
 */
package com.oa.eastfirst.account.request;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.LoginActivity;

@RunWith(AppTestRunner.class)
public class PointsNewUserTest {

    /** After registering, the new-user points come back once (as the register path asks for them). */
    @Test
    public void newUserPointsAreReportedOnce() {
        final Context app = RuntimeEnvironment.getApplication();
        AppTestRunner.server().createPhoneAccount("13712347641", "pw7641");
        final AccountManager accounts = AccountManager.getInstance(app);
        new LoginRequest().login(app, "13712347641", "pw7641", false,
                new com.oa.eastfirst.account.request2.DialogCallback(app, null));
        waitFor("login", 20000, accounts::isOnLine);

        // Clearing the field first means the wait below reacts only to this fetch, not to any
        // value left over from the login.
        accounts.newUserPoints = null;
        new NewUserPointsFetcher().fetchNewUserPoints(app, new LoginActivity.LoginDataCallback(app));
        waitFor("new-user points", 20000, () -> accounts.newUserPoints != null);
        assertEquals("30", accounts.newUserPoints);

        // already reported: no second notice
        accounts.newUserPoints = null;
        new NewUserPointsFetcher().fetchNewUserPoints(app, new LoginActivity.LoginDataCallback(app));
        // There is no event to wait for when no answer should come, so a fixed 1.5 seconds of
        // settle gives a stray reply time to arrive before the check.
        settle(1500);
        assertEquals(null, accounts.newUserPoints);
    }
}
