/*
 * Drives the account screens end to end under Robolectric against the server from
 * AppTestRunner.server(). Each test creates or logs in an account through the real login screen,
 * then clicks through settings, the user centre, the Mine tab or the QQ login flow. It checks the
 * toasts, then what the server and AccountManager hold afterwards. Server answers arrive
 * asynchronously, so every click that reaches the server is followed by a polling waitFor limited
 * to 20 seconds. Tests that switch on the static AppUrls.debugEnabled reset it in finally so it
 * cannot leak into later tests.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.activity.AccountLoginTest.next;
import static com.oa.eastfirst.activity.AccountLoginTest.onTop;
import static com.oa.eastfirst.activity.AccountLoginTest.toast;
import static com.oa.eastfirst.activity.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.ThirdPartyLogin;
import com.oa.eastfirst.account.request.ThirdPartyRegister;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.PrefUtils;

@RunWith(AppTestRunner.class)
public class AccountUserCenterTest {

    /** A server account, logged in through the login screen. */
    static String loggedIn(String phone, String password) {
        // The account must exist on the server before the login screen can accept it; the returned
        // accid is what later checks use to match server records to this login.
        String accid = AppTestRunner.server().createPhoneAccount(phone, password);
        LoginActivity login = AccountLoginTest.loginScreen();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done only when the screen has closed and AccountManager reports a
        // session, so both are polled together.
        waitFor("login", 20000, () -> login.isFinishing() && AccountManager.getInstance(login).isOnLine());
        return accid;
    }

    static void clickAndWaitToast(Activity a, int id) {
        // Resetting first matters: otherwise toast() could still return an earlier toast and the
        // wait would end before the server answered.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor("an answer", 20000, () -> toast() != null);
    }

    /** The account's first login record as the stand-in server holds it. */
    static JSONObject serverLogin(String accid) throws Exception {
        // Reads the server's account record directly over HTTP, bypassing the app; if the
        // henan.server property is unset, the string starts with null and the URL cannot be built.
        try (InputStream in = new URL(System.getProperty("henan.server") + "/ucenter/accounts?accid=" + accid)
                .openStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token; taking
            // element 0 means an empty data array throws instead of returning nothing.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONArray("data").getJSONObject(0);
        }
    }

    /** Change the password from the settings: the code's checks, the server's refusal, then success. */
    @Test
    public void changePassword() {
        loggedIn("13755550011", "first11");
        SettingActivity settings = onTop(Robolectric.buildActivity(SettingActivity.class).setup().get());
        settings.findViewById(R.id.rl_update_password).performClick();
        UpdateActivity update = onTop(Robolectric.buildActivity(UpdateActivity.class,
                next(settings, UpdateActivity.class)).setup().get());
        // With every field empty the click is refused locally, before any request, so the toast is
        // read without waiting.
        update.findViewById(R.id.tv_update).performClick();
        assertEquals("请输入密码", toast());
        type(update, R.id.et_oldpwd, "first11");
        type(update, R.id.et_newpwd, "second22");
        // The two new values differ by one character, so the mismatch check fires before any
        // format check.
        type(update, R.id.et_newpwd_again, "second23");
        update.findViewById(R.id.tv_update).performClick();
        assertEquals("两次输入密码不一致，请重新输入", toast());
        // Matching values that the app's format check rejects, so only that rule fails.
        type(update, R.id.et_newpwd, "short");
        type(update, R.id.et_newpwd_again, "short");
        update.findViewById(R.id.tv_update).performClick();
        assertEquals("输入的密码格式有误，请重新输入", toast());
        // A well-formed new password with a wrong old one passes every local check, so this is the
        // first click that reaches the server and needs clickAndWaitToast.
        type(update, R.id.et_oldpwd, "first12");
        type(update, R.id.et_newpwd, "second22");
        type(update, R.id.et_newpwd_again, "second22");
        clickAndWaitToast(update, R.id.tv_update);
        assertEquals("原密码错误", toast());
        // A refused change keeps the screen open for another try.
        assertFalse(update.isFinishing());

        type(update, R.id.et_oldpwd, "first11");
        clickAndWaitToast(update, R.id.tv_update);
        assertEquals("修改成功", toast());
        assertTrue(update.isFinishing());
        // After success the locally stored phone login (platform 1) must carry the new password.
        assertEquals("second22", AccountManager.getInstance(update).getLoginInfo(1).getPassword());
        // Logging out and back in with the new password shows the server changed it, not only the
        // local copy; only the password field is typed here.
        AccountManager.getInstance(update).logout(update);
        LoginActivity login = AccountLoginTest.loginScreen();
        type(login, R.id.et_login_password, "second22");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login with the new password", 20000, login::isFinishing);
    }

    /** Edit nickname and gender from the Mine tab; the server keeps them and the tab shows them. */
    @Test
    public void editProfile() throws Exception {
        String accid = loggedIn("13755550012", "prof12pw");
        MainActivity main = AccountLoginTest.openMine();
        main.findViewById(R.id.rl_mine_header).performClick();
        UserCenterActivity uc = onTop(Robolectric.buildActivity(UserCenterActivity.class,
                next(main, UserCenterActivity.class)).setup().get());
        // The test expects a single space to count as an empty nickname.
        type(uc, R.id.et_nickname, " ");
        uc.findViewById(R.id.text_titlebar_right).performClick();
        assertEquals("昵称不能为空", toast());
        type(uc, R.id.et_nickname, "河南小编");
        // Choosing the girl option swaps the avatar at once, before saving, as the drawable's
        // resource id shows.
        uc.findViewById(R.id.radio_girl).performClick();
        ImageView head = (ImageView) uc.findViewById(R.id.iv_user_head);
        assertEquals(R.drawable.headico_girl, shadowOf(head.getDrawable()).getCreatedFromResId());
        clickAndWaitToast(uc, R.id.text_titlebar_right);
        assertEquals("保存成功", toast());
        JSONObject record = serverLogin(accid);
        assertEquals("河南小编", record.getString("nickname"));
        // The server stores the girl option as sex 2.
        assertEquals(2, record.getInt("sex"));
        // Returning to main and settling gives the Mine header time to show the saved nickname.
        onTop(main);
        settle(200);
        assertEquals("河南小编", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
    }

    /** The invite-code box: empty, an unknown code, the inviter's code as the app shows it, and a second use. */
    @Test
    public void inviteCodeInUserCentre() {
        // The inviter account is never logged in; only its accid is needed to build the code.
        String inviter = AppTestRunner.server().createPhoneAccount("13755550013", "inv13pw");
        String accid = loggedIn("13755550014", "inv14pw");
        UserCenterActivity uc = onTop(Robolectric.buildActivity(UserCenterActivity.class).setup().get());
        // An empty code box is refused locally, without a request.
        uc.findViewById(R.id.tv_invite_submit).performClick();
        assertEquals("请填写有效的邀请码", toast());
        type(uc, R.id.et_invite_code, "NOSUCHCODE");
        clickAndWaitToast(uc, R.id.tv_invite_submit);
        assertEquals("邀请码错误，请到我的-邀请码页面再次输入邀请码", toast());

        // Points are measured as a difference so the test does not depend on the starting balance;
        // for example, 0 before and 10 after gives gained 10, and the toast must name that 10.
        int before = AppTestRunner.server().pointsOf(accid);
        type(uc, R.id.et_invite_code, AccountUtil.toInviteCode(inviter));
        clickAndWaitToast(uc, R.id.tv_invite_submit);
        int gained = AppTestRunner.server().pointsOf(accid) - before;
        assertTrue(gained > 0);
        assertEquals("恭喜您获得" + gained + "积分", toast());
        // Submitting the same code a second time is expected to get the same error as an unknown
        // code.
        clickAndWaitToast(uc, R.id.tv_invite_submit);
        assertEquals("邀请码错误，请到我的-邀请码页面再次输入邀请码", toast());
    }

    /** Log out in the user centre: offline, userRank cleared, the Mine tab and the sign button follow. */
    @Test
    public void logout() {
        loggedIn("13755550015", "out15pw");
        // A rank is stored before logout so the test can see logout overwrite it with an empty
        // string.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "userRank", "3");
        MainActivity main = AccountLoginTest.openMine();
        // The sign button lives in the news pager's root view, not the activity layout, and
        // appears only once the logged-in state reaches it, hence the wait.
        View sign = ((BasePager) main.getNewsPager()).rootView.findViewById(R.id.rl_sign);
        waitFor("the sign button", 20000, () -> sign.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.rl_mine_header).performClick();
        UserCenterActivity uc = onTop(Robolectric.buildActivity(UserCenterActivity.class,
                next(main, UserCenterActivity.class)).setup().get());
        // Logout is checked without waiting: the toast, finishing and offline state are already
        // set after the click.
        uc.findViewById(R.id.btn_logout).performClick();
        assertEquals("已退出登录", toast());
        assertTrue(uc.isFinishing());
        assertFalse(AccountManager.getInstance(uc).isOnLine());
        assertEquals("", PrefUtils.getString(uc, "userRank", null));
        onTop(main);
        settle(200);
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        // The same View reference taken before logout is checked, so it was hidden in place.
        assertEquals(View.GONE, sign.getVisibility());
    }

    /** A new QQ account (as QQLoginActivity registers it) is offered to bind a phone, and binds it by SMS. */
    @Test
    public void newQqAccountBindsPhone() {
        AppUrls.debugEnabled = true; // the app codes that keep third-party logins
        try {
            String phone = "13755550016";
            LoginActivity login = AccountLoginTest.loginScreen();
            // Registering a package under the QQ package name makes the app treat QQ as installed,
            // so the button starts an activity for result instead of refusing.
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(login.getPackageManager()).installPackage(qq);
            login.findViewById(R.id.iv_login_qq).performClick();
            // The started request is kept so the result can later be delivered to exactly that
            // request.
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            // What QQLoginActivity sends once the QQ SDK hands over the profile.
            final Object[] isregister = {null};
            // Platform code 3 is the value that the later accidOf and getCurrentPlatform checks
            // use for QQ.
            new ThirdPartyRegister().thirdPartyRegister(login, "qq-w5-16", 3, "QQ网友", "", 1, "", "",
                    new DialogCallback(login, null) {
                        @Override
                        public boolean OnSucess(Object data) {
                            isregister[0] = data;
                            return true;
                        }
                    });
            waitFor("the QQ account", 20000, () -> isregister[0] != null);
            // The callback received 1, the value that marks a newly registered account, and that
            // value is what makes LoginActivity offer phone binding.
            assertEquals(1, isregister[0]);
            // Hands the flag back as the started activity's result, which drives LoginActivity's
            // confirm dialog.
            shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("isregister", (Integer) isregister[0]));
            assertEquals("登录成功，是否绑定手机号码？",
                    ((TextView) login.confirmDialog.findViewById(R.id.confirm_message)).getText().toString());
            // Accepting closes the login screen and starts SmsVerifyActivity, built here from the
            // intent next() returns.
            login.confirmDialog.findViewById(R.id.confirm_ok).performClick();
            assertTrue(login.isFinishing());
            SmsVerifyActivity sms = onTop(Robolectric.buildActivity(SmsVerifyActivity.class,
                    next(login, SmsVerifyActivity.class)).setup().get());
            AccountLoginTest.requestCode(sms, phone);
            // The code is read from the server's record of the last SMS sent to that phone.
            type(sms, R.id.et_sms_code, AppTestRunner.server().lastSmsCode(phone));
            type(sms, R.id.et_sms_password, "bind16pw");
            sms.findViewById(R.id.btn_sms_submit).performClick();
            waitFor("the binding", 20000, sms::isFinishing);
            assertEquals("绑定成功", toast());
            // The QQ id and the phone must resolve to one accid on the server; locally the phone
            // login is stored while the current platform stays 3.
            String accid = AppTestRunner.server().accidOf(3, "qq-w5-16");
            assertEquals(accid, AppTestRunner.server().accidOf(1, phone));
            AccountManager am = AccountManager.getInstance(sms);
            assertEquals(accid, am.getAccid());
            assertEquals(phone, am.getLoginInfo(1).getAccount());
            assertEquals(3, am.getCurrentPlatform());
        } finally {
            AppUrls.debugEnabled = false;
        }
    }

    /** Binding needs the apps (Weibo's stand-in fails); a bound QQ is unbound after the confirmation. */
    @Test
    public void bindAndUnbindThirdParty() {
        AppUrls.debugEnabled = true; // the app codes that keep third-party logins
        try {
            AppUrls.debugEnabled = false; // (with it, avatars load through AQuery, which lacks Apache HttpClient here)
            String accid = loggedIn("13755550017", "bind17pw");
            // Built while debugEnabled is off, for the reason given above.
            UserCenterActivity uc = onTop(Robolectric.buildActivity(UserCenterActivity.class,
                    new Intent().putExtra("type", 1)).setup().get());
            // Switched back on only after setup, so the bind handlers see it.
            AppUrls.debugEnabled = true;
            // The account signed in by phone, so the phone row only reports that it is already
            // bound.
            uc.findViewById(R.id.rl_bind_phone).performClick();
            assertEquals("已绑定手机号码", toast());
            // No apps are installed in this test, so QQ and WeChat are refused locally; Weibo
            // fails asynchronously, so only that click waits.
            uc.findViewById(R.id.rl_bind_qq).performClick();
            assertEquals("本机未安装QQ，无法绑定", toast());
            uc.findViewById(R.id.rl_bind_wechat).performClick();
            assertEquals("本机未安装微信，无法绑定", toast());
            clickAndWaitToast(uc, R.id.rl_bind_sina);
            assertEquals("微博授权失败", toast());

            // What QQLoginActivity (operation 8) sends once the QQ SDK hands over the profile.
            new ThirdPartyLogin().thirdPartyLogin(uc, accid, "qq-w5-17", 3, "QQ17", "", 0, "", "",
                    new DialogCallback(uc, null), 8);
            TextView qqState = (TextView) uc.findViewById(R.id.tv_bind_qq);
            // contentEquals compares the CharSequence from getText without converting it to a
            // String first.
            waitFor("the QQ binding", 20000, () -> "已绑定".contentEquals(qqState.getText()));
            assertEquals(accid, AppTestRunner.server().accidOf(3, "qq-w5-17"));
            // Binding QQ leaves the current platform at phone (1).
            assertEquals(1, AccountManager.getInstance(uc).getCurrentPlatform());

            uc.findViewById(R.id.rl_bind_qq).performClick();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("确定要解除绑定吗？", ((TextView) ask.findViewById(R.id.confirm_message)).getText().toString());
            // Cancelling must leave the server binding untouched.
            ask.findViewById(R.id.confirm_cancel).performClick();
            assertEquals(accid, AppTestRunner.server().accidOf(3, "qq-w5-17"));
            uc.findViewById(R.id.rl_bind_qq).performClick();
            // Reset after the dialog opens but before confirming, so only the unbind answer ends
            // the wait.
            ShadowToast.reset();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
            waitFor("the unbinding", 20000, () -> toast() != null);
            assertEquals("解绑成功", toast());
            // Settling gives the QQ row time to redraw after the toast.
            settle(200);
            assertEquals("未绑定", qqState.getText().toString());
            assertNull(AppTestRunner.server().accidOf(3, "qq-w5-17"));
            // The local QQ login record is removed as well as the server binding.
            assertNull(AccountManager.getInstance(uc).getLoginInfo(3));
        } finally {
            AppUrls.debugEnabled = false;
        }
    }
}
