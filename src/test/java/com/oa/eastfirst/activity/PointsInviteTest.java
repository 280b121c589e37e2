/*
 * Tests the invite-friend screen against the test server. A helper opens the screen and waits
 * until its invite info has arrived, and another enters a code, confirms it and waits for the
 * reply toast. The tests check the account's own code and the two bonus rules, that empty, unknown
 * and own codes are refused, and that a friend's code credits both accounts once and hides the
 * code entry. They also cover an old account that gets no entry, and the copy, share and rules
 * actions.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.QQShareActivity;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.view.MainUserPage;

@RunWith(AppTestRunner.class)
public class PointsInviteTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 20000 ms for cachedText, which is set once the invite info has arrived, so the
     * views are filled before any check.
     */
    private static InviteFriendActivity open(Intent intent) {
        final InviteFriendActivity activity = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        waitFor("invite info", 20000, () -> activity.cachedText != null);
        return activity;
    }

    /**
     * Clears earlier toasts first so that shownToastCount counts only the reply to this code.
     */
    private static void submit(final InviteFriendActivity activity, String code) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.tv_confirm).performClick();
        waitFor("reply to " + code, 10000, () -> ShadowToast.shownToastCount() > 0);
    }

    /** My code and the server's bonus rules; a friend's code gives points once, bad codes are refused. */
    @Test
    public void inviteScreenShowsRulesAndTakesOneFriendsCode() {
        String friend = PointsLogin.account("13712347611");
        String accid = PointsLogin.loggedIn("13712347612");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the screen through the mine page's invite row, so the intent is the one the app
        // builds.
        new MainUserPage(host).findViewById(R.id.rl_mine_invite).performClick();
        InviteFriendActivity activity = open(PointsLogin.next(host));
        assertEquals(AccountUtil.encodeAccid(accid), text(activity, R.id.tv_my_code));
        assertEquals("1.填写好友邀请码即得100积分", text(activity, R.id.tv_rule1));
        assertEquals("2.每成功邀请一位好友即可得200积分", text(activity, R.id.tv_rule2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_code).getVisibility());

        submit(activity, "");
        assertEquals("请填写有效的邀请码", ShadowToast.getTextOfLatestToast());
        // A well-formed but unknown code gets the same message as an empty one.
        submit(activity, "ZZZZZZZ");
        assertEquals("请填写有效的邀请码", ShadowToast.getTextOfLatestToast());
        // The screen's own code is refused before any bonus is given.
        submit(activity, text(activity, R.id.tv_my_code));
        assertEquals("自己不可以邀请自己", ShadowToast.getTextOfLatestToast());
        int before = AppTestRunner.server().pointsOf(accid);
        int friendBefore = AppTestRunner.server().pointsOf(friend);

        // A friend's code gives this account 100 points and the friend 200, both read back from
        // the server.
        submit(activity, AccountUtil.toInviteCode(friend));
        assertEquals("恭喜您获得100积分", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_input_code).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reward_get).getVisibility());
        assertEquals(before + 100, AppTestRunner.server().pointsOf(accid));
        assertEquals(friendBefore + 200, AppTestRunner.server().pointsOf(friend));

        // once invited, the server no longer allows the code entry
        InviteFriendActivity again = open(new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.layout_code).getVisibility());
    }

    /** An account older than the server's invite window gets no code entry. */
    @Test
    public void oldAccountGetsNoCodeEntry() {
        // Uses the login with an explicit password, since this phone's account is not created by
        // account().
        PointsLogin.login(null, "13900000000", "123456");
        InviteFriendActivity activity = open(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_code).getVisibility());
        assertEquals("1.填写好友邀请码即得100积分", text(activity, R.id.tv_rule1));
    }

    /**
     * Registers a package with the shadow package manager, so the share actions treat that app as
     * installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Reads the text of the first item of the primary clip; it throws if nothing has been copied.
     */
    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Copy the code, copy the link, share to WeChat, QQ and Weibo, and the H5 rules page. */
    @Test
    public void inviteIsSharedOrCopied() {
        String accid = PointsLogin.loggedIn("13712347613");
        // WeChat and QQ count as installed, so tapping them shares instead of stopping at a
        // not-installed check.
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        InviteFriendActivity activity = open(new Intent());
        String code = AccountUtil.encodeAccid(accid);

        activity.findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(code, clip(activity));

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        // 朋友圈, 微信好友, QQ好友, QQ空间, 新浪微博, 复制链接
        grid.performItemClick(grid, 5, 5);
        assertEquals(UcenterUrls.invitationCode + code, clip(activity));
        // Position 1, WeChat friend, shares in the background and only shows a toast.
        grid.performItemClick(grid, 1, 1);
        assertEquals("分享操作正在后台进行", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid, 2, 2);
        assertEquals(QQShareActivity.class.getName(), PointsLogin.next(activity).getComponent().getClassName());
        // Position 4, Weibo, starts SinaShareActivity with the same invite URL as share_url.
        grid.performItemClick(grid, 4, 4);
        Intent sina = PointsLogin.next(activity);
        assertEquals(SinaShareActivity.class.getName(), sina.getComponent().getClassName());
        assertEquals(UcenterUrls.invitationCode + code, sina.getStringExtra("share_url"));

        // The rules row opens IntegralActivity with inline "html" content instead of a url.
        activity.findViewById(R.id.layout_h5).performClick();
        Intent rules = PointsLogin.next(activity);
        assertEquals(IntegralActivity.class.getName(), rules.getComponent().getClassName());
        assertTrue(rules.getStringExtra("html").contains("邀请好友"));
    }
}
