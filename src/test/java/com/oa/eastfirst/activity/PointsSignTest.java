/*
 * Tests the daily sign-in against the test server. The first test checks that the main screen
 * loads the account's SignInfo, shows the pull-down tip until the account signs in, survives one
 * error page and then signs in from the sign panel, whose points button opens my points. The
 * second signs in from the task centre and checks the total and detail list on my points, the
 * empty expenses view, the rules page and the refused second sign-in. It ends by checking that
 * back closes the panel before the screen.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.domain.BonusDetailInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.util.PrefUtils;

@RunWith(AppTestRunner.class)
public class PointsSignTest {

    /**
     * Reads the SignInfo that the app stores on the account after it asks the server; null until
     * that reply arrives.
     */
    private static SignInfo signInfo() {
        return AccountManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .getAccountInfo().getSignInfo();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** At start (and in the sign panel) the account's SignInfo is loaded and the pull-down tip shows until signed. */
    @Test
    public void signStateAtStartShowsTipUntilSignedOnNewsTab() {
        String accid = PointsLogin.loggedIn("13712347621");
        PointsLogin.onTop(MainActivity.class);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View tip = main.findViewById(R.id.rl_sign);
        // Waits for both the loaded SignInfo and the visible tip, because they arrive
        // asynchronously.
        waitFor("sign info", 20000, () -> signInfo() != null && tip.getVisibility() == View.VISIBLE);
        assertFalse(signInfo().isToday_signed());
        assertEquals(7, signInfo().getRound_num());
        assertTrue(PrefUtils.getLong(main, "is_first_open_sign", 0L) > 0);

        // the pulled-down panel (PullReleaseListener) signs in with its tab
        main.getSignPanel().showSign(true, null);
        ViewGroup panel = (ViewGroup) main.findViewById(R.id.ll_sign).getParent();
        assertEquals("连续签到7天可以打开礼盒哦~", text(panel, R.id.tv_tips));
        // an error page for a reply gets the failure toast, and the next tap signs in
        AppTestRunner.server().pageOnce("/sign/do", "<html><body>502 Bad Gateway</body></html>");
        ShadowToast.reset();
        panel.findViewById(R.id.rl_tab).performClick();
        waitFor("the failure toast", 20000, () -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        panel.findViewById(R.id.rl_tab).performClick();
        // Waits until the server records today's sign-in and the tip is gone, which shows the app
        // saw the success.
        waitFor("signed", 20000, () -> AppTestRunner.server().signedToday(accid) && tip.getVisibility() == View.GONE);
        assertEquals("+10", text(panel, R.id.tv_sign_today));
        assertEquals("明日签到+10", text(panel, R.id.tv_sign_tomorrow));
        assertTrue(signInfo().isToday_signed());
        // last_sign_day is 1 for the first day of a run.
        assertEquals(1, signInfo().getLast_sign_day());

        // the points button opens my points
        panel.findViewById(R.id.bt_integral).performClick();
        Intent bonus = PointsLogin.next(main);
        assertEquals(MineBonusActivity.class.getName(), bonus.getComponent().getClassName());
        // The "from" extra tells my points that it was opened from the sign panel.
        assertEquals("sign", bonus.getStringExtra("from"));
    }

    /** My points shows the server's total and detail; a second sign-in today is refused by the server. */
    @Test
    public void minePointsShowsDetailAndSecondSignInIsRefused() throws Exception {
        String accid = PointsLogin.loggedIn("13712347622");
        // signed today in the task centre
        PointsLogin.onTop(TaskCenterActivity.class);
        final TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // The sign tab works once the month info has loaded, so the tap waits for it.
        waitFor("month", 20000, () -> tasks.signMonthInfo != null);
        tasks.findViewById(R.id.rl_tab).performClick();
        waitFor("signed", 20000, () -> signInfo() != null && signInfo().isToday_signed());

        PointsLogin.onTop(MineBonusActivity.class);
        final MineBonusActivity activity = Robolectric.buildActivity(MineBonusActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        // 40 is the new account's 30 credits plus the day's +10 sign-in, and the list must be
        // filled as well.
        waitFor("points", 20000, () -> "40".equals(text(activity, R.id.tv_bonus_total)) && list.getCount() == 3);
        assertEquals(40, AppTestRunner.server().pointsOf(accid));
        BonusDetailInfo sign = activity.details.get(1);
        assertEquals("每日签到", sign.getMem());
        assertEquals("+10", sign.getBonusText());
        assertEquals("新用户注册", activity.details.get(2).getMem());

        // the header: expenses (none yet), then the points page of this account
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.radio_out).performClick();
        waitFor("expenses", 20000, () -> !activity.loading && activity.details.isEmpty());
        // Expenses are empty, so only the header remains in the adapter.
        assertEquals(1, list.getAdapter().getCount());
        header.findViewById(R.id.bonus_item_rule).performClick();
        Intent rule = PointsLogin.next(activity);
        assertEquals(IntegralActivity.class.getName(), rule.getComponent().getClassName());
        IntegralActivity page = Robolectric.buildActivity(IntegralActivity.class, rule).setup().get();
        String url = Shadows.shadowOf(page.webView).getLastLoadedUrl();
        String html = new String(new java.net.URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The rules page served for this account shows the same total of 40.
        assertTrue(html, html.contains("当前积分：<b>40</b>"));

        // the panel here: a second sign-in today gets the server's refusal
        activity.findViewById(R.id.text_titlebar_right).performClick();
        ViewGroup panel = (ViewGroup) activity.findViewById(R.id.ll_sign).getParent();
        ShadowToast.reset();
        panel.findViewById(R.id.rl_tab).performClick();
        waitFor("refusal", 20000, () -> ShadowToast.shownToastCount() > 0);
        assertEquals("数据异常，签到失败！", ShadowToast.getTextOfLatestToast());
        // The refused sign-in leaves the total at 40.
        assertEquals(40, AppTestRunner.server().pointsOf(accid));
        // back closes the panel first
        activity.onBackPressed();
        // Waits for the panel to close before reading signShown.
        settle(400);
        assertFalse(activity.signShown);
        assertFalse(activity.isFinishing());
    }
}
