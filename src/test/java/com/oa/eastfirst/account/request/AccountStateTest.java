/*
 * Checks AccountManager's stored state from the outside. A LoginInfo written under "data"/"user"
 * is expected to come back as an AccountInfo once MainActivity starts. Later saves and logout must
 * reach the Mine tab's name view, and AccountParams must add the current accid, or a null one
 * after logout. Each test creates its accounts on AppTestRunner's server first and then polls with
 * waitFor, because logins, syncs and stores finish off the main thread.
 */
package com.oa.eastfirst.account.request;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.AccountLoginTest;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;

@RunWith(AppTestRunner.class)
public class AccountStateTest {

    /**
     * A login saved by an older version is migrated to the account store at start; a saved account
     * loses its QQ login in this build; the change codes reach the Mine tab.
     */
    @Test
    public void oldLoginMigratesAndChangesReachTheMineTab() {
        Context ctx = RuntimeEnvironment.getApplication();
        String phone = "13755550021";
        String accid = AppTestRunner.server().createPhoneAccount(phone, "old21pw");
        // Writing a plain LoginInfo rather than an AccountInfo is what sets up the migration that
        // the instanceof check below expects.
        DataStore.saveObject(ctx, "data", "user", new LoginInfo("", phone, "老用户", "old21pw", true, 1, "", "",
                "", accid, 0, null, "", ""));

        // onTop makes the device report MainActivity as the top of the task before any click.
        MainActivity main = AccountLoginTest.onTop(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.findViewById(R.id.rb_bottom_mine).performClick();
        waitFor("the Mine tab", 20000, () -> main.findViewById(R.id.tv_mine_name) != null);
        TextView name = (TextView) main.findViewById(R.id.tv_mine_name);
        AccountManager am = AccountManager.getInstance(ctx);
        assertTrue(am.isOnLine());
        assertEquals(accid, am.getAccid());
        assertEquals(1, am.getCurrentPlatform());
        // the main screen's sign-info load stores the account again, off the main thread: read it once stored
        waitFor("the sign info stored", 20000,
                () -> ((AccountInfo) DataStore.readObject(ctx, "data", "user")).getSignInfo() != null);
        assertTrue(DataStore.readObject(ctx, "data", "user") instanceof AccountInfo);
        assertEquals("老用户", name.getText().toString());
        // This wait times out unless the server reports a positive balance for the account, so a
        // bonus above zero marks the point sync as done.
        waitFor("the points sync", 20000, () -> am.getCurrentLoginInfo(ctx).getBonus() > 0);

        Map<Integer, LoginInfo> map = new HashMap<Integer, LoginInfo>();
        map.put(1, new LoginInfo("", phone, "改过的名字", "old21pw", true, 1, "", "", "", accid, 1, null, "", ""));
        map.put(3, new LoginInfo("", "qq-w5-21", "QQ", "", false, 1, "", "", "", accid, 3, null, "", ""));
        AccountInfo info = new AccountInfo(map, true, 1);
        info.setAccid(accid);
        // The map holds platforms 1 and 3 and the save passes 3. The stored account is then
        // expected to keep only platform 1, and the tab to show platform 1's new name once the
        // looper has run.
        am.saveAccount(ctx, info, 3);
        settle(200);
        assertEquals("改过的名字", name.getText().toString());
        AccountInfo saved = (AccountInfo) DataStore.readObject(ctx, "data", "user");
        assertFalse(saved.getAccountMap().containsKey(3));
        assertTrue(saved.getAccountMap().containsKey(1));

        am.logout(ctx);
        settle(200);
        // After logout the name view falls back to the login prompt text, and the stored account
        // is kept but marked offline.
        assertEquals("点击登录", name.getText().toString());
        assertFalse(((AccountInfo) DataStore.readObject(ctx, "data", "user")).isOnLine());
    }

    /** The common params carry the signed-in account, and none once it logged out. */
    @Test
    public void commonParamsFollowTheLogin() {
        Context ctx = RuntimeEnvironment.getApplication();
        String accid = AppTestRunner.server().createPhoneAccount("13755550022", "pw22");
        new LoginRequest().login(ctx, "13755550022", "pw22", true, null);
        waitFor("the login", 20000, () -> AccountManager.getInstance(ctx).isOnLine());
        java.util.List<org.apache.http.NameValuePair> in = new java.util.ArrayList<org.apache.http.NameValuePair>();
        AccountParams.addAppParams(in);
        assertTrue(in.contains(new org.apache.http.message.BasicNameValuePair("ttaccid", accid)));
        AccountManager.getInstance(ctx).logout(ctx);
        java.util.List<org.apache.http.NameValuePair> out = new java.util.ArrayList<org.apache.http.NameValuePair>();
        AccountParams.addAppParams(out);
        // After logout the pair is still added, now with a null value, so a list built for a
        // request always holds the key.
        assertTrue(out.contains(new org.apache.http.message.BasicNameValuePair("ttaccid", null)));
    }
}
