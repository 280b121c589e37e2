/*
 * Follows a first launch through the splash, the guide and the main screen. Each step's started
 * intent is taken from the Robolectric shadow and used to build the next activity, so the extras
 * the app passes along carry through. The test ends once MainActivity holds more than three
 * channels, with the headline channel first.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;

@RunWith(AppTestRunner.class)
public class StartPathTest {

    /** Splash, guide on first open, then the main screen with the server's channels. */
    @Test
    public void firstStartGoesThroughGuideToChannelTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets the splash's delayed step run before the started intent is read.
        settle(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The guide is built from the splash's own intent, so it receives any extras the splash
        // set.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        final MainActivity activity = controller.get();
        // Polls because the channel list arrives from the server after setup returns.
        waitFor("the server's channels", 20000, () -> activity.getTitleInfos() != null
                && activity.getTitleInfos().size() > 3);
        assertEquals("头条", activity.getTitleInfos().get(0).getName());
    }
}
