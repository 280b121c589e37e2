package com.oa.eastfirst.newspager;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.GuideActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.oa.eastfirst.fragemnt.NewsFragment;

@RunWith(AppTestRunner.class)
public class NewsTabProbeTest {
    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.bt_guide_experice).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle(4000);
        NewsPager pager = activity.getNewsPager();
        System.out.println("PROBE titles=" + pager.userTitles.size() + " frags=" + pager.fragments.size());
        for (NewsFragment f : pager.fragments) {
            System.out.println("PROBE " + f.getClass().getSimpleName() + " " + f.getTitleName() + " added=" + f.isAdded()
               + " adapter=" + (f.getAdapter() == null ? null : f.getAdapter().getCount()));
        }
    }
}
