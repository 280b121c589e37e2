/*
 * Turns a tap on the search header's button into a change on the owning SearchResultAdapter. The
 * listener reads and writes that adapter's subscribed flag, its subscribedTitles and its
 * channelType directly, with no copy of its own. getView builds a new listener on every header
 * bind and passes it the channel string read from preferences at that moment, so a tap works from
 * that snapshot.
 */
package com.oa.eastfirst.adapter;

import android.view.View;
import android.widget.TextView;

import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.SubscribeManager;

/**
 * The subscribe button in SearchResultAdapter's header. Subscribed: undone by the adapter's
 * unsubscribe(channel, title, button). Otherwise the title is added to the user's channels
 * (subscribe(title)) and to the "|title|" channel string, the counterpart of that method.
 */
class HeaderSubscribeClickListener implements View.OnClickListener {
    final SearchResultAdapter adapter;
    /**
     * The "subscribe_channel" preference as it was when the header was bound; it may be null and
     * is not read again at click time.
     */
    final String channel;
    final String title;
    final TextView button;

    HeaderSubscribeClickListener(SearchResultAdapter adapter, String channel, String title, TextView button,
                                 NewsSearchInfo.NewsData item) {
        this.adapter = adapter;
        this.channel = channel;
        this.title = title;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // subscribed is shared by the whole adapter, so after a subscribe the next tap goes down
        // the unsubscribe path.
        if (adapter.subscribed) {
            adapter.unsubscribe(channel, title, button);
            return;
        }
        // Cap of 50 subscribed titles: at 50 or more, nothing changes except the toast.
        if (adapter.subscribedTitles.size() >= 50) {
            AppUtils.showToast("亲，订阅条数过多！");
            return;
        }
        adapter.subscribe(title);
        adapter.subscribed = true;
        button.setText("取消");
        // The stored count defaults to 1 when absent, so the first subscribe writes 2.
        int count = PrefUtils.getInt(AppUtils.getContext(), "subscribe_channel_count", 1);
        PrefUtils.putInt(AppUtils.getContext(), "subscribe_channel_count", count + 1);
        // Example: channel "|a|" and title "b" give "|a||b|", which still contains "|b|" for
        // unsubscribe to strip; a null channel gives "|b|".
        PrefUtils.putString(AppUtils.getContext(), "subscribe_channel",
                (channel == null ? "" : channel) + "|" + title + "|");
        SubscribeManager.getInstance().markSubscribed(adapter.context, StringUtil.toPinyin(title));
        AppUtils.showToast("已订阅到首页");
        // Same channelType-to-type mapping as unsubscribe; the 1 passed after the title is where
        // unsubscribe passes 0.
        int type = adapter.channelType == 3 ? TrackingClient.TYPE_FOUR
                : adapter.channelType == 1 ? TrackingClient.TYPE_ONE : TrackingClient.TYPE_TWO;
        TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl, type, title, 1, "");
    }
}
