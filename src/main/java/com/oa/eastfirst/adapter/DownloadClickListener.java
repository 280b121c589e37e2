/*
 * Toggles one title's download mark when its row is clicked, but only while the adapter is not in
 * edit mode. The new state is registered with the ChannelDownloader singleton, and the icon is
 * updated in place with the same choice DownloadAdapter.getView makes.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.helper.ChannelDownloader;

class DownloadClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    final TitleInfo info;
    final DownloadAdapter.DownloadViewHolder holder;
    DownloadClickListener(DownloadAdapter adapter, TitleInfo info, DownloadAdapter.DownloadViewHolder holder){
        this.adapter = adapter;
        this.info = info;
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        // The flag is read at click time, so setEditMode takes effect without rebinding the row.
        if (!adapter.editMode) {
            info.setNeedDownLoad(!info.isNeedDownLoad());
            if (!info.isNeedDownLoad()) {
                holder.statusIcon.setImageResource(R.drawable.down_night_off);
                ChannelDownloader.getInstance().removeSelected(info);
            } else {
                ChannelDownloader.getInstance().addSelected(info);
                //更新、下载状态图标
                if (BaseApplication.isNightMode) {
                    adapter.applyStyle(R.style.night_down);
                    holder.statusIcon.setImageResource(R.drawable.down_night_open);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.down_day_open);
                }

            }
        }
    }
}
