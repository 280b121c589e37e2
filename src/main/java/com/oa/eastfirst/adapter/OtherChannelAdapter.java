/*
 * Shows the caller's channel list in a grid, one name per cell, styled for the current night-mode
 * flag, with the dot icon always hidden. Removal takes two calls: markRemove stores a position,
 * and a later remove() deletes that entry and redraws. addItem inserts without redrawing, so the
 * caller has to call notifyDataSetChanged itself.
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
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

/**
 * The channels the user has not added, in the grid below the user's channels. Works on the
 * caller's list itself; a tap is handled by the grid's OnItemClickListener.
 */
public class OtherChannelAdapter extends BaseAdapter {
    private Context context;
    private List<TitleInfo> channels;
    /**
     * -1 means nothing is marked; remove() sets it back to -1 after each removal.
     */
    private int removePosition = -1;

    public OtherChannelAdapter(Context context, List<TitleInfo> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null list gives no cells.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public TitleInfo getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same lookup as getItem.
     */
    public TitleInfo getTitle(int position) {
        return channels.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_grid, parent, false);
        }
        TextView textItem = (TextView) convertView.findViewById(R.id.text_item);
        textItem.setText(channels.get(position).getName());
        textItem.setTextColor(AppUtils.getColor(BaseApplication.isNightMode
                ? R.color.h5_channel_text_night : R.color.h5_channel_text_day));
        convertView.findViewById(R.id.rl_text_item).setBackgroundResource(BaseApplication.isNightMode
                ? R.drawable.h5_channel_cell_night : R.drawable.h5_channel_cell_day);
        // Hidden on every bind, so no cell in this grid ever shows the dot.
        convertView.findViewById(R.id.iv_dot).setVisibility(View.GONE);
        return convertView;
    }

    public void addItem(int position, TitleInfo title) {
        // Inserts into the caller's list with no redraw. position must lie between 0 and the
        // current size, as List.add requires.
        channels.add(position, title);
    }

    public void markRemove(int position) {
        // Only records the position, and a later call overwrites an earlier one. Nothing changes
        // until remove() runs.
        removePosition = position;
    }

    /** Removes the channel given to markRemove. */
    public void remove() {
        // An unmarked or out-of-range position is ignored, which also covers a list that shrank
        // after markRemove.
        if (removePosition < 0 || removePosition >= channels.size()) {
            return;
        }
        channels.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns the caller's list instance itself.
     */
    public List<TitleInfo> getChannels() {
        return channels;
    }
}
