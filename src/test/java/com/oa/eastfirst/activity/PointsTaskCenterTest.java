/*
 * Runs the points task centre end to end against the local server from AppTestRunner.server(),
 * with a user logged in through PointsLogin. Each test builds a TaskCenterActivity and polls with
 * waitFor until the helper loaded() sees the month info, a non-empty task list and server task
 * info on the first row; only then does it check the month grid, the task order, the cached
 * replies, row clicks or signing. Tests that need the invite and bind tasks raise the static
 * AppUrls.debugEnabled flag and lower it again in a finally block, so later tests start without
 * it.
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
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.dialog.ShareInviteDialog;
import com.oa.eastfirst.domain.SignDayInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.domain.TaskEntity;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.view.MainUserPage;

@RunWith(AppTestRunner.class)
public class PointsTaskCenterTest {

    /**
     * Collects the task ids in the order the activity holds them, so a whole task order can be
     * compared in one assertEquals against a List.of literal.
     */
    private static List<Integer> ids(TaskCenterActivity activity) {
        List<Integer> ids = new ArrayList<>();
        for (TaskEntity e : activity.taskEntities) {
            ids.add(e.getId());
        }
        return ids;
    }

    /**
     * Readiness test for waitFor: true only once the month reply is parsed, the task list has an
     * adapter with at least one row, and the first task carries the server's info. The last check
     * matters because the rows can appear before the task info arrives, and assertions on names or
     * bonuses would then fail.
     */
    private static boolean loaded(TaskCenterActivity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_task);
        return a.signMonthInfo != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                && a.taskEntities.get(0).getInfo() != null;
    }

    /** A task list without the sign task (id 1): the sign rule says it can't be had. */
    @Test
    public void signRuleWithoutTheSignTaskSaysSo() throws Exception {
        // The user is logged in before the activity is built, so its first load fetches the real
        // month and task replies.
        PointsLogin.loggedIn("13712347604");
        final TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        waitFor("tasks", 20000, () -> loaded(activity));
        // Replaces the loaded task list with a reply that holds only task 2, after the load has
        // finished, so the sign task with id 1 is missing when the rule is tapped.
        activity.parseTaskList("{\"data\":[{\"id\":2,\"name\":\"阅读新闻\"}]}");
        activity.findViewById(R.id.tv_sign_rule).performClick();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    /** The Mine tab opens the task centre, which shows the month grid, the tasks and caches both replies. */
    @Test
    public void taskCentreShowsMonthAndTasksAndCachesThem() {
        PointsLogin.loggedIn("13712347601");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MainUserPage(host).findViewById(R.id.rl_mine_task).performClick();
        Intent open = PointsLogin.next(host);
        assertEquals(TaskCenterActivity.class.getName(), open.getComponent().getClassName());

        final TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class, open).setup().get();
        waitFor("month and tasks", 20000, () -> loaded(activity));
        // Short extra wait after loaded() turns true, so callbacks still queued on the main looper
        // run before the assertions.
        settle(300);
        // without the switches: tasks 7, 2, 3, 4, 8 with the server's task info
        assertEquals(List.of(7, 2, 3, 4, 8), ids(activity));
        ListView list = (ListView) activity.findViewById(R.id.lv_task);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("阅读新闻", activity.taskEntities.get(0).getInfo().getName());
        // month grid: leading blanks up to the weekday of the 1st, then one cell per day
        LocalDate today = LocalDate.now();
        // getValue() runs from Monday as 1 to Sunday as 7, so modulo 7 gives Sunday 0 through
        // Saturday 6 leading blanks. If the 1st is a Wednesday, pad is 3 and a 31-day month has 34
        // cells, with day 1 at index 3.
        int pad = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        GridView grid = (GridView) activity.findViewById(R.id.gv_month);
        assertEquals(pad + today.lengthOfMonth(), grid.getAdapter().getCount());
        SignDayInfo first = (SignDayInfo) grid.getAdapter().getItem(pad);
        assertEquals(today.withDayOfMonth(1).toString(), first.getSign_date());
        // Today's cell sits at pad plus day minus one; with pad 3 and today the 10th, that is
        // index 12, and it must carry is_today 1.
        assertEquals(1, ((SignDayInfo) grid.getAdapter().getItem(pad + today.getDayOfMonth() - 1)).getIs_today());
        // the replies are cached
        assertTrue(PrefUtils.getString(activity, "task_center_month_list", "").contains("阅读新闻"));
        assertTrue(PrefUtils.getString(activity, "task_month_sign_url", "").contains("this_month_first_day"));
        assertTrue(PrefUtils.getBoolean(activity, "open_send_red", false));

        // tasks 6 (invite) and 9 (bind) only under their switches
        AppUrls.debugEnabled = true;
        // Both preference switches have to be on, as well as the debug flag, before a second
        // activity is built; tasks 6 and 9 then join the list at the front and after task 3. The
        // first task's bonus of 200 comes from the server's info for the invite task.
        try {
            PrefUtils.putBoolean(activity, "invite_friends", true);
            PrefUtils.putBoolean(activity, "the_account_bind", true);
            final TaskCenterActivity again = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
            waitFor("tasks", 20000, () -> loaded(again));
            assertEquals(List.of(6, 7, 2, 3, 9, 4, 8), ids(again));
            assertEquals(200, again.taskEntities.get(0).getInfo().getBonus());
        } finally {
            AppUrls.debugEnabled = false;
        }
    }

    /**
     * Goes through the list's item click path with the adapter's own item id, so the activity's
     * OnItemClickListener receives the same position and id that a real tap would give it.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list, position,
                list.getAdapter().getItemId(position));
    }

    /** Task 6 opens the invite sheet with the invite link, other tasks and the sign rules their rule page. */
    @Test
    public void taskRowsOpenInviteSheetOrRulePages() throws Exception {
        String accid = PointsLogin.loggedIn("13712347603");
        // The debug flag only has to hold while the activity loads its tasks; it is lowered in the
        // finally block once the list is loaded, whether or not loading succeeds.
        AppUrls.debugEnabled = true;
        final TaskCenterActivity activity;
        try {
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "invite_friends", true);
            activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
            waitFor("tasks", 20000, () -> loaded(activity));
        } finally {
            AppUrls.debugEnabled = false;
        }
        ListView list = (ListView) activity.findViewById(R.id.lv_task);
        clickRow(list, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof ShareInviteDialog && sheet.isShowing());
        sheet.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text may hold words before the link, so the link is cut out starting at the
        // invitation-code prefix and must end in the encoded account id.
        String link = copied.substring(copied.indexOf(UcenterUrls.invitationCode));
        assertEquals(UcenterUrls.invitationCode + AccountUtil.encodeAccid(accid), link);
        // the link's code names this user on the server's invite page
        String page = new String(new java.net.URL(link).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fetches the invite page from the server over the copied link; the page has to show the
        // masked form of this user's phone number, which proves the encoded id maps back to the
        // account.
        assertTrue(page, page.contains("137****7603"));

        clickRow(list, 1);
        Intent rule = PointsLogin.next(activity);
        assertEquals(IntegralActivity.class.getName(), rule.getComponent().getClassName());
        // A row whose task has server info opens IntegralActivity, with the rule page handed over
        // as HTML in the html extra.
        assertTrue(rule.getStringExtra("html").contains("阅读新闻"));
        activity.findViewById(R.id.tv_sign_rule).performClick();
        assertTrue(PointsLogin.next(activity).getStringExtra("html").contains("签到规则"));

        // without task info: a toast instead
        activity.taskEntities.set(1, new TaskEntity(7, R.drawable.task_center_task2, R.string.task_center_task2, 1,
                R.string.unlimit, null));
        // Row 1 now holds task 7 without info, so the tap must start no activity and only show the
        // network toast.
        clickRow(list, 1);
        assertNull(PointsLogin.next(activity));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // With the info map emptied, the sign-rule tap has no rule text left to show and falls
        // back to the same toast.
        activity.taskInfoMap.clear();
        // Clears the earlier toast, so the next assertion can only pass if the sign-rule tap shows
        // a toast of its own.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_sign_rule).performClick();
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out the tab asks for login (request 2); after login it signs in and shows the bonus. */
    @Test
    public void signTabLogsInThenSignsOnceADay() {
        // Creates the account without logging in, so the first tap on the tab runs the logged-out
        // path.
        String accid = PointsLogin.account("13712347602");
        ActivityController<TaskCenterActivity> controller = Robolectric.buildActivity(TaskCenterActivity.class).setup();
        final TaskCenterActivity activity = controller.get();
        View tab = activity.findViewById(R.id.rl_tab);
        tab.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult forLogin =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        // Request code 2 is the one whose result makes the activity pick up the new login.
        assertEquals(2, forLogin.requestCode);
        assertFalse(AppTestRunner.server().signedToday(accid));

        LoginActivity login = PointsLogin.login(forLogin.intent, "13712347602");
        // Hands the login screen's result code to the task centre as its onActivityResult, after
        // which it holds the account id and reloads the month.
        shadowOf(activity).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
        assertEquals(accid, activity.accountId);
        waitFor("month", 20000, () -> loaded(activity));

        activity.findViewById(R.id.rl_tab).performClick();
        waitFor("signed", 20000, () -> activity.findViewById(R.id.tv_sign_today).getVisibility() == View.VISIBLE);
        assertTrue(AppTestRunner.server().signedToday(accid));
        assertEquals("+10", ((TextView) activity.findViewById(R.id.tv_sign_today)).getText().toString());
        assertEquals("已经连续签到1天", ((TextView) activity.findViewById(R.id.tv_has_signed_days)).getText().toString());
        // After signing, the tab stops taking clicks, and the signed state with a one-day streak
        // is also saved to the account held by AccountManager.
        assertFalse(activity.findViewById(R.id.rl_tab).isClickable());
        SignInfo saved = AccountManager.getInstance(activity).getAccountInfo().getSignInfo();
        assertTrue(saved.isToday_signed());
        assertEquals(1, saved.getLast_sign_day());
        // the gift day: the 7th day of the streak, when it falls in this month
        LocalDate today = LocalDate.now();
        int pad = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
        final GridView grid = (GridView) activity.findViewById(R.id.gv_month);
        waitFor("signed month", 20000, () -> ((SignDayInfo) grid.getAdapter()
                .getItem(pad + today.getDayOfMonth() - 1)).getGet_bonus() == 10);
        // Only the seventh day of a streak that starts today is a gift day. With today the 10th,
        // only the 16th has is_libao 1. From the 26th of a 31-day month on, the seventh day falls
        // outside the month and every cell is 0.
        for (int day = 1; day <= today.lengthOfMonth(); day++) {
            assertEquals("day " + day, day == today.getDayOfMonth() + 6 ? 1 : 0,
                    ((SignDayInfo) grid.getAdapter().getItem(pad + day - 1)).getIs_libao());
        }
        // Points are read before the second tap, so an extra sign-in on the server would show up
        // as a changed total.
        int points = AppTestRunner.server().pointsOf(accid);
        // a second tap does not sign again
        activity.findViewById(R.id.rl_tab).performClick();
        // A fixed wait instead of waitFor, because the expected outcome is that nothing changes on
        // the server.
        settle(500);
        assertEquals(points, AppTestRunner.server().pointsOf(accid));
    }
}
