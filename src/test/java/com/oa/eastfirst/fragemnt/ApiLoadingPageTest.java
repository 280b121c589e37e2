/*
 * Opens the fourth news channel while offline and checks that its LoadingPage shows the error view
 * with no news. It then goes back online and taps that view, checking that the reload brings news
 * and replaces the error view with the list.
 */
package com.oa.eastfirst.fragemnt;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.MainActivity;

/** A channel page's LoadingPage states. */
@RunWith(AppTestRunner.class)
public class ApiLoadingPageTest {

    /** A channel first opened offline shows the error page; a tap on it, online, loads and shows the list. */
    @Test
    public void offlineChannelShowsErrorPageAndTapReloads() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsTabListTest.setOnline(false);
        // With smoothScroll false the pager switches at once. Because the app is already offline,
        // the very first load of fragment 3 fails.
        main.getNewsPager().getViewPager().setCurrentItem(3, false);
        final GeneralNewsFragment f = (GeneralNewsFragment) main.getNewsPager().getFragments().get(3);
        // The fragment's view exists only after it is created, so this wait must come before any
        // findViewById on the page.
        waitFor("the page", 20000, () -> f.getView() != null);
        final View page = f.getView();
        waitFor("the error page", 20000, () -> page.findViewById(R.id.page_error).getVisibility() == View.VISIBLE);
        assertEquals(0, f.displayedNews.size());

        NewsTabListTest.setOnline(true);
        page.findViewById(R.id.page_error).performClick();
        // Both conditions are needed, because news arriving alone would not prove the error view
        // was hidden again.
        waitFor("the news", 20000, () -> f.displayedNews.size() > 0
                && page.findViewById(R.id.page_error).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, f.getListView().getVisibility());
    }
}
