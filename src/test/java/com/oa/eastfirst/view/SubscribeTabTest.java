package com.oa.eastfirst.view;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.GuideActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.WelcomeActivity;

@RunWith(AppTestRunner.class)
public class SubscribeTabTest {

    static MainActivity startMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor("the server's channels", 10000, () -> activity.getTitleInfos() != null
                && activity.getTitleInfos().size() > 3);
        return activity;
    }

    @Test
    public void explore() {
        ShadowLog.stream = System.out;
        MainActivity main = startMain();
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        settle(300);
        final View root = main.findViewById(R.id.vp_content_pager);
        final ListView menu = (ListView) root.findViewById(R.id.list_menu);
        final ListView content = (ListView) root.findViewById(R.id.list_content);
        waitFor("categories", 10000, () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        System.out.println("MENU " + menu.getAdapter().getCount() + " CONTENT " + content.getAdapter().getCount());
    }
}
