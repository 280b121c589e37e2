/*
 * Opens the news detail screen when a row of GeneralNewsFragment's list is tapped. The tap records
 * the item's URL in the comma-joined news_ids_cache preference and schedules a list redraw. It
 * then fills a bundle with the item's fields and app details, logs the action, stores the item
 * through LocalDataManager and starts NewsDetailActivity from mainActivity for a result.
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

class NewsItemClickListener implements AdapterView.OnItemClickListener {
   final GeneralNewsFragment fragment;

   NewsItemClickListener(GeneralNewsFragment fragment){
         this.fragment = fragment;
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
      // Position 0 never opens anything, and every lookup uses position - 1: tapping position 3
      // opens displayedNews item 2.
      if(position >= 1) {
         // Rows whose view type is TYPE_FOOTER or MSG_SHOW_ERROR do not open details.
         if(fragment.adapter.getItemViewType(position - 1) != fragment.TYPE_FOOTER && fragment.adapter.getItemViewType(position - 1) != GeneralNewsFragment.MSG_SHOW_ERROR) {
            // Clicked URLs are kept in one comma-joined string. A URL is appended only when the
            // string does not already hold it as a whole entry: "a" plus "b" gives "a,b".
            String idCache = CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "");
            final String newsUrl = fragment.displayedNews.get(position - 1).getUrl();
            if(TextUtils.isEmpty(idCache)) {
               CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", newsUrl);
            } else if(!("," + idCache + ",").contains("," + newsUrl + ",")) {
               idCache = idCache + "," + newsUrl;
               CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", idCache);
            }

            // The list is redrawn 300 ms later through NotifyDataRunnable, after the URL has
            // already been written to the cache.
            AppUtils.getHandler().postDelayed(new NotifyDataRunnable(this), 300L);
            final Intent intent = new Intent(AppUtils.getContext(), NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("ver", AccountUtil.getAppVersion(fragment.mainActivity));
            // idx carries the raw list position, not the position - 1 index used to pick the item.
            bundle.putString("idx", String.valueOf(position));
            bundle.putString("imei", BaseApplication.imei);
            bundle.putString("url", fragment.displayedNews.get(position - 1).getUrl());
            bundle.putString("topic", fragment.displayedNews.get(position - 1).getTopic());
            bundle.putString("date", fragment.displayedNews.get(position - 1).getDate());
            bundle.putString("type", fragment.getChannelId());
            bundle.putString("recommendtype", fragment.displayedNews.get(position - 1).getRecommendtype());
            // An item without mini images passes no image url.
            List<Image> miniimg = fragment.displayedNews.get(position - 1).getMiniimg();
            bundle.putString("imageurl", miniimg != null && miniimg.size() > 0 ? miniimg.get(0).getSrc() : null);
            // The detail screen is started from mainActivity, which is stored in BaseApplication
            // just before the start.
            BaseApplication.mainActivity = fragment.mainActivity;
            intent.putExtra("topnewsinfo", bundle);
            ActionLogger.logAction();
            LocalDataManager.getInstance(fragment.mainActivity).saveNews(fragment.displayedNews.get(position - 1));
            // The result comes back to mainActivity's onActivityResult with
            // NewsDetailActivity.progressThreshold as the request code.
            fragment.mainActivity.startActivityForResult(intent, NewsDetailActivity.progressThreshold);

            // Called right after starting the activity, so the slide animations apply to this
            // transition.
            fragment.mainActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
         }
      }
   }
}
