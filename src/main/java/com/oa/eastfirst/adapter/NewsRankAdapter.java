/*
 * Binds each TopNewsInfo to a ranked row. A tap hands the article to openNewsDetail with keyWords
 * as its type and the one-based rank. openNewsDetail is static and needs only a Context. It first
 * records the url in the read-news cache, then builds the detail bundle, logs the action and saves
 * the news locally. Last, it starts NewsDetailActivity in the way the Context allows.
 */
package com.oa.eastfirst.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.ActionLogger;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.CacheUtil;

import java.util.List;

/**
 * The ranking list of FoundView: rank number, title and source per row. keyWords is the channel
 * the ranking was fetched for; it goes to the detail page as the news type. A tap opens the
 * article.
 */
public class NewsRankAdapter extends BaseAdapter {
    private Context context;
    private List<TopNewsInfo> newsList;
    /**
     * Passed unchanged as the detail page's type for every row.
     */
    private String keyWords;

    public NewsRankAdapter(Context context, List<TopNewsInfo> newsList, String keyWords) {
        this.context = context;
        this.newsList = newsList;
        this.keyWords = keyWords;
    }

    @Override
    public int getCount() {
        // The list is held by reference and must not be null; its live size is the row count.
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_rank, parent, false);
        }
        final TopNewsInfo news = newsList.get(position);
        TextView indexText = (TextView) convertView.findViewById(R.id.tv_rank_index);
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_rank_title);
        TextView sourceText = (TextView) convertView.findViewById(R.id.tv_rank_source);
        // Ranks are one-based: position 0 shows 1.
        indexText.setText(String.valueOf(position + 1));
        // The first three ranks have their own colours, like the user ranking.
        int[] rankColors = {R.color.rank_1, R.color.rank_2, R.color.rank_3};
        // position < 3 keeps the index inside the three-entry array. Example: position 2 takes
        // rank_3, and position 5 takes rank_4.
        indexText.setTextColor(AppUtils.getColor(position < 3 ? rankColors[position] : R.color.rank_4));
        titleText.setText(news.getTopic());
        sourceText.setText(news.getSource());
        boolean night = BaseApplication.isNightMode;
        titleText.setTextColor(AppUtils.getColor(night ? R.color.night_tv_topic : R.color.news_source_day));
        sourceText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        convertView.setBackgroundResource(night ? R.drawable.night_listview_item_backgroud
                : R.drawable.listview_item_backgroud_day);
        convertView.findViewById(R.id.rank_line).setBackgroundResource(night ? R.drawable.night_line_backgroud
                : R.drawable.line_backgroud);
        // A new listener per bind holds this row's news and position, so a recycled view opens the
        // article it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-based rank becomes the bundle's idx.
                openNewsDetail(context, news, keyWords, position + 1);
            }
        });
        return convertView;
    }

    /**
     * Opens NewsDetailActivity for one TopNewsInfo with the same "topnewsinfo" bundle the channel
     * lists send; the url is also added to the read-news cache. From an Activity it is started for
     * a result, so the caller can refresh on return.
     */
    static void openNewsDetail(Context context, TopNewsInfo news, String type, int index) {
        // news_ids_cache holds read urls joined by commas. Example: a stored "a" and url "b"
        // become "a,b"; an empty cache stores just "b".
        String readIds = CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "");
        if (TextUtils.isEmpty(readIds)) {
            CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", news.getUrl());
        } else if (!readIds.contains(news.getUrl())) {
            CacheUtil.putString(AppUtils.getContext(), "news_ids_cache", readIds + "," + news.getUrl());
        }
        Bundle bundle = new Bundle();
        bundle.putString("ver", AccountUtil.getAppVersion(context));
        bundle.putString("idx", String.valueOf(index));
        bundle.putString("imei", BaseApplication.imei);
        bundle.putString("url", news.getUrl());
        bundle.putString("topic", news.getTopic());
        bundle.putString("date", news.getDate());
        bundle.putString("type", type);
        // A null or empty recommendtype is sent as "-1".
        bundle.putString("recommendtype", TextUtils.isEmpty(news.getRecommendtype()) ? "-1" : news.getRecommendtype());
        // Only the first mini image is sent; with none, the imageurl key is left out of the
        // bundle.
        if (news.getMiniimg() != null && news.getMiniimg().size() > 0) {
            bundle.putString("imageurl", news.getMiniimg().get(0).getSrc());
        }
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("topnewsinfo", bundle);
        ActionLogger.logAction();
        // The news is saved locally before the activity starts, whichever way it is started.
        LocalDataManager.getInstance(context).saveNews(news);
        // An Activity starts the screen for a result with a slide transition. Any other Context
        // needs FLAG_ACTIVITY_NEW_TASK to start an activity, and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, NewsDetailActivity.progressThreshold);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
