/*
 * Feeds a two-type list. Position 0 is a header view inflated once and reused; every other
 * position binds the detail at the same index of the caller's list. The header's rule link and
 * radio group report to clickListener through BonusRuleClickListener and RadioCheckedListener.
 * Index 0 of details is never read, so callers keep a placeholder there, and an empty list still
 * shows the header.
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
import com.oa.eastfirst.domain.BonusDetailInfo;
import com.oa.eastfirst.ui.widget.MultiLayoutRadioGroup;
import com.oa.eastfirst.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The points detail list of MineBonusActivity. Row 0 is the header: the points-rule link
 * (bonus_item_rule) and the income / expense switch (radio_income, radio_out); BonusDetailRequest
 * puts a blank entry at index 0 of page 1 for it. The header reports to clickListener with the
 * id of what was used (a null view for the switch). The other rows show one BonusDetailInfo each.
 */
public class BonusDetailAdapter extends BaseAdapter {

    public interface OnBonusClickListener {
        void onClick(View view, int id);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_DETAIL = 1;

    /**
     * Package-visible so the header's listener classes can report through it.
     */
    final OnBonusClickListener clickListener;
    private Context context;
    private List<BonusDetailInfo> details;
    private View headerView;
    /**
     * Formats to the minute in the default time zone; one instance is shared by every row.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BonusDetailAdapter(Context context, List<BonusDetailInfo> details, OnBonusClickListener clickListener) {
        this.context = context;
        this.details = details;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // The header is shown even when a page came back empty (no blank entry).
        return Math.max(details.size(), 1);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 has no item: with 5 entries, positions 1 to 4 return details and 0 returns
        // null.
        return position > 0 ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so a recycled detail row is never passed in for the header, or the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_DETAIL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Built once, so the checked radio survives refills of the list.
            if (headerView == null) {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_bonus_header, parent, false);
                headerView.findViewById(R.id.bonus_item_rule).setOnClickListener(new BonusRuleClickListener(this));
                ((MultiLayoutRadioGroup) headerView.findViewById(R.id.bonus_radio_group))
                        .setOnCheckedChangeListener(new RadioCheckedListener(this));
            }
            return headerView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bonus_detail, parent, false);
        }
        // Reads the entry at the same position, so entry 0 is skipped; with an empty list only
        // position 0 exists and this line is never reached.
        BonusDetailInfo info = details.get(position);
        TextView memText = (TextView) convertView.findViewById(R.id.tv_bonus_mem);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_bonus_time);
        TextView valueText = (TextView) convertView.findViewById(R.id.tv_bonus_value);
        memText.setText(info.getMem());
        // dt is the record's time in milliseconds.
        timeText.setText(timeFormat.format(new Date(info.getDt())));
        valueText.setText(info.getBonusText());
        // Night mode is read on every bind, so a mode change shows after the next refresh.
        boolean night = BaseApplication.isNightMode;
        memText.setTextColor(AppUtils.getColor(night ? R.color.night_tv_topic : R.color.news_source_day));
        timeText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        valueText.setTextColor(AppUtils.getColor(night ? R.color.blue_night : R.color.main_red_day));
        return convertView;
    }
}
