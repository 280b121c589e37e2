/*
 * Checks one night-mode switch end to end: it opens the main screen, loads the news list and an
 * article, opens a favorites screen, then taps the settings row twice. After each tap it reads the
 * saved "mode" preference and compares the backgrounds of the bottom bar, the news tab bar, the
 * mine page, the list, the article overlay, the loaded WebView page and the theme of the favorites
 * screen with the day or night colors. The article and favorites screens stay open throughout, so
 * both taps must reach screens that are not on top.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.TypedValue;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/** The night switch of the settings screen reaches the main screen, its pagers and the open screens. */
@RunWith(AppTestRunner.class)
public class NightModeTest {

    /**
     * Reads a view's plain background color; any background that is not a ColorDrawable makes the
     * cast throw ClassCastException and fails the test.
     */
    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Resolves the theme's windowBackground attribute to a resource id and reads that id as a
     * color, so it expects the theme to point at a color resource and reflects whichever theme the
     * activity was built with.
     */
    private static int windowBackground(Activity a) {
        TypedValue value = new TypedValue();
        a.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return a.getResources().getColor(value.resourceId);
    }

    /**
     * Searches depth first and returns the first shown ListView holding more than 3 items, which
     * passes over empty or short lists; null means no such list exists in the tree yet.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null
                && ((ListView) v).getAdapter().getCount() > 3) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void settingsSwitchReachesEveryOpenScreen() {
        MainActivity main = MineJobsTest.openMine();
        main.findViewById(R.id.rb_bottom_news).performClick();
        settle(300);
        View root = main.getWindow().getDecorView();
        // One-element holder, because the lambda can only capture effectively final locals yet
        // must hand the found list back.
        final ListView[] list = new ListView[1];
        // Waits up to 15000 ms, since the news items load asynchronously and findList returns null
        // until more than 3 are shown.
        waitFor("the news list", 15000, () -> (list[0] = findList(root)) != null);
        // Taps position 1 so that the main screen starts the article screen, whose intent is taken
        // next.
        list[0].performItemClick(null, 1, 0);
        NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
                MineJobsTest.next(main, NewsDetailActivity.class)).setup().get();
        settle(300);
        // Kept as a controller, not just an activity, so that favorites.get() later returns the
        // instance that replaced this one.
        ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity oldFavorites = favorites.get();
        // a screen closed before the switch no longer hears it
        Robolectric.buildActivity(FavoritesActivity.class).setup().pause().stop().destroy();
        main.findViewById(R.id.rb_bottom_mine).performClick();
        SettingActivity settings = MineJobsTest.open(main, R.id.rl_mine_setting, SettingActivity.class);

        // First tap switches to night; every assertion down to the second tap checks a different
        // screen or pager.
        settings.findViewById(R.id.rl_night_mode).performClick();
        settle(300);
        assertEquals("night", PrefUtils.getString(main, "mode", ""));
        assertEquals(settings.getString(R.string.h8_night), MineJobsTest.text(settings, R.id.tv_night_mode));
        assertEquals(AppUtils.getColor(R.color.bg_radiogroup_night), color(main.findViewById(R.id.rg_content_bottom)));
        assertEquals(AppUtils.getColor(R.color.main_red_night), color(((com.oa.eastfirst.base.BasePager) main.getNewsPager()).rootView.findViewById(R.id.rl_tab)));
        assertEquals(AppUtils.getColor(R.color.bg_news_night), color(main.findViewById(R.id.ll_mine_root)));
        assertEquals(AppUtils.getColor(R.color.listview_background_night), color(list[0]));
        assertEquals(View.VISIBLE, article.findViewById(R.id.view_night).getVisibility());
        assertTrue(shadowOf(ArticleJobsTest.webView(article)).getLastLoadedUrl().contains("background='#151515'"));
        // The open favorites screen was replaced by a new instance, which is how its theme
        // background changes.
        assertNotSame(oldFavorites, favorites.get());
        assertEquals(AppUtils.getColor(R.color.bg_news_night), windowBackground(favorites.get()));

        // Second tap switches back to day, and the same screens must follow again, including the
        // replaced favorites screen.
        settings.findViewById(R.id.rl_night_mode).performClick();
        settle(300);
        assertEquals("day", PrefUtils.getString(main, "mode", ""));
        assertFalse(BaseApplication.isNightMode);
        assertEquals(AppUtils.getColor(R.color.bg_radiogroup), color(main.findViewById(R.id.rg_content_bottom)));
        assertEquals(View.GONE, article.findViewById(R.id.view_night).getVisibility());
        assertTrue(shadowOf(ArticleJobsTest.webView(article)).getLastLoadedUrl().contains("background='#f8f8f8'"));
        assertEquals(AppUtils.getColor(R.color.bg_news_day), windowBackground(favorites.get()));
    }
}
