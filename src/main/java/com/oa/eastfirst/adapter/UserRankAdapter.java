/*
 * Shows a ranked list of users with a 1-based rank number, name, avatar and a score whose suffix
 * depends on the ranking mode. The rank number and its colour come only from the row position:
 * positions 0 to 2 each get their own colour, and every later position shares one. setMode changes
 * the suffix on all rows by redrawing the list. The order of the list is used exactly as it is
 * given.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.UserRankInfo;
import com.oa.eastfirst.ui.widget.CircularImage;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ImageLoader;

import java.util.List;

public class UserRankAdapter extends BaseAdapter {

    Context context;
    List<UserRankInfo> ranks;
    /**
     * 1, 2 and 3 select the share, read and points suffixes; any other value adds no suffix.
     */
    int mode;// 排行榜模式

    LayoutInflater inflater;

    public UserRankAdapter(Context context, List<UserRankInfo> ranks, int mode) {
        this.context = context;
        this.ranks = ranks;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Logs the size on every call; the list must not be null.
        Log.e("tag", "size===>" + ranks.size());
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
        super.notifyDataSetChanged();
    }

    /**
     * Appends the mode's label to the raw score string; for example, mode 3 with "120" gives
     * "120积分". An unknown mode returns the score unchanged.
     */
    private String formatDetail(String detail) {
        String label = "";
        switch (mode) {
            case 1:
                label = "分享";
                break;
            case 2:
                label = "被阅读";
                break;
            case 3:
                label = "积分";
                break;
            default:
                break;
        }
        return detail + label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserRankViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_userrank, null);
            holder = new UserRankViewHolder();
            holder.userNameText = (TextView) convertView
                    .findViewById(R.id.text_username);
            holder.rankText = (TextView) convertView
                    .findViewById(R.id.text_rank);
            holder.detailText = (TextView) convertView
                    .findViewById(R.id.text_detail);
            holder.headImage = (CircularImage) convertView
                    .findViewById(R.id.img_head);
            convertView.setTag(holder);
        } else {
            holder = (UserRankViewHolder) convertView.getTag();
        }

        // Both theme branches set the same properties, so a recycled row does not keep the
        // previous theme's colours or alpha.
        if (BaseApplication.isNightMode) {
            holder.detailText
                    .setTextColor(AppUtils.getColor(R.color.blue_night));
            convertView.setBackgroundDrawable(AppUtils
                    .getDrawable(R.drawable.unselected_night));
			ViewHelper.setAlpha(holder.headImage, 0.7f);
            holder.userNameText.setTextColor(AppUtils
                    .getColor(R.color.ranks_top_button_text_unselected_night));
        } else {
            convertView.setBackgroundDrawable(AppUtils
                    .getDrawable(R.drawable.unselected_day));
            holder.detailText.setTextColor(AppUtils
                    .getColor(R.color.main_red_day));
			ViewHelper.setAlpha(holder.headImage, 1);
            holder.userNameText.setTextColor(AppUtils
                    .getColor(R.color.font_list_item_title_day));
        }

        // The entry at position 0 gets rank_1 whatever its score, so the top colours match the top
        // users only if the list is already sorted best first.
        if (position == 0) {// 排行榜第一
            holder.rankText.setTextColor(AppUtils.getColor(R.color.rank_1));
        } else if (position == 1) {
            holder.rankText.setTextColor(AppUtils.getColor(R.color.rank_2));
        } else if (position == 2) {
            holder.rankText.setTextColor(AppUtils.getColor(R.color.rank_3));
        } else {
            holder.rankText.setTextColor(AppUtils.getColor(R.color.rank_4));
        }

        holder.userNameText.setText(ranks.get(position).getUserName());
        // Ranks are 1-based: position 0 shows "1".
        holder.rankText.setText((position + 1) + "");
        holder.detailText.setText(formatDetail(ranks.get(position)
                .getUserbonus()));

        // The avatar is loaded from the user's face image, with detail_backgroud passed as the
        // fallback drawable.
        ImageLoader.display(context, ranks.get(position).getUserface(),
                holder.headImage, R.drawable.detail_backgroud);

        return convertView;
    }

    class UserRankViewHolder {
        TextView userNameText;
        TextView rankText;
        TextView detailText;
        CircularImage headImage;
    }

}
