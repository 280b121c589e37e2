/*
 * Handles the subscribe button on a catalog row. An entry whose flag is 1 goes to the adapter's
 * cancelSubscription; any other value takes the subscribe path. On that path, if the adapter's
 * subscribed list holds fewer than 50 entries, the entry is flagged and added through
 * addSubscription. The button is then switched to the theme's cancel icon, and the stored count,
 * channel string and SubscribeManager state are updated before a statistics report is sent.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.ReportHelper;
import com.oa.eastfirst.util.helper.SubscribeManager;

/**
 * Toggles one row's subscription. It keeps the holder captured when the row was bound and reads
 * the stored channel string at the click.
 */
class SubscribeClickListener implements View.OnClickListener {
    final SubscribtCatalogAdapter adapter;
    final SubscribtCatalogInfo info;
    final SubscribtCatalogAdapter.SubscribeViewHolder holder;
    final String channel;
    final String title;
    SubscribeClickListener(SubscribtCatalogAdapter adapter, SubscribtCatalogInfo info, SubscribtCatalogAdapter.SubscribeViewHolder holder, String channel, String title){
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
        this.channel = channel;
        this.title = title;
    }
    @Override
    public void onClick(View view) {

        // The click is reported before any branch, so attempts refused by the limit are counted
        // too.
        ReportHelper.report("subscribeBtn", null);
        if (info.getIsSubscribt() == 1) {
            adapter.cancelSubscription(info, holder.subText);
        } else {
            // The count defaults to 1 when nothing is stored; it is read before the limit check
            // but written back only on success.
            int count = PrefUtils.getInt(AppUtils.getContext(),
                    "subscribe_channel_count", 1);
            // The limit applies to the in-memory subscribedTitles list, not to the stored count;
            // at 50 or more entries the click only shows a toast.
            if (adapter.subscribedTitles.size() >= 50) {
                AppUtils.showToast("亲，订阅条数过多！");
            } else {
                // The flag is set here so that later rebinds of this row in getView show the
                // cancel icon.
                info.setSubscribt(1);
                // The new channel string is the stored value, read now, plus "|title|". For
                // example, "|A|" with title B gives "|A||B|". A null channel appends the text
                // "null".
                adapter.channelBuilder.delete(0, adapter.channelBuilder.length());
                adapter.channelBuilder.append(PrefUtils.getString(AppUtils.getContext(),
                        "subscribe_channel", null)).append(
                        "|" + title + "|");

                adapter.addSubscription(info);

                holder.subText.setText("");
                if (BaseApplication.isNightMode) {
                    holder.subText.setTextColor(AppUtils
                            .getColor(R.color.sub_catalog_detail_night));
                    holder.subText
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    adapter.cancelNightIcon, null, null,
                                    null);
                } else {
                    holder.subText.setTextColor(AppUtils
                            .getColor(R.color.sub_catalog_detail_day));
                    holder.subText
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    adapter.cancelDayIcon, null, null,
                                    null);
                }
                // For example, a stored count of 3 is saved as 4.
                count++;
                SubscribeManager.getInstance().markSubscribed(adapter.context, info.getType());

                // The count and the channel string are written together, and only on this success
                // path.
                PrefUtils.put(AppUtils.getContext(),
                        "subscribe_channel_count", count);
                PrefUtils.put(AppUtils.getContext(), "subscribe_channel",
                        adapter.channelBuilder.toString());
                AppUtils.showToast("订阅成功");

                // 统计：点击“加入订阅”
                String maintype = info.getMaintype();
                // 1 marks a subscribe action; cancelSubscription sends 0 in the same report.
                TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl,
                        TrackingClient.TYPE_THREE, title, 1, maintype);
            }
        }
    }
}
