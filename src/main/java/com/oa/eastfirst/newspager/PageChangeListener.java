/*
 * Keeps shared page state in step with the news view pager. On each page selection it records the
 * index and channel type in the static PageHolder, clears the application's load-more state,
 * clamps the index into the fragment list's range, decides whether the channel panel's root shows,
 * and asks the selected fragment for its adapter. The scroll callbacks do nothing.
 */
package com.oa.eastfirst.newspager;

import android.support.v4.view.ViewPager;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.fragemnt.NewsFragment;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final NewsPager pager;

    PageChangeListener(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageSelected(int page) {
        PageHolder.page = page;
        PageHolder.type = pager.userTitles.get(PageHolder.page).getType();
        BaseApplication.loadMoreState = null;

        // Clamps to the last fragment and re-reads that channel's type; for example, with 5
        // fragments a page of 7 becomes 4.
        if (PageHolder.page >= pager.fragments.size()) {
            PageHolder.page = pager.fragments.size() - 1;
            PageHolder.type = pager.userTitles.get(PageHolder.page).getType();
        }

        if (PageHolder.page < 0) {
            PageHolder.page = 0;
            PageHolder.type = pager.userTitles.get(PageHolder.page).getType();
        }

        // Passes the raw selected page, not the clamped index, so the panel check sees the
        // position the pager reported.
        updateSignInState(page);

        NewsFragment fragment = pager.fragments.get(PageHolder.page);
        fragment.getAdapter();
    }

    /**
     * Shows the channel panel's root only at position 0 or below, and only when account info with
     * sign info exists, today is not yet signed and the user is online; every other case hides it.
     */
    private void updateSignInState(int position) {
        SignInfo signInfo = null;

        if (AccountManager.getInstance(pager.mActivity).getAccountInfo() != null) {
            signInfo = AccountManager.getInstance(pager.mActivity).getAccountInfo().getSignInfo();
        }

        if (signInfo == null || signInfo.isToday_signed()
                || !AccountManager.getInstance(pager.mActivity).isOnLine()) {
            pager.channelPanel.setRootVisible(false);
        } else if (position > 0) {
            pager.channelPanel.setRootVisible(false);
        } else {
            pager.channelPanel.setRootVisible(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
