/*
 * Hides the channel edit panel when its closing animation finishes, reaching the panel through the
 * pager's hostActivity and looking it up by id each time.
 */
package com.oa.eastfirst.newspager;

import android.view.View;
import android.view.animation.Animation;

import cn.dahe.HeNanTouTiao.R;

/**
 * Ends finishEditing's slide-up of the channel edit panel: once the panel is out of sight it is
 * hidden, so it no longer takes touches over the news pages.
 */
class EditAnimationListener implements Animation.AnimationListener {
    final NewsPager pager;

    EditAnimationListener(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        View editPanel = pager.hostActivity.findViewById(R.id.addordel_tab);
        if (editPanel != null) {
            // Drops the finished animation from the panel before hiding it; if the activity has no
            // such view, nothing happens.
            editPanel.clearAnimation();
            editPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
