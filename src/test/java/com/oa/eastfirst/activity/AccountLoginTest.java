package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.domain.AccountInfo;

@RunWith(AppTestRunner.class)
public class AccountLoginTest {

    /** Starts the main screen, opens the Mine tab and taps the login card; returns the screen and the login intent. */
    static MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        main.findViewById(R.id.rb_bottom_mine).performClick();
        settle(300);
        return main;
    }

    static Intent next(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** J48: log in from the Mine tab; the account is saved, the tab shows the user, the password is remembered. */
    @Test
    public void phoneLoginFromMineTab() {
        String phone = "13755550001";
        String accid = AppTestRunner.server().createPhoneAccount(phone, "secret88");
        MainActivity main = openMine();
        main.findViewById(R.id.rl_mine_header).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class))
                .setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret88");
        login.findViewById(R.id.cb_remember_password).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", 10000, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        settle(300);
        AccountManager am = AccountManager.getInstance(main);
        assertTrue(am.isOnLine());
        assertEquals(accid, am.getAccid());
        AccountInfo saved = (AccountInfo) DataStore.readObject(main, "data", "user");
        assertEquals(accid, saved.getAccid());
        assertEquals("137****0001", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.et_login_phone)).getText().toString());
        assertEquals("secret88", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
    }
}
