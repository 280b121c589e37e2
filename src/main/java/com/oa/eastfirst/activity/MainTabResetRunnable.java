/*
 * Runnable that returns MainActivity to its first news page and checks the bottom news radio
 * button.
 */
package com.oa.eastfirst.activity;

import cn.dahe.HeNanTouTiao.R;

class MainTabResetRunnable implements Runnable {
    final MainActivity activity;

    MainTabResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each step has its own null check, so the runnable may run before the pager or radio
        // group exists and then skips just that step.
        if (activity.newsPager != null && activity.newsPager.getViewPager() != null) {
            activity.newsPager.getViewPager().setCurrentItem(0);
        }
        if (activity.bottomRadioGroup != null) {
            activity.bottomRadioGroup.check(R.id.rb_bottom_news);
        }
    }
}
