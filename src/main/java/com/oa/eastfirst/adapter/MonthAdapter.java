/*
 * Keeps its own copy of the day list, replaced wholesale by setData, and draws each grid cell from
 * one SignDayInfo. A null entry clears the cell. Otherwise the day of month is cut from the date
 * string, and the style is chosen as signed, then today, then plain, in that order. The gift icon
 * is set on its own, regardless of that style.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.SignDayInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;

/**
 * The sign-in calendar of TaskCenterActivity (7 columns, Sunday first). A null entry is a blank
 * cell before the 1st. A day with get_bonus above 0 was signed, is_today marks today and
 * is_libao the day whose sign-in opens the gift.
 */
public class MonthAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so the grid shows nothing until setData is called.
     */
    private ArrayList<SignDayInfo> days = new ArrayList<SignDayInfo>();

    public MonthAdapter(Context context) {
        this.context = context;
    }

    /** Keeps a copy: TaskCenterActivity refills its own list on a pool thread while the grid shows this one. */
    public void setData(ArrayList<SignDayInfo> days) {
        // A null argument is stored as an empty list, so getCount never sees null.
        this.days = days != null ? new ArrayList<SignDayInfo>(days) : new ArrayList<SignDayInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every cell is disabled, so the grid gives no selection and no item clicks.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_month_day, parent, false);
        }
        TextView dayText = (TextView) convertView.findViewById(R.id.tv_month_day);
        ImageView giftIcon = (ImageView) convertView.findViewById(R.id.iv_month_gift);
        SignDayInfo day = days.get(position);
        if (day == null) {
            dayText.setText("");
            // Resource 0 removes the background, clearing what a recycled signed or today cell had
            // shown.
            dayText.setBackgroundResource(0);
            giftIcon.setVisibility(View.GONE);
            return convertView;
        }
        // sign_date is "yyyy-MM-dd"; the cell shows the day of month without a leading zero.
        String date = day.getSign_date();
        // Characters 8 and 9 hold the day, for example "07", which parses to 7. A null or shorter
        // date leaves the cell blank; non-digits there would make parseInt throw
        // NumberFormatException.
        dayText.setText(date != null && date.length() >= 10
                ? String.valueOf(Integer.parseInt(date.substring(8, 10))) : "");
        boolean night = BaseApplication.isNightMode;
        // A signed day keeps the signed style even when it is also today, because this test comes
        // first.
        if (day.getGet_bonus() > 0) {
            dayText.setBackgroundResource(night ? R.drawable.h5_month_signed_night : R.drawable.h5_month_signed_day);
            dayText.setTextColor(AppUtils.getColor(R.color.h5_month_signed_text));
        } else if (day.getIs_today() == 1) {
            dayText.setBackgroundResource(night ? R.drawable.h5_month_today_night : R.drawable.h5_month_today_day);
            dayText.setTextColor(AppUtils.getColor(night ? R.color.blue_night : R.color.main_red_day));
        } else {
            dayText.setBackgroundResource(0);
            dayText.setTextColor(AppUtils.getColor(night ? R.color.night_source : R.color.day_source));
        }
        // Set for every non-null cell, so a recycled cell never keeps an old icon.
        giftIcon.setVisibility(day.getIs_libao() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
