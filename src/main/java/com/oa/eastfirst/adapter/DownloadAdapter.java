/*
 * Lists channel titles, each with an icon showing whether it is marked for offline download, in
 * day or night styling. getView binds a recycled row through a holder and attaches a
 * DownloadClickListener that toggles the mark. The editMode flag, which that listener also reads,
 * disables the toggle. setEditMode redraws the rows by calling notifyDataSetChanged.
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
import com.oa.eastfirst.domain.TitleInfo;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {


    private List<TitleInfo> titles;
    private LayoutInflater inflater;
    /**
     * Package-visible so DownloadClickListener can read it at click time; while it is true, row
     * clicks change nothing.
     */
    boolean editMode = false;

    public DownloadAdapter(List<TitleInfo> titles, Context context) {
        this.titles = titles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so getView is not asked for any position.
        return titles == null ? 0 : titles.size();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadViewHolder holder = null;
        // A row is inflated only when there is no view to recycle; the holder kept in the view tag
        // avoids repeating the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.setting_item_download, null);
            holder = new DownloadViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_offline_download);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_notify_download);
            convertView.setTag(holder);
        } else {
            holder = (DownloadViewHolder) convertView.getTag();
        }
        final TitleInfo info = titles.get(position);
        holder.titleText.setText(info.getName());
        // Titles not marked for download get the off icon in either theme; marked titles get the
        // open icon that matches the current theme.
        if (!info.isNeedDownLoad()) {
            holder.statusIcon.setImageResource(R.drawable.down_night_off);
        } else {
            //更新、下载状态图标
            if (BaseApplication.isNightMode) {
                applyStyle(R.style.night_down);
                holder.statusIcon.setImageResource(R.drawable.down_night_open);
            } else {
                holder.statusIcon.setImageResource(R.drawable.down_day_open);
            }


        }
        // A new listener is set on each bind, so a recycled row acts on the title it currently
        // shows.
        convertView.setOnClickListener(new DownloadClickListener(this, info, holder));
        return convertView;
    }

    void applyStyle(int themeStyleId){
    }

    class DownloadViewHolder {
        TextView titleText;
        ImageView statusIcon;
    }

}
