/*
 * Opens the news detail screen when a row of the subscribe list is tapped. List position 0 is not
 * a data row, so a position p maps to displayList index p - 1. Top-news rows start the detail
 * screen for a result through mainActivity. Ordinary rows also add the URL to a comma-separated
 * read cache, schedule an adapter refresh and start the screen from the fragment with slide
 * animations. Both paths save the item through LocalDataManager and record an action first.
 */
package com.oa.eastfirst.fragemnt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.ActionLogger;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.CacheUtil;

import java.util.List;

class SubscribeItemClickListener implements AdapterView.OnItemClickListener {
    final SubscribeNewsFragment fragment;

    SubscribeItemClickListener(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on position 0, or while the list's getOffset() is above 20, do nothing.
        if (position >= 1 && fragment.listView.getOffset() <= 20) {
            // Top-news rows launch the detail screen through mainActivity, so the result
            // returns to the activity rather than this fragment.
            if (fragment.adapter.getItemViewType(position - 1) == SubscribeNewsFragment.TYPE_TOP_NEWS) {
                Intent intent = new Intent(AppUtils.getContext(), NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ver", AccountUtil.getAppVersion(fragment.mainActivity));
                // idx is the raw list position, one more than the displayList index used for the
                // other values.
                bundle.putString("idx", String.valueOf(position));
                bundle.putString("url", fragment.displayList.get(position - 1).getUrl());
                bundle.putString("topic", fragment.displayList.get(position - 1).getTitle());
                bundle.putString("date", fragment.displayList.get(position - 1).getDate());
                bundle.putString("type", fragment.getChannelId());
                bundle.putString("from", "subfragment");
                bundle.putString("recommendtype", "-1");
                // An item without images passes no image url.
                List<Image> imgList = fragment.displayList.get(position - 1).getImgList();
                bundle.putString("imageurl", imgList.size() != 0 ? imgList.get(0).getSrc() : null);
                intent.putExtra("topnewsinfo", bundle);
                LocalDataManager.getInstance(fragment.mainActivity)
                        .saveNews(fragment.displayList.get(position - 1));
                ActionLogger.record();
                // NewsDetailActivity.progressThreshold serves as the request code, so the result
                // comes back to mainActivity.
                fragment.mainActivity.startActivityForResult(intent,
                        NewsDetailActivity.progressThreshold);
            } else if (fragment.adapter.getItemViewType(position - 1) != fragment.TYPE_FOOTER
                    && fragment.adapter.getItemViewType(position - 1) != SubscribeNewsFragment.TYPE_EXTRA) {
                // news_ids_cache holds clicked URLs joined by commas. Wrapping both sides in
                // commas matches whole entries only: with cache "a,bc" and URL "b", ",a,bc," does
                // not contain ",b,", so the cache becomes "a,bc,b".
                String newsIds = CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "");
                String newsUrl = fragment.displayList.get(position - 1).getUrl();
                if (TextUtils.isEmpty(newsIds)) {
                    CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", newsUrl);
                } else if (!("," + newsIds + ",").contains("," + newsUrl + ",")) {
                    newsIds = newsIds + "," + newsUrl;
                    CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", newsIds);
                }
                // The refresh runs 300 ms later on the main handler, after the URL has been
                // written to the cache above.
                AppUtils.getMainHandler().postDelayed(new SubscribeDelayedNotifyTask(this), 300);
                Intent intent = new Intent(AppUtils.getContext(), NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ver", AccountUtil.getAppVersion(fragment.mainActivity));
                bundle.putString("idx", String.valueOf(position));
                // Unlike the top-news bundle, this one carries imei and has no recommendtype.
                bundle.putString("imei", BaseApplication.imei);
                bundle.putString("url", fragment.displayList.get(position - 1).getUrl());
                bundle.putString("topic", fragment.displayList.get(position - 1).getTitle());
                bundle.putString("date", fragment.displayList.get(position - 1).getDate());
                bundle.putString("type", fragment.getChannelId());
                bundle.putString("from", "subfragment");
                List<Image> imgList = fragment.displayList.get(position - 1).getImgList();
                bundle.putString("imageurl", imgList.size() != 0 ? imgList.get(0).getSrc() : null);
                // The activity is stored in the static BaseApplication field before the detail
                // screen starts.
                BaseApplication.mainActivity = fragment.mainActivity;
                intent.putExtra("topnewsinfo", bundle);
                ActionLogger.record();
                LocalDataManager.getInstance(fragment.mainActivity).saveNews(
                        fragment.displayList.get(position - 1));
                // This branch starts the screen without asking for a result.
                fragment.startActivity(intent);
                fragment.mainActivity.overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            }
        }
    }
}
