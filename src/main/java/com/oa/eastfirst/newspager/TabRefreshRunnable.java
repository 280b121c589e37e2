/*
 * Applies a channel edit to the news pager. When the channel list changed, it swaps in a new tab
 * indicator, rebuilds the fragments, uploads the list and caches it. Otherwise it only returns the
 * view pager to the page stored in PageHolder. Either way it then saves the channels to cache.
 */
package com.oa.eastfirst.newspager;

import android.widget.LinearLayout;

import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.ui.widget.viewpagerindicator.TabPageIndicator;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ChannelSyncUploader;

class TabRefreshRunnable implements Runnable {

    final NewsPager pager;
    final boolean changed;

    TabRefreshRunnable(NewsPager pager, boolean changed) {
        this.pager = pager;
        this.changed = changed;
    }

    @Override
    public void run() {
        // The indicator is replaced, not updated: the old one is removed and a fresh one, bound to
        // the user channel list, is added at wrap-content width and full height before the
        // fragments are rebuilt.
        if (changed) {
            pager.tabContainer.removeView(pager.tabIndicator);
            pager.tabIndicator = new TabPageIndicator(pager.mActivity);
            pager.tabIndicator.setUserChannelList(pager.userTitles);

            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            pager.tabContainer.addView(pager.tabIndicator, indicatorParams);
            pager.refreshFragments();
            ChannelSyncUploader.uploadTitles(pager.userTitles);
            AppUtils.cacheChannels(pager.userTitles);
        } else {
            pager.viewPager.setCurrentItem(PageHolder.page);
        }

        // Any exception thrown while saving is swallowed, so a cache failure cannot escape from
        // this runnable.
        try {
            pager.saveChannelsToCache();
        } catch (Exception e) {
        }
    }
}
