/*
 * Logs in a phone account through LoginActivity, starts the app and works the sign handle on the
 * news tab. It checks the handle's visibility on each pager page and a pull on its icon that
 * stretches the line and opens SignPanel. It then checks the points-mall button and a tap on the
 * overlay that closes the panel. onTop rewrites the activity manager's task list so the app sees
 * the given activity as the top one. touch sends single events at a fixed x and the given y.
 */
package com.oa.eastfirst.sign;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.IntegralActivity;
import com.oa.eastfirst.activity.LoginActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.config.PointUrls;

/** The pull-down sign panel of the news tab: where it shows, the drag that opens it, the overlay, the mall. */
@RunWith(AppTestRunner.class)
public class NewsTabSignTest {

    /**
     * Replaces the shadow ActivityManager's tasks with one task whose top activity is type.
     */
    static void onTop(Class<?> type) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        Context app = RuntimeEnvironment.getApplication();
        task.topActivity = new ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Builds one event at x 10 and the given y, with down and event time both now, and dispatches
     * it to v.
     */
    static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
        e.setLocation(10, y);
        v.dispatchTouchEvent(e);
    }

    @Test
    public void pullDownOpensThePanelOnlyOnTheFirstPage() {
        // a device has an id: the mall link is signed with it
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f69251");
        // The server creates the account and returns its id, which the mall url must later carry
        // as uid.
        String accid = AppTestRunner.server().createPhoneAccount("13712349251", "pw9251");
        // LoginActivity is put on top before the login and MainActivity after it.
        onTop(LoginActivity.class);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13712349251");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw9251");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("login", 20000, () -> AccountManager.getInstance(login).isOnLine());
        onTop(MainActivity.class);
        MainActivity main = com.oa.eastfirst.fragemnt.NewsTabListTest.startApp();
        final View handle = main.findViewById(R.id.rl_sign);
        // The handle appears only once the signed-in state reaches the news tab, so it is polled
        // for up to 20 s.
        waitFor("the sign handle", 20000, () -> handle.getVisibility() == View.VISIBLE);
        settle(1000);

        // only the first channel page shows the handle
        main.getNewsPager().getViewPager().setCurrentItem(1);
        settle(300);
        assertEquals(View.GONE, handle.getVisibility());
        main.getNewsPager().getViewPager().setCurrentItem(0);
        settle(300);
        assertEquals(View.VISIBLE, handle.getVisibility());

        // dragging the icon stretches the line; on release it springs back and the panel slides in
        SignPanel panel = main.getSignPanel();
        View icon = main.findViewById(R.id.iv_sign);
        // Dragging from y 10 to y 110 is a 100 px pull, so while the finger is down the line's
        // height is lineHeight plus 100.
        touch(icon, MotionEvent.ACTION_DOWN, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 110);
        assertEquals(100 + panel.lineHeight, panel.lineView.getLayoutParams().height);
        // On release the panel is not shown at once; after the 1 s animation the line is back to
        // lineHeight and the panel is open.
        touch(icon, MotionEvent.ACTION_UP, 110);
        assertFalse(panel.isShown());
        settle(1000);
        assertEquals(panel.lineHeight, panel.lineView.getLayoutParams().height);
        assertTrue(panel.isShown());
        // signLayout is the parent of ll_sign; its translationY is 0 when the panel is open and
        // negative once it is closed.
        View signLayout = (View) main.findViewById(R.id.ll_sign).getParent();
        assertEquals(0f, signLayout.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, panel.transparentView.getVisibility());

        // the mall button opens the points mall for this account
        signLayout.findViewById(R.id.bt_integral_luck).performClick();
        waitFor("the mall", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mall = shadowOf(main).getNextStartedActivity();
        assertEquals(IntegralActivity.class.getName(), mall.getComponent().getClassName());
        String url = mall.getStringExtra("url");
        // The url is activityUrl followed by uid set to the account id, then credits, and it also
        // carries a sign parameter.
        assertTrue(url, url.startsWith(PointUrls.activityUrl + "&uid=" + accid + "&credits="));
        assertTrue(url, url.contains("&sign="));

        // a tap on the overlay closes the panel
        touch(panel.transparentView, MotionEvent.ACTION_DOWN, 500);
        assertTrue(panel.isShown());
        touch(panel.transparentView, MotionEvent.ACTION_UP, 500);
        assertFalse(panel.isShown());
        settle(500);
        assertEquals(View.GONE, panel.transparentView.getVisibility());
        assertTrue(signLayout.getTranslationY() < 0);
    }
}
