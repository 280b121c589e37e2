/*
 * Adapts a list of news items to rows plus one trailing footer. getItemViewType picks the footer
 * for the last position, else a one-image or three-image layout by the count of mini images.
 * getView asks the fragment for more when it binds the row five from the end, recycles rows
 * through a Holder, and lets bind fill colours, read state, text size, time and images. The footer
 * view comes from the fragment each time. askedAfter holds the last row key, so each list end
 * requests a page only once.
 */
package com.oa.eastfirst.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.fragemnt.GeneralNewsFragment;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.ui.widget.RefreshListview;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.CacheUtil;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.PrefUtils;

import java.util.List;

/**
 * GeneralNewsFragment's list: the TopNewsInfo twin of NewsListAdapter, with the same row layouts
 * and view types (fewer than three mini images: one-image row, else three images; the last row
 * is the fragment's load-more footer). Binding the fifth row from the end asks the fragment for
 * the next page.
 */
public class GeneralNewsListAdapter extends BaseAdapter {

    /** The footer type; GeneralNewsFragment's item click skips it (TYPE_FOOTER). */
    private static final int TYPE_FOOTER = 2;

    /**
     * The caller's list; the count and every lookup read it live.
     */
    private List<TopNewsInfo> newsList;
    private GeneralNewsFragment fragment;
    private MainActivity activity;
    /** Row key of the last item when the next page was last asked for. */
    private String askedAfter;

    public GeneralNewsListAdapter(List<TopNewsInfo> newsList, GeneralNewsFragment fragment, MainActivity activity,
                            RefreshListview listView, NewsPager pager) {
        this.newsList = newsList;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position size, e.g. with 10 items positions 0 to 9 are news and 10 is
        // the footer.
        if (getCount() - 1 == position) {
            return TYPE_FOOTER;
        }
        List<Image> images = newsList.get(position).getMiniimg();
        // Null or fewer than 3 images choose the one-image row; 3 or more choose the three-image
        // row, which shows only the first three.
        return images == null || images.size() < 3 ? NewsListAdapter.TYPE_SMALL_IMAGE : NewsListAdapter.TYPE_THREE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows, so the footer never shows alone.
        return newsList.size() > 0 ? newsList.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // The footer position, and any out-of-range one, returns null.
        return position >= 0 && position < newsList.size() ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Asked once per last row: binding the row again (each layout pass) would fetch the
        // same page again and show it twice.
        if (newsList.size() - position == 5 && !newsList.get(newsList.size() - 1).getRowkey().equals(askedAfter)) {
            // With 20 items, binding position 15 fires this and stores item 19's key; the next
            // fetch needs a different last key, i.e. a page appended to the list.
            askedAfter = newsList.get(newsList.size() - 1).getRowkey();
            fragment.fetchMoreInBackground();
        }
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            // The footer is built by the fragment on every bind and never goes through
            // convertView.
            return fragment.createLoadMoreView(position);
        }
        Holder holder;
        // A recycled view always matches the layout, because getItemViewType keeps one-image and
        // three-image rows apart.
        if (convertView == null) {
            holder = new Holder();
            if (type == NewsListAdapter.TYPE_SMALL_IMAGE) {
                convertView = AppUtils.inflate(R.layout.layout_topnews_item);
                holder.itemLayout = convertView.findViewById(R.id.ll_item1);
                holder.images = new ImageView[]{(ImageView) convertView.findViewById(R.id.iv)};
            } else {
                convertView = AppUtils.inflate(R.layout.layout_topnews3_item);
                holder.itemLayout = convertView.findViewById(R.id.ll_item);
                holder.images = new ImageView[]{(ImageView) convertView.findViewById(R.id.iv1),
                        (ImageView) convertView.findViewById(R.id.iv2), (ImageView) convertView.findViewById(R.id.iv3)};
                // Same sizing as NewsListAdapter: three 4:3 images share the width left after 40 dp.
                float density = activity.getResources().getDisplayMetrics().density;
                // E.g. a 1080 px wide screen at density 3: (1080 - 120) / 3 = 320 px wide and 240
                // px high.
                int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - (int) (40 * density)) / 3;
                for (ImageView image : holder.images) {
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = width;
                    params.height = width * 3 / 4;
                    image.setLayoutParams(params);
                }
            }
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.timeContainer = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        bind(holder, newsList.get(position));
        return convertView;
    }

    private void bind(Holder holder, TopNewsInfo news) {
        boolean night = BaseApplication.isNightMode;
        holder.itemLayout.setBackgroundResource(night ? R.drawable.night_listview_item_backgroud
                : R.drawable.listview_item_backgroud_day);
        // One source colour serves the source, the time and the time child below.
        int sourceColor = fragment.getResources().getColor(night ? R.color.night_source : R.color.day_source);
        holder.sourceView.setTextColor(sourceColor);
        holder.timeView.setTextColor(sourceColor);
        holder.divider.setBackgroundResource(night ? R.drawable.night_line_backgroud : R.drawable.line_backgroud);
        // Rows already opened (their url is in the read-news cache) get the selected colour.
        boolean read = news.getUrl() != null
                && CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "").contains(news.getUrl());
        int titleColor;
        if (read) {
            // Opened rows use the selected colour, unread rows the normal topic colour, each with
            // a day and a night variant.
            titleColor = night ? R.color.item_selected_night : R.color.item_selected;
        } else {
            titleColor = night ? R.color.night_tv_topic : R.color.news_source_day;
        }
        holder.titleView.setTextColor(fragment.getResources().getColor(titleColor));
        // The title size is read from the text_size preference on every bind, so a changed setting
        // shows on the next repaint.
        holder.titleView.setTextSize(PrefUtils.getInt(AppUtils.getContext(), "text_size", AppUtils.defaultTextSize));
        holder.titleView.setText(news.getTopic());
        holder.sourceView.setText(news.getSource());

        // The time is one TextView kept as the only child of ll_time.
        TextView timeText;
        if (holder.timeContainer.getChildCount() > 0) {
            timeText = (TextView) holder.timeContainer.getChildAt(0);
        } else {
            // Created once per row on its first bind at 10 sp; later binds reuse child 0.
            timeText = new TextView(AppUtils.getContext());
            timeText.setTextSize(10);
            holder.timeContainer.addView(timeText);
        }
        timeText.setText(news.getDate());
        timeText.setTextColor(sourceColor);

        List<Image> images = news.getMiniimg();
        // Slots with no matching image are set GONE, e.g. a one-image row whose item has no images
        // hides its only slot.
        for (int i = 0; i < holder.images.length; i++) {
            ImageView image = holder.images[i];
            if (images != null && i < images.size()) {
                image.setVisibility(View.VISIBLE);
                // Images are dimmed to 70% opacity at night and fully opaque by day.
                ViewHelper.setAlpha(image, night ? 0.7f : 1.0f);
                ImageLoader.loadImage(activity, images.get(i).getSrc(), image,
                        night ? R.drawable.detail_backgroud_night : R.drawable.detail_backgroud);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Views found once per inflated row and kept in its tag, so later binds skip findViewById.
     */
    static class Holder {
        View itemLayout;
        TextView titleView;
        TextView sourceView;
        TextView timeView;
        LinearLayout timeContainer;
        View divider;
        ImageView[] images;
    }
}
