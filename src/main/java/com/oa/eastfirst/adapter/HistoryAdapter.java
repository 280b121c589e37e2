/*
 * Binds each HistorysItem to a row. It reuses the recycled view when there is one, sets the topic
 * and read time, then recolours the text, background and divider for the current night-mode flag.
 * The list is the caller's own instance, so its size and order are read live on every getCount and
 * getView call.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * HistoryReadActivity's list: the article title and the time it was read. Taps go to the list's
 * OnItemClickListener, so rows map one to one to the activity's items.
 */
public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistorysItem> items;
    /**
     * One formatter per adapter; SimpleDateFormat keeps internal state, and here it is used only
     * from getView. The pattern keeps minutes and drops seconds.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public HistoryAdapter(Context context, ArrayList<HistorysItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the caller's list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept: the two TextViews and the divider are found again with findViewById
        // on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false);
        }
        HistorysItem item = items.get(position);
        TextView topicText = (TextView) convertView.findViewById(R.id.tv_history_topic);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_history_time);
        topicText.setText(item.getTopic());
        // getReadTime is passed to Date as epoch milliseconds.
        timeText.setText(timeFormat.format(new Date(item.getReadTime())));
        // Colours and backgrounds are set on every bind, so a recycled row never keeps the other
        // theme's look.
        boolean night = BaseApplication.isNightMode;
        topicText.setTextColor(AppUtils.getColor(night ? R.color.night_tv_topic : R.color.news_source_day));
        timeText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        convertView.setBackgroundResource(night ? R.drawable.night_listview_item_backgroud
                : R.drawable.listview_item_backgroud_day);
        convertView.findViewById(R.id.history_line).setBackgroundResource(night ? R.drawable.night_line_backgroud
                : R.drawable.line_backgroud);
        return convertView;
    }
}
