/*
 * Lists the channels not yet added and moves one into the user's list when its add label is
 * tapped. The move works on the caller's two ArrayLists in place. The constructor wires the given
 * ListView's item taps to the listener field, which is read at tap time. Each row's add label
 * calls subscribe for the TitleInfo bound at that moment. subscribe checks the cap, moves the
 * entry, records it with SubscribeManager by its type and redraws this list.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.SubscribeManager;
import com.oa.eastfirst.view.OnClickListener;

import java.util.ArrayList;

/**
 * SearchView's "hot subscriptions": the channels the user has not added yet (the other list).
 * A tap on a row hands the channel name to the listener (SearchView searches it); the "+" moves
 * the channel into the user's list, the same move as NewsPager's other-channel grid. The two
 * lists are worked on in place and read back with getUserChannelList/getOtherChannelList.
 */
public class HotSubscribeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TitleInfo> otherChannels;
    private ArrayList<TitleInfo> userChannels;
    private OnClickListener listener;

    public HotSubscribeAdapter(Context context, ArrayList<TitleInfo> otherChannels, ArrayList<TitleInfo> userChannels,
                               ListView listView) {
        this.context = context;
        this.otherChannels = otherChannels;
        this.userChannels = userChannels;
        // This replaces any item click listener the ListView already had; a later
        // setOnItemClickListener on the ListView would in turn replace this one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition can return data for header or footer views; the instanceof
                // test passes only rows that carry a TitleInfo.
                Object item = parent.getItemAtPosition(position);
                if (listener != null && item instanceof TitleInfo) {
                    listener.onClick(view, ((TitleInfo) item).getName());
                }
            }
        });
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list instance the caller passed in, including every move subscribe has
     * made.
     */
    public ArrayList<TitleInfo> getUserChannelList() {
        return userChannels;
    }

    public ArrayList<TitleInfo> getOtherChannelList() {
        return otherChannels;
    }

    @Override
    public int getCount() {
        // A null other-list gives no rows.
        return otherChannels == null ? 0 : otherChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return otherChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_subscribe, parent, false);
        }
        final TitleInfo title = otherChannels.get(position);
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_hot_sub_name);
        TextView addText = (TextView) convertView.findViewById(R.id.tv_hot_sub_add);
        nameText.setText(title.getName());
        boolean night = BaseApplication.isNightMode;
        nameText.setTextColor(AppUtils.getColor(night ? R.color.font_list_item_title_night
                : R.color.font_list_item_title_day));
        addText.setTextColor(AppUtils.getColor(night ? R.color.blue_night : R.color.main_red_day));
        convertView.findViewById(R.id.hot_sub_line).setBackgroundResource(night ? R.color.mine_line_night
                : R.color.mine_line_day);
        // A new listener is set on every bind, so a recycled row adds the channel it now shows,
        // not the one it showed before.
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(title);
            }
        });
        return convertView;
    }

    /** Moves the channel from the other list to the end of the user's list. */
    void subscribe(TitleInfo title) {
        // Same cap of 50 as the subscribe button in the search header; at the cap nothing moves.
        if (userChannels.size() >= 50) {
            AppUtils.showToast("亲，订阅条数过多！");
            return;
        }
        // ArrayList.remove(Object) drops the first entry equal to title. It runs before the add,
        // so the entry ends up in only one of the two lists.
        otherChannels.remove(title);
        title.setSelected(1);
        userChannels.add(title);
        SubscribeManager.getInstance().subscribe(context, title.getType());
        // Only this adapter is notified; any view of the user list has to be refreshed by its
        // owner.
        notifyDataSetChanged();
        AppUtils.showToast("已订阅到首页");
    }
}
