/*
 * Passes ChannelAdapter callbacks on to ChannelManageActivity. Item clicks reach its static
 * onChannelClick with the arguments reordered to activity, viewGroup, view, position, and refresh
 * requests call refreshChannels(true).
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.view.ViewGroup;

import com.oa.eastfirst.adapter.ChannelAdapter;

class ChannelAdapterListener implements ChannelAdapter.ChannelAdapterCallback {
    final ChannelManageActivity activity;

    ChannelAdapterListener(ChannelManageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(int i, View view, ViewGroup viewGroup) {
        ChannelManageActivity.onChannelClick(activity, viewGroup, view, i);
    }

    @Override
    public void onRefresh() {
        activity.refreshChannels(true);
    }
}
