/*
 * Shows subscribable catalog entries, each with an image, title, subscriber count and a
 * subscribe/cancel button styled for day or night. It shares two lists owned by the caller:
 * subscribedTitles holds the current channels, and removedTitles holds titles dropped earlier.
 * cancelSubscription moves an entry from the first list to the front of the second, and
 * addSubscription moves a matching entry back or creates a new TitleInfo. Button clicks go through
 * SubscribeClickListener, which calls these methods and uses the shared buffer and icon fields;
 * row clicks go to the listener set through setOnActionListener. Both button paths save the count
 * and a pipe-delimited channel string in preferences.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.ui.widget.CircularImage;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.SubscribeManager;
import com.oa.eastfirst.view.OnClickListener;

import java.util.ArrayList;
import java.util.List;

public class SubscribtCatalogAdapter extends BaseAdapter {

    Context context;
    List<SubscribtCatalogInfo> catalogs;
    /**
     * Held by reference, so additions and removals here are visible to whoever passed the list in;
     * getSubscribedTitles returns this same object.
     */
    ArrayList<TitleInfo> subscribedTitles;
    /**
     * Receives titles from cancelSubscription, newest first; addSubscription takes a matching
     * title back out.
     */
    private ArrayList<TitleInfo> removedTitles;

    LayoutInflater inflater;

    /**
     * The four button icons are loaded once in the constructor and reused for every row and for
     * both themes.
     */
    Drawable addDayIcon;

    Drawable cancelDayIcon;

    Drawable addNightIcon;

    Drawable cancelNightIcon;

    /**
     * Scratch buffer shared by every SubscribeClickListener; it is cleared before each use, so its
     * contents mean something only during a single click.
     */
    StringBuffer channelBuilder = new StringBuffer();
    /**
     * Receives row clicks through CatalogClickListener; it stays null until setOnActionListener is
     * called.
     */
    OnClickListener listener;

    public SubscribtCatalogAdapter(Context context,
                                   List<SubscribtCatalogInfo> catalogs, ArrayList<TitleInfo> subscribedTitles,
                                   ArrayList<TitleInfo> removedTitles) {
        this.context = context;
        this.catalogs = catalogs;
        this.subscribedTitles = subscribedTitles;
        this.removedTitles = removedTitles;
        inflater = LayoutInflater.from(context);
        addDayIcon = context.getResources().getDrawable(
                R.drawable.subscribt_add_day);
        cancelDayIcon = context.getResources().getDrawable(
                R.drawable.subscribt_cancel_day);
        addNightIcon = context.getResources().getDrawable(
                R.drawable.subscribt_add_night);
        cancelNightIcon = context.getResources().getDrawable(
                R.drawable.subscribt_cancel_night);
    }

    @Override
    public int getCount() {
        return catalogs.size();
    }

    /**
     * Both methods return a fixed value (null, and id 0) for every position, so entries can be
     * reached only through the list passed to the constructor.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubscribeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_subscribt_catalog,
                    null);
            holder = new SubscribeViewHolder();
            holder.headImage = (CircularImage) convertView
                    .findViewById(R.id.img_head);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.text_title);
            holder.detailText = (TextView) convertView
                    .findViewById(R.id.text_detail);
            holder.subText = (TextView) convertView.findViewById(R.id.text_sub);
            convertView.setTag(holder);
        } else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }

        SubscribtCatalogInfo info = catalogs.get(position);

        ImageLoader.display(context, info.getImg(), holder.headImage,
                R.drawable.detail_backgroud);

        holder.titleText.setText(info.getTitle());

        // Counts of 10000 or more are shown in units of ten thousand, truncated by integer
        // division: 23456 gives "2万+", while 9999 stays "9999".
        int order = info.getOrder();

        String orderStr = order + "";
        if (order >= 10000) {
            orderStr = order / 10000 + "万+";
        }
        holder.detailText.setText(orderStr + "订阅");

        final String title = info.getTitle();

        // Each branch sets the same view properties, so a recycled row does not keep the previous
        // theme or subscription look.
        if (BaseApplication.isNightMode) {
            holder.detailText.setTextColor(AppUtils
                    .getColor(R.color.sub_catalog_detail_night));

            convertView.setBackgroundDrawable(AppUtils
                    .getDrawable(R.drawable.night_listview_item_backgroud));
			ViewHelper.setAlpha(holder.headImage, 0.7f);
            holder.titleText.setTextColor(AppUtils
                    .getColor(R.color.ranks_top_button_text_unselected_night));
            // A flag of 0 shows the add icon; any other value shows the cancel icon.
            if (info.getIsSubscribt() == 0) {
                holder.subText.setCompoundDrawablesWithIntrinsicBounds(
                        addNightIcon, null, null, null);
                holder.subText.setTextColor(AppUtils
                        .getColor(R.color.blue_night));
                holder.subText.setText("");
            } else {
                holder.subText.setCompoundDrawablesWithIntrinsicBounds(
                        cancelNightIcon, null, null, null);
                holder.subText.setText("");
                holder.subText.setTextColor(AppUtils
                        .getColor(R.color.sub_catalog_detail_night));

            }
        } else {
            convertView.setBackgroundDrawable(AppUtils
                    .getDrawable(R.drawable.listview_item_backgroud_day));
            holder.detailText.setTextColor(AppUtils
                    .getColor(R.color.ranks_top_button_text_unselected_night));
			ViewHelper.setAlpha(holder.headImage, 1);
            holder.titleText.setTextColor(AppUtils
                    .getColor(R.color.main_red_night));
            if (info.getIsSubscribt() == 0) {
                holder.subText.setCompoundDrawablesWithIntrinsicBounds(
                        addDayIcon, null, null, null);
                holder.subText.setText("");
                holder.subText.setTextColor(AppUtils
                        .getColor(R.color.main_red_day));

            } else {
                holder.subText.setCompoundDrawablesWithIntrinsicBounds(
                        cancelDayIcon, null, null, null);
                holder.subText.setText("");
                holder.subText.setTextColor(AppUtils
                        .getColor(R.color.sub_catalog_detail_day));
            }
        }

        /**
         * 记录当前频道
         */
        String channel = PrefUtils.getString(AppUtils.getContext(),
                "subscribe_channel", null);

        // The channel string is read when the row is bound; a click reads it again, so an earlier
        // click on another row is kept.
        holder.subText.setOnClickListener(new SubscribeClickListener(this, info, holder, channel, title));

        // A click on the row itself goes to the action listener with this position's entry.
        convertView.setOnClickListener(new CatalogClickListener(this, info));
        return convertView;
    }

    /**
     * Reverses a subscription: it clears the flag, removes "|title|" from the stored channel
     * string, decrements the stored count and restores the add icon. For example, "|A||B|" with
     * title B becomes "|A|". The entry is then looked up in subscribedTitles by title. If it is
     * found, it is removed, and if its search flag is 0 it is also put at the front of
     * removedTitles. The count, the string and the report are saved or sent even when the title is
     * not in the list.
     */
    protected void cancelSubscription(SubscribtCatalogInfo info,
                                      TextView subText) {
        int count = PrefUtils.getInt(AppUtils.getContext(),
                "subscribe_channel_count", 1);
        // Defaults to an empty string here, unlike the null default on the subscribe path, so
        // replace has a string to work on.
        String channel = PrefUtils.getString(AppUtils.getContext(),
                "subscribe_channel", "");
        info.setSubscribt(0);
        channel = channel.replace("|" + info.getTitle() + "|", "");
        // A stored count of 1, or no stored count, drops to 0.
        count--;
        subText.setText("");

        if (BaseApplication.isNightMode) {
            subText.setTextColor(AppUtils.getColor(R.color.blue_night));
            subText.setCompoundDrawablesWithIntrinsicBounds(addNightIcon, null,
                    null, null);
        } else {
            subText.setTextColor(AppUtils.getColor(R.color.main_red_day));
            subText.setCompoundDrawablesWithIntrinsicBounds(addDayIcon, null,
                    null, null);
        }
        int index = AppUtils.findTitleIndex(subscribedTitles,
                info.getTitle());
        if (index != -1) {
            if (info.getIsSearch() == 0) {
                TitleInfo titleInfo = subscribedTitles
                        .get(index);
                removedTitles.add(0, titleInfo);
            }
            AppUtils.showToast("取消订阅");

            // The TitleInfo put into removedTitles is the same object removed here, so its fields
            // carry over if addSubscription restores it.
            subscribedTitles.remove(index);
        }

        PrefUtils.put(AppUtils.getContext(), "subscribe_channel_count",
                count);
        PrefUtils.put(AppUtils.getContext(), "subscribe_channel", channel);
        SubscribeManager.getInstance().markUnsubscribed(context, info.getType());

        // 统计：点击“取消订阅”
        String maintype = info.getMaintype();
        TrackingClient.reportTitleStatistics(AppUrls.orderStatUrl,
                TrackingClient.TYPE_THREE, info.getTitle(), 0, maintype);
    }

    /**
     * 订阅频道
     */
    void addSubscription(SubscribtCatalogInfo info) {
        // Builds a TitleInfo keyed by StringUtil.toKey of the lower-cased title and marked
        // user-added with setDiy(1). If removedTitles holds an equal entry, as TitleInfo defines
        // equality, that stored object is taken out and reused with selected 1 and search 0.
        // Otherwise the new object gets search 1 and isclicked 0. A per-title is_first_open
        // preference is set to true. The title is inserted at index 2 of subscribedTitles, so the
        // list must already hold at least two entries or add throws IndexOutOfBoundsException.
        TitleInfo addTitleInfo = new TitleInfo(StringUtil.toKey(info
                .getTitle().toLowerCase()), info.getTitle(),
                info.getMaintype(), 1);
        addTitleInfo.setDiy(1);
        if (removedTitles.contains(addTitleInfo)) {
            int index = removedTitles.indexOf(addTitleInfo);
            addTitleInfo = removedTitles.remove(index);
            Log.e("tag", "constant=====>");
            addTitleInfo.setSelected(1);
            addTitleInfo.setSearch(0);
            addTitleInfo.setDiy(1);
        } else {
            addTitleInfo.setSearch(1);
            addTitleInfo.setIsclicked(0);
        }
        PrefUtils.put(AppUtils.getContext(),
                info.getTitle() + "is_first_open", true);
        subscribedTitles.add(2, addTitleInfo);
    }

    public void setOnActionListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views; SubscribeClickListener keeps a reference to it so it can restyle the
     * button after a click.
     */
    class SubscribeViewHolder {
        CircularImage headImage;
        TextView titleText;
        TextView detailText;
        TextView subText;
    }

    /**
     * These getters return the live lists, including every change made by clicks.
     */
    public ArrayList<TitleInfo> getSubscribedTitles() {
        return subscribedTitles;
    }

    public ArrayList<TitleInfo> getRemovedTitles() {
        return removedTitles;
    }


}
