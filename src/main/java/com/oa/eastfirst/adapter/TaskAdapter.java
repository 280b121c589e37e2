/*
 * Shows one row per TaskEntity with an icon, name, detail and a "+points" label. For ids 2, 7 and
 * 8, the detail is replaced by a progress fraction such as "1/3", built from the entity's
 * TaskInfo. getItem returns that TaskInfo, and getItemId returns the entity id. When TaskInfo is
 * null, points come from the entity and the fraction shows 0 over a fixed total.
 */
package com.oa.eastfirst.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TaskEntity;
import com.oa.eastfirst.domain.TaskInfo;

import java.util.ArrayList;

/**
 * 任务适配器
 */
@SuppressLint("SimpleDateFormat")
public class TaskAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<TaskEntity> tasks;

    public TaskAdapter(Context context, ArrayList<TaskEntity> tasks) {
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position).getInfo();
    }

    @Override
    public long getItemId(int position) {
        return tasks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        if (convertView == null) {
            holder = new TaskViewHolder();
            // Passing the parent with false applies the parent's layout params without attaching
            // the row.
            convertView = inflater.inflate(R.layout.task_item, parent, false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.pointsText = (TextView) convertView.findViewById(R.id.tv_points);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }

        TaskEntity entity = tasks.get(position);
        TaskInfo info = entity.getInfo();
        holder.iconView.setImageResource(entity.getIcon());
        holder.nameText.setText(entity.getName());
        holder.detailText.setText(entity.getDetail());
        // Points come from the TaskInfo bonus when it is present, otherwise from the entity's own
        // point value.
        if (info == null) {
            holder.pointsText.setText("+" + entity.getPoint());
        } else {
            holder.pointsText.setText("+" + info.getBonus());
        }
        // For these three ids, the detail text becomes an HTML fraction with the done count in
        // grey (#666666).
        switch (entity.getId()) {
            case 2:
                // Without info, the fraction is 0 over a fixed total: 3 here, 10 for id 7 and 1
                // for id 8.
                if (info == null) {
                    holder.detailText.setText(Html
                            .fromHtml("<font color=#666666>" + 0 + "</font>/3"));
                } else {
                    int finish_nums = info.getFinish_nums();
                    int max_times = info.getMax_times();
                    // The done count is capped at the maximum, so 5 done out of 3 shows "3/3".
                    if (finish_nums > max_times) {
                        finish_nums = max_times;
                    }
                    holder.detailText.setText(Html
                            .fromHtml("<font color=#666666>" + finish_nums
                                    + "</font>/" + max_times));

                }
                break;
            case 7:
                if (info == null) {
                    holder.detailText.setText(Html.fromHtml(
                            "<font color=#666666>" + 0 + "</font>/10"));
                } else {
                    int finish_nums = info.getFinish_nums();
                    int max_times = info.getMax_times();
                    if (finish_nums > max_times) {
                        finish_nums = max_times;
                    }
                    holder.detailText.setText(Html
                            .fromHtml("<font color=#666666>" + finish_nums
                                    + "</font>/" + max_times));

                }
                break;
            case 8:
                if (info == null) {
                    holder.detailText.setText(Html
                            .fromHtml("<font color=#666666>" + 0 + "</font>/1"));
                } else {
                    // Id 8 shows the raw count without the cap and sets the points text again from
                    // the same bonus.
                    holder.detailText.setText(Html.fromHtml(
                            "<font color=#666666>" + info.getFinish_nums()
                                    + "</font>/" + info.getMax_times()));
                    holder.pointsText.setText("+" + info.getBonus());

                }
                break;
            default:
                // 不做处理
                break;

        }
		// Icon alpha is set on each bind, 0.3 at night and 1 by day, so recycled rows match the
		// current theme.
		if (BaseApplication.isNightMode) {
			ViewHelper.setAlpha(holder.iconView, 0.3f);
		} else {
			ViewHelper.setAlpha(holder.iconView, 1f);
		}
		return convertView;
    }

    /**
     * Static holder for a row's four views, kept in the row's tag.
     */
    static class TaskViewHolder {
        public ImageView iconView;
        public TextView nameText, detailText, pointsText;
    }

}
