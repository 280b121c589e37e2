/*
 * Drives the login, registration, SMS and password-reset screens the way a user would, with
 * helpers that other tests reuse. onTop sets the device's reported top activity, next pulls a
 * wanted intent out of an activity's started queue, and type, toast and requestCode fill fields
 * and read the latest toast. Each screen is built from the intent its predecessor started, made
 * top before clicks, and checked through toasts, finishing state, the stored account and the
 * server's records. Server replies arrive off the main thread, so every step that waits on the
 * server is followed by waitFor or settle.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.domain.AccountInfo;

@RunWith(AppTestRunner.class)
public class AccountLoginTest {

    /** Starts the main screen, opens the Mine tab and taps the login card; returns the screen and the login intent. */
    static MainActivity openMine() {
        // The short settle lets the main screen's startup work run before the tab click.
        MainActivity main = onTop(Robolectric.buildActivity(MainActivity.class).setup().get());
        settle(300);
        main.findViewById(R.id.rb_bottom_mine).performClick();
        // The name view exists only once the Mine tab's content is in place, so its presence marks
        // the tab as ready.
        waitFor("the Mine tab", 20000, () -> main.findViewById(R.id.tv_mine_name) != null);
        return main;
    }

    /** The activity the device reports as the top of the task (BaseActivity.isTopActivity reads it). */
    public static <T extends Activity> T onTop(T activity) {
        // Unlike RunningTasks, only topActivity is set and the list is replaced at once, so a test
        // can mark an activity as top without resuming it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return activity;
    }

    static Intent next(Activity from, Class<?> type) {
        Intent i;
        // Every intent read is consumed, including ones that do not match. A later call on the
        // same activity therefore sees only intents started after these, and if nothing matches
        // the test fails with the class name.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Log in from the Mine tab; the account is saved, the tab shows the user, the password is remembered. */
    @Test
    public void phoneLoginFromMineTab() {
        String phone = "13755550001";
        String accid = AppTestRunner.server().createPhoneAccount(phone, "secret88");
        MainActivity main = openMine();
        main.findViewById(R.id.rl_mine_header).performClick();
        LoginActivity login = onTop(Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class))
                .setup().get());
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret88");
        // One click is taken to switch remembering on; the second screen below expects both the
        // phone and the password back.
        login.findViewById(R.id.cb_remember_password).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing, with RESULT_OK checked next, is the sign that the server
        // accepted the credentials.
        waitFor("login", 20000, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        settle(300);
        AccountManager am = AccountManager.getInstance(main);
        assertTrue(am.isOnLine());
        assertEquals(accid, am.getAccid());
        AccountInfo saved = (AccountInfo) DataStore.readObject(main, "data", "user");
        assertEquals(accid, saved.getAccid());
        // The Mine tab shows the phone with its middle four digits masked, so 13755550001 becomes
        // 137****0001.
        assertEquals("137****0001", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
        TextView points = (TextView) main.findViewById(R.id.tv_mine_points);
        // LoginActivity was the last activity set as top, so MainActivity is reported as top again
        // before waiting on the points text.
        onTop(main);
        waitFor("the synced points", 20000, () -> points.getText().toString()
                .equals("积分 " + AppTestRunner.server().pointsOf(accid)));

        // Built without onTop, because only its refilled fields are read and typed into.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.et_login_phone)).getText().toString());
        assertEquals("secret88", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        // Clearing the phone is expected to clear the remembered password and uncheck the remember
        // box as well.
        type(again, R.id.et_login_phone, "");
        assertEquals("", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_remember_password)).isChecked());
    }

    static LoginActivity loginScreen() {
        return onTop(Robolectric.buildActivity(LoginActivity.class).setup().get());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the phone on the SMS screen, taps "get code" and waits for the server's answer. */
    static void requestCode(SmsVerifyActivity sms, String phone) {
        type(sms, R.id.et_sms_phone, phone);
        // Reset first, so the wait below ends on a toast shown after this click rather than one
        // left from an earlier step.
        ShadowToast.reset();
        sms.findViewById(R.id.tv_send_code).performClick();
        waitFor("the code answer", 20000, () -> toast() != null);
    }

    static SmsVerifyActivity smsScreen(LoginActivity login, int button) {
        login.findViewById(button).performClick();
        return onTop(Robolectric.buildActivity(SmsVerifyActivity.class, next(login, SmsVerifyActivity.class))
                .setup().get());
    }

    /** Empty fields and a wrong password get the code's messages; without remember no password is kept. */
    @Test
    public void phoneLoginRejectsBadInput() {
        String phone = "13755550002";
        AppTestRunner.server().createPhoneAccount(phone, "right22");
        LoginActivity login = loginScreen();
        // The empty-phone, short-phone and missing-password toasts are read with no wait, so each
        // must appear during the click itself, before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", toast());
        type(login, R.id.et_login_phone, "1375555");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号码", toast());
        type(login, R.id.et_login_phone, phone);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.et_login_password, "wrong22");
        // Reset before the wrong-password try, so the wait ends only on the server's reply.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the server's answer", 20000, () -> toast() != null);
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance(login).isOnLine());

        type(login, R.id.et_login_password, "right22");
        login.findViewById(R.id.btn_login).performClick();
        // The same screen then logs in with the right password and without the remember box. A
        // fresh screen gets the phone back but an empty password.
        waitFor("login", 20000, login::isFinishing);
        LoginActivity again = loginScreen();
        assertEquals(phone, ((EditText) again.findViewById(R.id.et_login_phone)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
    }

    /** The QQ, WeChat and Weibo buttons without the apps, with QQ present (the stand-in fails), and offline. */
    @Test
    public void thirdPartyLoginWithoutClients() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.iv_login_qq).performClick();
        assertEquals("本机未安装QQ，无法登录", toast());
        login.findViewById(R.id.iv_login_wechat).performClick();
        assertEquals("本机未安装微信，无法登录", toast());
        login.findViewById(R.id.iv_login_sina).performClick();
        settle(200);
        assertEquals("微博授权失败", toast());

        // Registering a package under this name makes the first button start QQLoginActivity for a
        // result instead of showing the not-installed toast.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(login.getPackageManager()).installPackage(qq);
        login.findViewById(R.id.iv_login_qq).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QQLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        QQLoginActivity qqScreen = Robolectric.buildActivity(QQLoginActivity.class, started.intent).setup().get();
        settle(200);
        // The started screen must finish by itself with RESULT_CANCELED. Handing that result back
        // must leave the login screen open and the app signed out.
        assertTrue(qqScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qqScreen).getResultCode());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance(login).isOnLine());

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next button is expected to report that there is no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        login.findViewById(R.id.iv_login_wechat).performClick();
        assertEquals("网络未连接", toast());
    }

    /** Register from the login screen with the server's SMS code; the bonus dialog leads to the mall. */
    @Test
    public void registerByPhoneShowsBonusDialog() {
        String phone = "13755550003";
        MainActivity main = openMine();
        main.findViewById(R.id.rl_mine_header).performClick();
        ActivityController<LoginActivity> loginController =
                Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup();
        SmsVerifyActivity sms = smsScreen(loginController.get(), R.id.tv_register);
        // The register link opens the SMS screen with type 0. The bind screen in the next test is
        // built by hand with type 2, and the other link opens the forgotten-password flow.
        assertEquals(0, sms.getIntent().getIntExtra("type", -1));
        requestCode(sms, phone);
        assertEquals("验证码已发送", toast());
        // The code is read back from the server's record for this phone, so the test types exactly
        // what was sent.
        String code = AppTestRunner.server().lastSmsCode(phone);
        type(sms, R.id.et_sms_code, code);
        type(sms, R.id.et_sms_password, "newpass3");
        // MainActivity is reported as top before the submit; the bonus dialog and the mall start
        // checked below are read through it.
        onTop(main);
        sms.findViewById(R.id.btn_sms_submit).performClick();
        waitFor("registration", 20000, sms::isFinishing);
        assertEquals("注册成功", toast());
        String accid = AppTestRunner.server().accidOf(1, phone);
        assertNotNull(accid);
        assertEquals(accid, AccountManager.getInstance(main).getAccid());
        assertTrue(AccountManager.getInstance(main).isOnLine());
        // With the account now online, resuming the login screen is expected to finish it.
        loginController.pause().resume();
        assertTrue(loginController.get().isFinishing());

        waitFor("the bonus dialog", 20000, () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message embeds the account's current points on the server, so the text follows
        // whatever amount registration grants.
        assertEquals("恭喜您获得注册有礼活动赠送的" + AppTestRunner.server().pointsOf(accid) + "积分",
                ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        TextView toMall = (TextView) dialog.findViewById(R.id.confirm_ok);
        assertEquals("去商城", toMall.getText().toString());
        toMall.performClick();
        // Unlike next, peek does not consume the intent, and the poll passes once the first queued
        // start is IntegralActivity.
        waitFor("the mall", 20000, () -> {
            Intent i = shadowOf(main).peekNextStartedActivity();
            return i != null && IntegralActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }

    /** The register state decides by screen type; wrong codes are refused by the server. */
    @Test
    public void smsScreenChecksRegisterStateAndCode() {
        String taken = "13755550004";
        String fresh = "13755550005";
        AppTestRunner.server().createPhoneAccount(taken, "taken44");
        LoginActivity login = loginScreen();
        SmsVerifyActivity register = smsScreen(login, R.id.tv_register);
        requestCode(register, taken);
        assertEquals("手机号码已注册", toast());
        // A refused phone must leave no code recorded on the server.
        assertNull(AppTestRunner.server().lastSmsCode(taken));

        SmsVerifyActivity bind = onTop(Robolectric.buildActivity(SmsVerifyActivity.class,
                new Intent().putExtra("type", 2)).setup().get());
        requestCode(bind, taken);
        assertEquals("该号码已经被注册", toast());

        SmsVerifyActivity forgot = smsScreen(login, R.id.tv_sms_login);
        requestCode(forgot, fresh);
        assertEquals("账户不存在", toast());
        requestCode(forgot, taken);
        assertEquals("验证码已发送", toast());
        // Prefixing "x" to the real code gives one that cannot match, so the wrong-code path runs
        // for a phone that did receive a code.
        type(forgot, R.id.et_sms_code, "x" + AppTestRunner.server().lastSmsCode(taken));
        ShadowToast.reset();
        forgot.findViewById(R.id.btn_sms_submit).performClick();
        waitFor("the check", 20000, () -> toast() != null);
        assertEquals("验证码错误", toast());
        assertFalse(forgot.isFinishing());

        // The earlier register screen is reused for the fresh phone. A rejected code must leave no
        // platform-1 account for it on the server.
        requestCode(register, fresh);
        type(register, R.id.et_sms_code, "x" + AppTestRunner.server().lastSmsCode(fresh));
        type(register, R.id.et_sms_password, "fresh55");
        ShadowToast.reset();
        register.findViewById(R.id.btn_sms_submit).performClick();
        waitFor("the registration", 20000, () -> toast() != null);
        assertEquals("注册失败，请检查验证码", toast());
        assertNull(AppTestRunner.server().accidOf(1, fresh));
    }

    /** Forgotten password: SMS code, new password, and the account logs in with it. */
    @Test
    public void resetForgottenPassword() {
        String phone = "13755550006";
        String accid = AppTestRunner.server().createPhoneAccount(phone, "old66pw");
        LoginActivity login = loginScreen();
        SmsVerifyActivity sms = smsScreen(login, R.id.tv_sms_login);
        requestCode(sms, phone);
        type(sms, R.id.et_sms_code, AppTestRunner.server().lastSmsCode(phone));
        sms.findViewById(R.id.btn_sms_submit).performClick();
        // A correct code finishes the SMS screen, and ResetPasswordActivity is built from the
        // intent found in its queue.
        waitFor("the checked code", 20000, sms::isFinishing);
        ResetPasswordActivity reset = onTop(Robolectric.buildActivity(ResetPasswordActivity.class,
                next(sms, ResetPasswordActivity.class)).setup().get());
        type(reset, R.id.et_reset_password, "new66pw");
        type(reset, R.id.et_reset_password_again, "new66px");
        reset.findViewById(R.id.btn_reset_submit).performClick();
        // The mismatch toast is read with no wait, so it must come on the click itself, before any
        // request.
        assertEquals("两次输入密码不一致", toast());
        type(reset, R.id.et_reset_password_again, "new66pw");
        reset.findViewById(R.id.btn_reset_submit).performClick();
        waitFor("reset and login", 20000, reset::isFinishing);
        AccountManager am = AccountManager.getInstance(reset);
        assertTrue(am.isOnLine());
        assertEquals(accid, am.getAccid());
        // The reset also signs the account in, and platform 1's stored login now holds the new
        // password.
        assertEquals("new66pw", am.getLoginInfo(1).getPassword());

        // No phone is typed here, so reaching the server's wrong-password toast depends on the
        // screen refilling the last phone; an empty phone would show the missing-phone toast
        // instead.
        LoginActivity next = loginScreen();
        type(next, R.id.et_login_password, "old66pw");
        ShadowToast.reset();
        next.findViewById(R.id.btn_login).performClick();
        waitFor("the old password", 20000, () -> toast() != null);
        assertEquals("密码错误", toast());
    }
}
