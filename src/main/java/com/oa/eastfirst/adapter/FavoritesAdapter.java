/*
 * Shows saved favourites, binding the title, source and date of each item's TopNewsInfo in day or
 * night colours. The edit mode and the list arrive together through setEditMode, which repaints
 * and, when the context is a FavoritesActivity, refreshes its delete button. A row tap either
 * opens the article through NewsRankAdapter.openNewsDetail or flips the item's own selected flag.
 * Selection therefore lives on the FavoritesItem objects, not in the adapter.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.FavoritesActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.FavoritesItem;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

/**
 * FavoritesActivity's list. Edit mode follows FavoritesActivity.editMode: 0 normal (a tap opens
 * the article), 1 and 2 show a check box and a tap toggles the item's selection, after which the
 * activity's delete button is updated.
 */
public class FavoritesAdapter extends BaseAdapter {
    private Context context;
    private List<FavoritesItem> items;
    private int editMode = 0;

    public FavoritesAdapter(Context context, List<FavoritesItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list along with the mode, so the caller can swap in a list whose selection has
     * already been changed.
     */
    public void setEditMode(int editMode, List<FavoritesItem> items) {
        this.editMode = editMode;
        this.items = items;
        notifyDataSetChanged();
        // Select all / none and leaving edit change the selection: the screen's delete button follows.
        if (context instanceof FavoritesActivity) {
            ((FavoritesActivity) context).updateDeleteButton();
        }
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_favorites, parent, false);
        }
        final FavoritesItem item = items.get(position);
        TopNewsInfo news = item.getTopNewsInfo();
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_favorite);
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_favorite_title);
        TextView sourceText = (TextView) convertView.findViewById(R.id.tv_favorite_source);
        TextView dateText = (TextView) convertView.findViewById(R.id.tv_favorite_date);
        titleText.setText(news.getTopic());
        sourceText.setText(news.getSource());
        dateText.setText(news.getDate());
        boolean night = BaseApplication.isNightMode;
        titleText.setTextColor(AppUtils.getColor(night ? R.color.night_tv_topic : R.color.news_source_day));
        sourceText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        dateText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        convertView.setBackgroundResource(night ? R.drawable.night_listview_item_backgroud
                : R.drawable.listview_item_backgroud_day);
        convertView.findViewById(R.id.favorite_line).setBackgroundResource(night ? R.drawable.night_line_backgroud
                : R.drawable.line_backgroud);

        // Any nonzero mode shows the box; it is set from the item on every bind so a recycled row
        // never keeps another item's tick.
        checkBox.setVisibility(editMode == 0 ? View.GONE : View.VISIBLE);
        checkBox.setChecked(item.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode == 0) {
                    // The position is passed one-based: the first row sends 1.
                    NewsRankAdapter.openNewsDetail(context, item.getTopNewsInfo(), item.getColumn(), position + 1);
                } else {
                    // Flips the flag and mirrors it on this row's box at once, without
                    // notifyDataSetChanged.
                    item.setSelected(!item.isSelected());
                    checkBox.setChecked(item.isSelected());
                    ((FavoritesActivity) context).updateDeleteButton();
                }
            }
        });
        return convertView;
    }
}
